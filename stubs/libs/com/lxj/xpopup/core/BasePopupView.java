// Stand-in for XPopup (com.lxj:xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.core;

import android.app.Dialog;

/** A popup made by XPopup.Builder, shown in its own dialog window. */
public class BasePopupView {

    private final Dialog dialog;

    public BasePopupView(Dialog dialog) {
        this.dialog = dialog;
    }

    public BasePopupView show() {
        dialog.show();
        return this;
    }
}
