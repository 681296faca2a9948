/*
 * Each panel's FrameLayout carries two links set by AbsViewPanel. One points to the panel view
 * beneath, null for the first panel; the other points to the owning panel, which
 * removeAllFromParent follows down the stack.
 */
package cn.seldenia.legend.htool.views.abs_view_panel;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Content container of one panel. Knows the panel view below it and the panel that owns it.
 */
public class ViewPanelView extends FrameLayout {
    private ViewPanelView mPreView;
    private ViewPanelProxy mCurrentProxy;

    public ViewPanelView(Context context) {
        super(context);
    }

    public ViewPanelView getMPreView() {
        return mPreView;
    }

    public void setMPreView(ViewPanelView preView) {
        mPreView = preView;
    }

    public ViewPanelProxy getMCurrentProxy() {
        return mCurrentProxy;
    }

    public void setMCurrentProxy(ViewPanelProxy proxy) {
        mCurrentProxy = proxy;
    }
}
