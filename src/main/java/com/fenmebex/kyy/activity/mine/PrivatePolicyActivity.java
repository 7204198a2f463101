package com.fenmebex.kyy.activity.mine;

import com.fenmebex.kyy.R;

/**
 * 隐私政策, also opened from the authorization dialog of the first start.
 */
public class PrivatePolicyActivity extends AboutActivity {

    @Override
    protected int[] text() {
        return new int[]{R.string.private_policy_title, R.string.private_policy_content};
    }
}
