package com.fenmebex.kyy.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;

/**
 * 用户协议. Opens without login, also from the authorization dialog of the first start.
 */
public class UserLicenseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_text);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.user_license_title);
        ((TextView) findViewById(R.id.tv_static_content)).setText(R.string.user_license_content);
    }
}
