package com.fenmebex.kyy.activity.mine;

import com.fenmebex.kyy.R;

/**
 * 用户协议, also opened from the authorization dialog of the first start.
 */
public class UserLicenseActivity extends AboutActivity {

    @Override
    protected int[] text() {
        return new int[]{R.string.user_license_title, R.string.user_license_content};
    }
}
