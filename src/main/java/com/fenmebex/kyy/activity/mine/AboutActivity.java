package com.fenmebex.kyy.activity.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;

/**
 * 关于我们: app name, installed version and a short description. Opens without login.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_text);
        initTitle();
        initView();
    }

    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.about_title);
    }

    private void initView() {
        findViewById(R.id.tv_static_app_name).setVisibility(View.VISIBLE);
        TextView tv_version = (TextView) findViewById(R.id.tv_static_version);
        tv_version.setVisibility(View.VISIBLE);
        tv_version.setText(getString(R.string.about_version_format, getVersionName()));
        ((TextView) findViewById(R.id.tv_static_content)).setText(R.string.about_content);
    }

    /**
     * versionName of the installed package, or "1.0" when it cannot be read.
     */
    private String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0";
    }
}
