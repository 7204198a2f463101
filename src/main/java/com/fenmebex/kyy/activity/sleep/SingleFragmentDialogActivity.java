package com.fenmebex.kyy.activity.sleep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.fenmebex.kyy.R;

/**
 * Dialog-styled screen holding the single fragment createFragment returns. A touch outside does
 * not close it.
 */
public abstract class SingleFragmentDialogActivity extends FragmentActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_dialog);
        setFinishOnTouchOutside(false);

        // After a recreation the fragment manager has already restored the fragment.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
