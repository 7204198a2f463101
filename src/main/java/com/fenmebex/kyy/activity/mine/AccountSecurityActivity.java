package com.fenmebex.kyy.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 账号与安全. Shows the bound phone, e-mail and WeChat state and leads to the screens that change
 * them: phone → PhoneBindActivity, password → ChangePasswordActivity, e-mail → EmailBindActivity.
 * WeChat is bound here: WeChat authorisation gives the openid, which is sent to wxbind so that
 * WeChat login finds this account afterwards.
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    private TextView tv_security_phone;
    private TextView tv_security_email;
    private TextView tv_security_wechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        initTitle();
        initView();
    }

    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.account_security_title);
    }

    private void initView() {
        tv_security_phone = (TextView) findViewById(R.id.tv_security_phone);
        tv_security_email = (TextView) findViewById(R.id.tv_security_email);
        tv_security_wechat = (TextView) findViewById(R.id.tv_security_wechat);
        findViewById(R.id.rl_security_phone).setOnClickListener(this);
        findViewById(R.id.rl_change_password).setOnClickListener(this);
        findViewById(R.id.rl_email_bind).setOnClickListener(this);
        findViewById(R.id.rl_wechat_bind).setOnClickListener(this);
    }

    /**
     * The bind screens save their changes into UserInfo, so the rows are refreshed whenever this
     * screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showBindState();
    }

    private void showBindState() {
        UserInfo userInfo = UserInfo.sharedUserInfo();
        tv_security_phone.setText(maskPhone(userInfo.user_telphone));
        tv_security_email.setText(TextUtils.isEmpty(userInfo.user_email) ? "未绑定" : userInfo.user_email);
        tv_security_wechat.setText(TextUtils.isEmpty(userInfo.user_channelLogin) ? "未绑定" : "已绑定");
    }

    /**
     * "13012345678" gives "130****5678"; shorter numbers are shown as they are.
     */
    private static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "未绑定";
        }
        if (phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_security_phone:
                startActivity(new Intent(AccountSecurityActivity.this, PhoneBindActivity.class));
                break;
            case R.id.rl_change_password:
                startActivity(new Intent(AccountSecurityActivity.this, ChangePasswordActivity.class));
                break;
            case R.id.rl_email_bind:
                startActivity(new Intent(AccountSecurityActivity.this, EmailBindActivity.class));
                break;
            case R.id.rl_wechat_bind:
                confirmWeChatBind();
                break;
        }
    }

    /**
     * A bound account is asked first, because binding again replaces the WeChat it logs in with.
     */
    private void confirmWeChatBind() {
        if (TextUtils.isEmpty(UserInfo.sharedUserInfo().user_channelLogin)) {
            authorizeWeChat();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(AccountSecurityActivity.this);
        builder.setTitle("已绑定微信，是否更换绑定的微信？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                authorizeWeChat();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void authorizeWeChat() {
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        // A stored authorisation is dropped, so the user picks the WeChat account every time.
        plat.removeAccount(true);
        plat.SSOSetting(false);
        plat.setPlatformActionListener(this);
        ShareSDK.setActivity(this);
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        final String openid = platform.getDb().getUserId();
        // The SDK may answer on a worker thread; the request and toasts belong on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(openid)) {
                    Toast.makeText(AccountSecurityActivity.this, "微信授权失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                bindWeChat(openid);
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, final Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("出错了：", String.valueOf(throwable));
                Toast.makeText(AccountSecurityActivity.this, "微信授权失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AccountSecurityActivity.this, "已取消微信授权", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the openid to wxbind; on success it is kept as the account's login channel.
     */
    private void bindWeChat(final String openid) {
        if (isDestroy) {
            return;
        }
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("channelLogin", openid);
        String json = new Gson().toJson(params);
        APIManager.sendJsonRequest(APIConst.bind_wx_action, json, "put", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(AccountSecurityActivity.this, error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.getString("code").equals("200")) {
                    Toast.makeText(AccountSecurityActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    UserInfo.sharedUserInfo().user_channelLogin = openid;
                    UserInfo.sharedUserInfo().saveUserInfo();
                    if (!isDestroy) {
                        showBindState();
                    }
                } else {
                    Toast.makeText(AccountSecurityActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
