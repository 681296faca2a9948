/*
 * Builds a state frame whose constructor adds its four state views directly to itself, then
 * switches addView so every later child, from XML or code, lands in the inner content frame.
 * show() is the single switch: it sets exactly one of the four views VISIBLE and the others GONE,
 * and the public showX methods only choose which one. Each text is kept twice, as a string for its
 * getter and on its TextView. The retry listener is read when the error view is tapped, so it can
 * be set at any time after construction.
 */
package cn.seldenia.legend.htool.views.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.seldenia.legend.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * FrameLayout with loading, content, empty and error states; one shows at a time. Children added
 * from XML or code go into an inner content frame, so hiding the content keeps their own
 * visibility. The error view runs the retry listener when tapped. Content shows until a state is
 * chosen.
 */
public class LoadingLayout extends FrameLayout {
    /**
     * Not final because addView checks it before it is assigned; it is set once, after the state
     * views are in place, and never changes afterwards.
     */
    private FrameLayout content;
    private final ProgressBar loadingView;
    private final TextView emptyView;
    private final TextView errorView;
    private String mErrorText;
    private String mEmptyText;
    private Function0<Unit> retryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout contentFrame = new FrameLayout(context);
        loadingView = new ProgressBar(context);
        emptyView = stateText(context);
        errorView = stateText(context);
        // The listener is looked up on each tap, so a null listener makes the tap do nothing and a
        // later setRetryListener needs no rebinding.
        errorView.setOnClickListener(v -> {
            if (retryListener != null) retryListener.invoke();
        });
        // content is still null here, so these go to this layout itself (see addView).
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Assigned only after all four addView calls. Assigning it earlier would put the state
        // views inside the content frame, and hiding the content would then hide them too.
        content = contentFrame;
        setEmptyText(context.getString(R.string.g_base_no_msg));
        setErrorText(context.getString(R.string.g_base_load_failed));
        show(content);
    }

    private static TextView stateText(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ContextCompat.getColor(context, R.color.g_base_state_text));
        return tv;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // In ViewGroup the other addView overloads funnel into this three-argument one, so XML
        // inflation and plain addView(child) calls both pass through this check.
        if (content == null) {
            super.addView(child, index, params);
        } else {
            content.addView(child, index, params);
        }
    }

    private void show(View state) {
        content.setVisibility(state == content ? VISIBLE : GONE);
        loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(state == errorView ? VISIBLE : GONE);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(content);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void setRetryListener(Function0<Unit> listener) {
        retryListener = listener;
    }

    public String getErrorText() {
        return mErrorText;
    }

    public void setErrorText(String text) {
        mErrorText = text;
        errorView.setText(text);
    }

    public String getEmptyText() {
        return mEmptyText;
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
        emptyView.setText(text);
    }
}
