/*
 * Turns fragment lifecycle events into one visibility signal and builds a page stack on top of it.
 * onResume, onPause and onHiddenChanged feed setSupportVisible, which acts only on a change. The
 * first visible transition after onViewCreated runs the lazy hooks once for that view. start and
 * pop push and pop pages on the parent manager's back stack, and KBaseActivity's back handling
 * calls onBackPressedSupport.
 */
package cn.seldenia.legend.htool.ui_supers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base page: inflates getLayoutId(), reports visibility (resumed and not hidden) through
 * onSupportVisible/onSupportInvisible, runs onLazyInitView and lazyInit once on the first
 * visibility after the view is set up, and stacks pages in its container with start/pop.
 */
public abstract class KBaseFragment extends Fragment {
    protected FragmentActivity _mActivity;
    /** Whether the default back handling pops this fragment's manager. */
    protected boolean mSuperBackPressedSupport = true;
    /** The view is set up (onInitView has run). */
    protected boolean initView;
    /** The lazy init has run for this view. */
    protected boolean loaded;
    private boolean mSupportVisible;
    /**
     * Saved in onViewCreated and handed to onLazyInitView later, possibly long after creation for
     * a page that starts hidden.
     */
    private Bundle mSavedState;

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSavedState = savedInstanceState;
        onInitView(view, savedInstanceState);
        // Set only after onInitView returns, so lazy init never runs before the subclass has bound
        // its views.
        initView = true;
    }

    /** Called from onViewCreated, so the fragment's view already exists. */
    public void onInitView(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    /** First visibility of this view, before lazyInit. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /** First visibility of this view; list pages start their first request here. */
    public void lazyInit() {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page hidden by start stays invisible across a resume until it is shown again.
        if (!isHidden()) setSupportVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is not resumed nothing is reported now; the next onResume reads isHidden
        // instead.
        if (isResumed()) setSupportVisible(!hidden);
    }

    /** A new view gets its own lazy init. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        initView = false;
        loaded = false;
    }

    private void setSupportVisible(boolean visible) {
        if (visible == mSupportVisible) return;
        mSupportVisible = visible;
        if (!visible) {
            onSupportInvisible();
            return;
        }
        // On first visibility the order is onLazyInitView, then lazyInit, then onSupportVisible;
        // later visibilities go straight to onSupportVisible.
        if (initView && !loaded) {
            loaded = true;
            onLazyInitView(mSavedState);
            lazyInit();
        }
        onSupportVisible();
    }

    /** Adds the fragment over this one in the same container, hides this one; back pops it. */
    public void start(@NonNull KBaseFragment fragment) {
        // getId() is the container this page sits in, so the new page shares it. The commit is
        // asynchronous, and popping it removes the new page and shows this one, which fires
        // onHiddenChanged(false).
        getParentFragmentManager().beginTransaction()
                .add(getId(), fragment)
                .hide(this)
                .addToBackStack(null)
                .commit();
    }

    /** Pops the last start() of this fragment's manager (a root page is not on the stack). */
    public void pop() {
        // Pops whatever entry is last on the parent manager, asynchronously, not necessarily one
        // this page started.
        getParentFragmentManager().popBackStack();
    }

    /** True when back was handled here; the activity asks the top fragment first. */
    public boolean onBackPressedSupport() {
        // Clearing mSuperBackPressedSupport makes this return false, passing the back press to the
        // parent fragment and then the activity.
        if (mSuperBackPressedSupport && getParentFragmentManager().getBackStackEntryCount() > 0) {
            pop();
            return true;
        }
        return false;
    }

    protected void hideSoftInput() {
        View view = getView();
        if (view == null) return;
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
