/*
 * A FrameLayout that starts panel stacks and finds the top one by scanning its children.
 */
package cn.seldenia.legend.htool.views.abs_view_panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root that hosts panels.
 */
public class ViewPanelRootView extends FrameLayout {

    public ViewPanelRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the panel (built with this root as its parent) and remembers its owner. */
    public void addViewHolder(ViewPanelProxy proxy, AbsViewPanel holder) {
        // The holder must have been built with this root as its parent, since addToParent adds to
        // the parent it was built with rather than to the receiver.
        holder.addToParent(proxy);
    }

    /** Content view of the topmost panel, or null when no panel is attached. */
    public ViewPanelView getLastViewHolderContentView() {
        // Scans from the last child, which is drawn on top, and skips children that are not
        // panels.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ViewPanelView) return (ViewPanelView) child;
        }
        return null;
    }
}
