/*
 * Builds a stack of panels over one parent ViewGroup. Each panel's ViewPanelView links down to the
 * panel view below and back to its own panel. The first panel is added with an owner and later
 * ones with the previous content view. Removing one panel reveals the one below, while
 * removeAllFromParent walks down the links and finally notifies the bottom panel's owner.
 */
package cn.seldenia.legend.htool.views.abs_view_panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * A panel stacked over a parent ViewGroup inside an activity. The layout is inflated in the
 * constructor; initView runs when the panel is added.
 */
public abstract class AbsViewPanel implements ViewPanelProxy {
    protected final Context mContext;
    protected final ViewGroup mParentView;
    protected ViewPanelView mContentView;
    /** Size hints for panels shown outside the parent (e.g. in a PopupWindow). */
    public int mViewWidth;
    public int mViewHeight;
    private ViewPanelProxy mOwner;

    public AbsViewPanel(Context context, ViewGroup parentView) {
        mContext = context;
        mParentView = parentView;
        mContentView = new ViewPanelView(context);
        mContentView.setMCurrentProxy(this);
        // getLayoutId is called from the constructor, before subclass field initialisers have run,
        // so it must not depend on subclass fields.
        LayoutInflater.from(context).inflate(getLayoutId(), mContentView, true);
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public FrameLayout.LayoutParams layoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void enterInAnim(ViewPanelView mPreView) {
    }

    /** Shows the panel below again. */
    public void exitAnim() {
        ViewPanelView pre = mContentView.getMPreView();
        // Undoes any hiding a subclass's enterInAnim applied to the panel below; the base
        // enterInAnim hides nothing.
        if (pre != null) pre.setVisibility(View.VISIBLE);
    }

    /** Detaches the content view. */
    public void onRemove() {
        mParentView.removeView(mContentView);
    }

    /** Stacks this panel over pre (null for the first panel). */
    @Override
    public void addToParent(ViewPanelView pre) {
        mContentView.setMPreView(pre);
        mParentView.addView(mContentView, layoutParams());
        // Runs after the view is attached, on every add, so adding the same panel again runs
        // initView again.
        initView();
        enterInAnim(pre);
    }

    /** Adds this panel as the first one over the parent, owned by owner. */
    @Override
    public void addToParent(ViewPanelProxy owner) {
        mOwner = owner;
        // Only this path sets mOwner; panels stacked over another keep it null and reach the owner
        // through the bottom panel.
        addToParent((ViewPanelView) null);
    }

    @Override
    public void removeFromParent() {
        exitAnim();
        onRemove();
    }

    /** Removes this panel and every panel below it; the owner of the bottom one is told. */
    @Override
    public void removeAllFromParent() {
        onRemove();
        // With A added for owner O, B over A and C over B, C's call removes C, then B, then A. A
        // has no panel below, so it calls O.removeAllFromParent.
        ViewPanelView pre = mContentView.getMPreView();
        if (pre != null && pre.getMCurrentProxy() != null) {
            pre.getMCurrentProxy().removeAllFromParent();
        } else if (mOwner != null) {
            mOwner.removeAllFromParent();
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }

    @Override
    public void onReViews() {
    }
}
