// Stand-in for XPopup (com.lxj.xpopup): the options XPopup.Builder hands to a popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    public boolean hasShadowBg = true;
    public int shadowBgColor = 0x80000000;
    /** Null places the popup as its class does (centre or bottom). */
    public PopupPosition popupPosition;
    /** 0 = no limit. */
    public int maxWidth;
    public int maxHeight;
    public boolean autoOpenSoftInput;
    public SimpleCallback xPopupCallback;
}
