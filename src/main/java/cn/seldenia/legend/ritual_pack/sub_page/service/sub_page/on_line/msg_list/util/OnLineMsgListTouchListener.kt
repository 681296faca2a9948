/*
 * Attached to the message RecyclerView as an item touch listener. It only watches each gesture's
 * first down event to reset the panel helper, and it never claims a gesture.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util

import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import com.effective.android.panel.PanelSwitchHelper

/**
 * Collapses the input panel when the list is touched; the touch itself goes on to the list.
 */
class OnLineMsgListTouchListener(private val helper: PanelSwitchHelper?) : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, so a drag resets the panel once per gesture rather than on
        // every move event. A null helper makes this do nothing.
        if (e.actionMasked == MotionEvent.ACTION_DOWN) helper?.resetState()
        // Returning false never intercepts, so RecyclerView never routes events to onTouchEvent
        // here, and the list scrolls and takes clicks as usual.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
