/*
 * Callback for tap and long press on a row, given its view and position.
 */
package com.fenmebex.kyy.alarmClock.Listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
