// Stand-in for PanelSwitchHelper (com.effective.android.panel): only the keyboard side, built for a
// fragment's window; resetState() closes the soft input and drops the focus.
package com.effective.android.panel

import androidx.fragment.app.Fragment
import com.effective.android.panel.utils.hideSoftInput

class PanelSwitchHelper private constructor(private val fragment: Fragment) {

    fun resetState() {
        val activity = fragment.activity ?: return
        hideSoftInput(activity)
        activity.currentFocus?.clearFocus()
    }

    class Builder(private val fragment: Fragment) {
        fun build(): PanelSwitchHelper = PanelSwitchHelper(fragment)
    }
}
