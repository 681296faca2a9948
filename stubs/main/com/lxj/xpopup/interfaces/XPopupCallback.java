// Stand-in for XPopup (com.lxj.xpopup): popup lifecycle callback.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    /** Called after the popup has been removed from the screen. */
    void onDismiss(BasePopupView popupView);
}
