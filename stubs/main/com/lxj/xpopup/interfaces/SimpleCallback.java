// Stand-in for XPopup (com.lxj.xpopup): popup lifecycle callback, empty bodies to override.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Only onDismiss exists here; XPopup's SimpleCallback has more lifecycle hooks.
 */
public class SimpleCallback {
    /** Called after the popup has been removed from the screen. */
    public void onDismiss(BasePopupView popupView) {
    }
}
