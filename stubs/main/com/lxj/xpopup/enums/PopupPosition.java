// Stand-in for XPopup (com.lxj.xpopup): the side a popup is placed at.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    /**
     * Only Right exists here; XPopup also has Left, Top and Bottom.
     */
    Right
}
