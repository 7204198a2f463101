/*
 * Settings screen with links to account security, phone binding and the address list, plus logout
 * and a night-theme switch. The theme state comes from getThemeTag(): 1 means the base background
 * with the switch off, and any other value means the dark color with the switch on. Logout clears
 * the user session and returns to the index through AppManager. A confirmed theme change flips the
 * stored tag, notifies the application, finishes all activities, starts killSelfService and ends
 * the process, so the app must be launched again.
 */
package com.fenmebex.kyy.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.AppManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.service.killSelfService;

/**
 * 设置界面.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_account_security;
    private RelativeLayout rl_phone_bind;
    private RelativeLayout rl_address;
    private RelativeLayout rl_logout;
    private Switch s_night_theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitle();
        initView();
    }

    private void initView() {
        View ll_bg_view = findViewById(R.id.ll_bg_view);
        // The background follows the stored tag when the screen is built: 1 uses base_bg, and any
        // other value uses darkMainColor.
        if (getThemeTag() == 1) {
            ll_bg_view.setBackgroundColor(MyApplication.mcontext.getResources().getColor(R.color.base_bg));
        }else{
            ll_bg_view.setBackgroundColor(MyApplication.mcontext.getResources().getColor(R.color.darkMainColor));
        }
        rl_account_security = (RelativeLayout) findViewById(R.id.rl_account_security);
        rl_account_security.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AccountSecurityActivity.class);
                startActivity(intent);
            }
        });
        rl_phone_bind = (RelativeLayout) findViewById(R.id.rl_phone_bind);
        rl_phone_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PhoneBindActivity.class);
                startActivity(intent);
            }
        });
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, UserAddressListActivity.class);
                startActivity(intent);
            }
        });
        rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);
        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle("确定退出当前账号？");
                // The dialog cannot be dismissed by back or outside touches, so only the two
                // buttons close it.
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(SettingActivity.this,"注销成功",Toast.LENGTH_SHORT).show();
                        // The session is cleared before navigating, so the index screen reached
                        // next finds no logged-in user.
                        UserInfo.sharedUserInfo().clearUserSession();
                        AppManager.getAppManager().backToIndexActivity(0);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });

        s_night_theme = (Switch) findViewById(R.id.s_night_theme);
        // Checked means the dark theme, that is a tag other than 1. The initial state is set
        // before the listener is attached, so it opens no dialog.
        if (getThemeTag() == 1) {
            s_night_theme.setChecked(false);
        }else{
            s_night_theme.setChecked(true);
        }
        // Any toggle, on or off, asks for confirmation. The theme changes only through the
        // positive button; the negative one puts the switch back to the stored theme, which asks
        // nothing.
        s_night_theme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Skips the dialog when the switch already matches the stored theme. Example: with
                // tag 1, turning the switch on gives true against false and opens the dialog.
                // Cancelling then sets it back to false, which equals false and returns.
                if (isChecked == (getThemeTag() != 1)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle("切换主题需手动启动APP，是否要切换主题？");
                // Being non-cancelable means the dialog can only end through a button, so the
                // switch cannot be left out of step with the stored theme.
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        changeTheme();
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        s_night_theme.setChecked(getThemeTag() != 1);
                    }
                });
                builder.create().show();
            }
        });

    }


    /**
     * 更换主题
     */
    private void changeTheme() {
        // This sets the switch to match the tag that is still stored, which the listener's guard
        // ignores. With tag 1 it sets the switch off; the tag itself is flipped only afterward, by
        // switchCurrentThemeTag.
        if (getThemeTag() == 1) {
            s_night_theme.setChecked(false);
        }else{
            s_night_theme.setChecked(true);
        }
        switchCurrentThemeTag();
        ((MyApplication) getApplication()).notifyByThemeChanged();
        // The task is sent to the background first, and then every activity is finished through
        // AppManager, before the process is ended below.
        moveTaskToBack(true);
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(this, killSelfService.class);
        intent.putExtra("com.fenmebex.kyy",getContext().getPackageName());
        // The service must start before killProcess. Nothing in this process runs after that call.
        // The package name goes under the "com.fenmebex.kyy" key.
        getContext().startService(intent);
        android.os.Process.killProcess(android.os.Process.myPid());//结束当前进程
    }


    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
    }


    /**
     * Only the back button is routed here; the other rows have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
