/*
 * Shows whether an email and WeChat are bound, and opens the screens that change the password and
 * the email. Tapping the WeChat row clears any stored WeChat authorisation and asks ShareSDK for
 * the user. onComplete then sends the returned openid as channelLogin in a PUT to bind_wx_action.
 * On code "200" the openid is cached in UserInfo and saved, and showBindState redraws both labels.
 * showBindState reads only that cache, and onResume calls it too.
 */
package com.fenmebex.kyy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UserInfo;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 账号与安全: leads to 修改密码 and 邮箱绑定, and binds WeChat: the openid of a WeChat
 * authorisation goes to wxbind, so WeChat login finds this account afterwards.
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    /**
     * Labels filled from the cached UserInfo by showBindState.
     */
    private TextView tv_security_email;
    private TextView tv_security_wechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        tv_security_email = (TextView) findViewById(R.id.tv_security_email);
        tv_security_wechat = (TextView) findViewById(R.id.tv_security_wechat);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_change_password).setOnClickListener(this);
        findViewById(R.id.rl_email_bind).setOnClickListener(this);
        findViewById(R.id.rl_wechat_bind).setOnClickListener(this);
    }

    // EmailBindActivity saves the new address into UserInfo
    @Override
    protected void onResume() {
        // Refreshing on resume rather than only in onCreate lets a change made on a child screen
        // show as soon as the user comes back.
        super.onResume();
        showBindState();
    }

    private void showBindState() {
        UserInfo userInfo = UserInfo.sharedUserInfo();
        // Only emptiness is tested: an empty or missing email reads 未绑定 and anything else is shown
        // as is. For WeChat the stored openid is never shown, only 已绑定.
        tv_security_email.setText(TextUtils.isEmpty(userInfo.user_email) ? "未绑定" : userInfo.user_email);
        tv_security_wechat.setText(TextUtils.isEmpty(userInfo.user_channelLogin) ? "未绑定" : "已绑定");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_change_password:
                startActivity(new Intent(AccountSecurityActivity.this, ChangePasswordActivity.class));
                break;
            case R.id.rl_email_bind:
                startActivity(new Intent(AccountSecurityActivity.this, EmailBindActivity.class));
                break;
            case R.id.rl_wechat_bind:
                Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                // removeAccount(true) drops the stored authorisation, so each tap asks the user to
                // authorise again instead of reusing an earlier account.
                plat.removeAccount(true);
                plat.SSOSetting(false);
                plat.setPlatformActionListener(this);
                ShareSDK.setActivity(this);
                // showUser(null) starts the authorisation; its result reaches onComplete, onError
                // or onCancel through the listener set above, so that listener has to be set
                // before this call.
                plat.showUser(null);
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The openid is read from the platform's stored data, not from the hashMap of user fields.
        final String openid = platform.getDb().getUserId();
        HashMap<String, String> params = new HashMap<>();
        params.put("channelLogin", openid);
        String json = new Gson().toJson(params);
        APIManager.sendJsonRequest(APIConst.bind_wx_action, json, "put", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {
                if (result == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(AccountSecurityActivity.this, error, Toast.LENGTH_SHORT).show();
                } else if (result.getString("code").equals("200")) {
                    // Only a "200" answer updates the cache, so a failed bind leaves the label as
                    // it was.
                    UserInfo.sharedUserInfo().user_channelLogin = openid;
                    UserInfo.sharedUserInfo().saveUserInfo();
                    showBindState();
                    Toast.makeText(AccountSecurityActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AccountSecurityActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // the SDK may answer on a worker thread
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        runOnUiThread(() -> Toast.makeText(AccountSecurityActivity.this, "微信授权失败", Toast.LENGTH_SHORT).show());
    }

    /**
     * Cancelling the authorisation is silent and changes nothing.
     */
    @Override
    public void onCancel(Platform platform, int i) {
    }
}
