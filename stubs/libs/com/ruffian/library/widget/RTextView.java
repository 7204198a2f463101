// Stand-in for RWidgetHelper (com.ruffian.library:RWidgetHelper), which no registry serves: only the members this app calls.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ruffian.library.widget.helper.RBaseHelper;

/** A TextView whose background its helper paints. */
public class RTextView extends TextView {

    private final RBaseHelper helper = new RBaseHelper(this);

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper getHelper() {
        return helper;
    }
}
