// Stand-in for RWidgetHelper (com.ruffian.library:RWidgetHelper), which no registry serves: only the members this app calls.
package com.ruffian.library.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ruffian.library.widget.helper.RBaseHelper;

/** A RelativeLayout whose background its helper paints. */
public class RRelativeLayout extends RelativeLayout {

    private final RBaseHelper helper = new RBaseHelper(this);

    public RRelativeLayout(Context context) {
        super(context);
    }

    public RBaseHelper getHelper() {
        return helper;
    }
}
