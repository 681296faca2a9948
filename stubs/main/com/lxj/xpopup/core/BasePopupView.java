// Stand-in for XPopup (com.lxj.xpopup): a full-screen overlay added to the activity's content view;
// it holds the inflated implementation layout and is removed again by dismiss() or a touch outside.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lxj.xpopup.enums.PopupPosition;

/**
 * The back key is not handled here, unlike XPopup, which dismisses a popup on back by default.
 */
public abstract class BasePopupView extends FrameLayout {
    /** Set by XPopup.Builder.asCustom. */
    public PopupInfo popupInfo = new PopupInfo();
    private View implView;
    private boolean showing;
    private int keyboardHeight;
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = () -> {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        int height = insets == null ? 0 : insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        if (height != keyboardHeight) {
            keyboardHeight = height;
            onKeyboardHeightChange(height);
        }
    };

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    /** Called once, right after the implementation layout is inflated. */
    protected void onCreate() {
    }

    /** Called after the popup has left the screen, before the builder's callback. */
    protected void onDismiss() {
    }

    /** Width limit in px for the implementation layout; 0 = none. */
    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    /** Height in px of the soft keyboard while the popup is shown (0 = hidden). */
    protected void onKeyboardHeightChange(int height) {
    }

    int gravity() {
        return popupInfo.popupPosition == PopupPosition.Right
                ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER;
    }

    public BasePopupView show() {
        if (showing) return this;
        if (implView == null) {
            implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            addView(implView);
            onCreate();
        }
        ((LayoutParams) implView.getLayoutParams()).gravity = gravity();
        setBackgroundColor(popupInfo.hasShadowBg ? popupInfo.shadowBgColor : 0);
        ViewGroup content = findActivity(getContext()).findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        keyboardHeight = 0;
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
        if (popupInfo.autoOpenSoftInput) {
            post(() -> {
                implView.requestFocus();
                View focused = implView.findFocus();
                if (focused != null) inputMethodManager().showSoftInput(focused, 0);
            });
        }
        return this;
    }

    /**
     * Removal is immediate and onDismiss runs synchronously here, with none of XPopup's exit
     * animation.
     */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (popupInfo.autoOpenSoftInput) {
            inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
        }
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
    }

    /** Caps the implementation layout at the max width / height. */
    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        if (child == implView) {
            widthSpec = cap(widthSpec, getMaxWidth());
            heightSpec = cap(heightSpec, popupInfo.maxHeight);
        }
        super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
    }

    /** Takes every touch so nothing below reacts; a tap outside the implementation layout dismisses. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An outside tap always dismisses here; XPopup lets isDismissOnTouchOutside turn this off.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            implView.getHitRect(rect);
            if (!rect.contains((int) event.getX(), (int) event.getY())) dismiss();
        }
        return true;
    }

    private static int cap(int spec, int max) {
        if (max <= 0 || max >= MeasureSpec.getSize(spec)) return spec;
        return MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(spec));
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }
}
