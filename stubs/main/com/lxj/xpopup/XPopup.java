// Stand-in for XPopup (com.lxj.xpopup): builder that configures a custom popup before show().
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class XPopup {

    public static class Builder {
        private final PopupInfo info = new PopupInfo();

        /**
         * The context is dropped here, unlike XPopup, which keeps it; show() finds the activity
         * through the popup's own context.
         */
        public Builder(Context context) {
        }

        // The popup lives inside the activity's content view, so the bar options have no effect.
        public Builder hasStatusBar(boolean has) {
            return this;
        }

        public Builder hasNavigationBar(boolean has) {
            return this;
        }

        public Builder hasStatusBarShadow(boolean has) {
            return this;
        }

        /** No blur here; the dim background (if any) is used as is. */
        public Builder hasBlurBg(boolean has) {
            return this;
        }

        /** Every show() here works on the popup instance it is given, so there is nothing to keep. */
        public Builder isDestroyOnDismiss(boolean destroy) {
            return this;
        }

        /** No effect: the popup is not moved when the keyboard opens. */
        public Builder moveUpToKeyboard(boolean move) {
            return this;
        }

        public Builder hasShadowBg(boolean has) {
            info.hasShadowBg = has;
            return this;
        }

        public Builder shadowBgColor(int color) {
            info.shadowBgColor = color;
            return this;
        }

        public Builder popupPosition(PopupPosition position) {
            info.popupPosition = position;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            info.maxWidth = maxWidth;
            return this;
        }

        public Builder maxHeight(int maxHeight) {
            info.maxHeight = maxHeight;
            return this;
        }

        public Builder autoOpenSoftInput(boolean open) {
            info.autoOpenSoftInput = open;
            return this;
        }

        public Builder setPopupCallback(SimpleCallback callback) {
            info.xPopupCallback = callback;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = info;
            return popupView;
        }
    }
}
