/*
 * Lets an owner and its panels call each other and receive lifecycle events through one type.
 * AbsViewPanel overrides the add and remove calls, and an owner hears removeAllFromParent once the
 * bottom panel is gone.
 */
package cn.seldenia.legend.htool.views.abs_view_panel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Owner / host protocol for panels. Every member has an empty default, so hosts override only
 * what they want to hear.
 */
interface ViewPanelProxy : LifecycleEventObserver {
    fun addToParent(view: ViewPanelView) {}

    fun addToParent(proxy: ViewPanelProxy) {}

    fun removeFromParent() {}

    /** Called on the owner when the stack of panels over it has been cleared. */
    fun removeAllFromParent() {}

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}

    fun onReViews() {}
}
