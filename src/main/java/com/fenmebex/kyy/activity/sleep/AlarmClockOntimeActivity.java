/*
 * Shows AlarmClockOntimeFragment in a dialog-style single-fragment activity and ignores the back
 * key.
 */
package com.fenmebex.kyy.activity.sleep;

import android.support.v4.app.Fragment;

public class AlarmClockOntimeActivity extends SingleFragmentDialogActivity {

    @Override
    protected Fragment createFragment() {
        return new AlarmClockOntimeFragment();
    }

    @Override
    public void onBackPressed() {
        // 禁用返回时退出当前界面
    }
}
