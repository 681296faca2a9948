// Stand-in for XPopup (com.lxj.xpopup): a popup at the bottom of the activity.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    int gravity() {
        // There is no drag to dismiss here, unlike XPopup's BottomPopupView.
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }
}
