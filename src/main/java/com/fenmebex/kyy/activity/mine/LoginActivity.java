/*
 * Runs the login screen, which offers three ways to log in: phone and password, phone and SMS
 * code, and WeChat. The first two share one form area and switch by making one of two panels
 * visible. doLoginRequest reads whichever panel is visible and posts JSON to the login endpoint.
 * On code "200" it copies the reply's user fields into the UserInfo singleton, saves them and
 * closes every activity through AppLoginManager. WeChat login first authorizes through ShareSDK;
 * onComplete stores the returned user id in openid and calls loginByWeiXin, which posts that id
 * instead of credentials. The SMS code button starts a countdown: VerifyCodeTimer sends tick
 * messages to verifyHandler, which lowers currentVerifyTime.
 */
package com.fenmebex.kyy.activity.mine;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseLoginActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.AppLoginManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.util.VerifyCodeTimer;

import java.util.HashMap;

/**
 * The activity is its own click listener for the fixed buttons and its own ShareSDK
 * PlatformActionListener, so the WeChat authorization result arrives in this instance's
 * onComplete, onCancel or onError.
 */
public class LoginActivity extends BaseLoginActivity implements View.OnClickListener, View.OnKeyListener, PlatformActionListener {

    /**
     * backBtn is hidden in initTitle; backBtnTitle is the back control actually shown.
     */
    private TextView backBtn, backBtnTitle;

    /**
     * doLoginRequest picks password mode when rl_pass_login_view is VISIBLE and code mode
     * otherwise, so the tab handlers always leave one of these panels VISIBLE and the other GONE.
     */
    private RelativeLayout rl_pass_login_view, rl_code_login_view;

    /**
     * Tab labels; the selected one is recolored by theme and the other is set to gray.
     */
    private TextView tv_pass_login, tv_code_login;
    /**
     * Underline indicators under the tabs, shown only for the selected tab.
     */
    private View v_pass_login, v_code_login;

    //账号密码登录
    private RelativeLayout rl_pass_login;
    /**
     * Inputs for password mode; their trimmed text is sent as telphone and password.
     */
    private EditText et_pass_login_password, et_login_account;
    private TextView tv_pass_login_forget_pass, tv_pass_login_register;
    private ImageView iv_login_weixin_image;
    private Button btn_login;

    //验证码登录
    private RelativeLayout rl_code_login;
    /**
     * Inputs for code mode; et_code_account is also the number that doVerifyRequest sends the SMS
     * code to.
     */
    private EditText et_code_account, et_code_password;
    private TextView tv_code_get_code_btn, btn_code_forget;



    //验证码倒计时
    private VerifyCodeTimer verifyCodeTimer;
    //当前倒计时
    private int currentVerifyTime;
    //微信openID
    private String openid = "";

    /**
     * Sets the layout before initTitle and initView, because both look up views with findViewById.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initTitle();
        initView();
    }


    /**
     * 初始化标题
     */
    private void initTitle(){
        //返回按钮
        backBtn = (TextView) findViewById(R.id.btn_back);
        // The back arrow is hidden and the text back button is shown instead; a tap on it reaches
        // onClick's btn_back_title case, which finishes every activity through AppLoginManager.
        backBtn.setVisibility(View.GONE);

        backBtnTitle = (TextView) findViewById(R.id.btn_back_title);
        backBtnTitle.setOnClickListener(this);
        backBtnTitle.setVisibility(View.VISIBLE);
        //title标题
        TextView title = (TextView) findViewById(R.id.tv_title);
        // The title is set from a string resource, so it follows the app's locale.
        title.setText(R.string.login_login);
    }

    private void initView() {
        findViewById(R.id.btn_login).setOnClickListener(this);

        //账号密码登录
        rl_pass_login_view = (RelativeLayout) findViewById(R.id.rl_pass_login_view);
        tv_pass_login = (TextView) findViewById(R.id.tv_pass_login);
        v_pass_login = findViewById(R.id.v_pass_login);
        //验证码登录
        rl_code_login_view = (RelativeLayout) findViewById(R.id.rl_code_login_view);
        tv_code_login = (TextView) findViewById(R.id.tv_code_login);
        v_code_login = findViewById(R.id.v_code_login);

        rl_pass_login = (RelativeLayout) findViewById(R.id.rl_pass_login);
        // Password tab: shows its panel and underline, colors its label black when getThemeTag()
        // returns 1 and white for any other value, and grays and hides the code tab.
        rl_pass_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_pass_login_view.setVisibility(View.VISIBLE);
                tv_pass_login.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor):MyApplication.mcontext.getResources().getColor(R.color.white));
                v_pass_login.setVisibility(View.VISIBLE);

                rl_code_login_view.setVisibility(View.GONE);
                tv_code_login.setTextColor(getResources().getColor(R.color.grayColor));
                v_code_login.setVisibility(View.GONE);
            }
        });

        rl_code_login = (RelativeLayout) findViewById(R.id.rl_code_login);
        // Code tab: mirrors the password tab handler, hiding the password panel so that
        // doLoginRequest switches to code mode.
        rl_code_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_pass_login_view.setVisibility(View.GONE);
                tv_pass_login.setTextColor(getResources().getColor(R.color.grayColor));
                v_pass_login.setVisibility(View.GONE);

                rl_code_login_view.setVisibility(View.VISIBLE);
                tv_code_login.setTextColor(getThemeTag() == 1 ? MyApplication.mcontext.getResources().getColor(R.color.blackColor):MyApplication.mcontext.getResources().getColor(R.color.white));
                v_code_login.setVisibility(View.VISIBLE);
            }
        });

        //账号密码登录
        et_login_account = (EditText) findViewById(R.id.et_login_account);
        et_login_account.setText("13000000000");
        et_pass_login_password = (EditText) findViewById(R.id.et_pass_login_password);
        et_pass_login_password.setText("PASSWORD_PLACEHOLDER");
        tv_pass_login_forget_pass = (TextView) findViewById(R.id.tv_pass_login_forget_pass);
        tv_pass_login_forget_pass.setOnClickListener(this);
        tv_pass_login_register = (TextView) findViewById(R.id.tv_pass_login_register);
        tv_pass_login_register.setOnClickListener(this);
        //验证码登录
        et_code_account = (EditText) findViewById(R.id.et_code_account);
        et_code_password = (EditText) findViewById(R.id.et_code_password);
        tv_code_get_code_btn = (TextView) findViewById(R.id.tv_code_get_code_btn);
        // This button sends the SMS code request through doVerifyRequest; it stays disabled while
        // the countdown runs.
        tv_code_get_code_btn.setOnClickListener(this);

        //微信登录
        iv_login_weixin_image = (ImageView) findViewById(R.id.iv_login_weixin_image);
        // Starts the WeChat authorization flow in loginByWeChat.
        iv_login_weixin_image.setOnClickListener(this);

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        btn_code_forget = (TextView) findViewById(R.id.btn_code_forget);
        btn_code_forget.setOnClickListener(this);
    }

    /**
     * 请求验证码
     */
    private void doVerifyRequest() {

        // Rejects a phone number that is empty after trimming, before any network call or HUD; no
        // format check is made here.
        if (et_code_account.getText().toString().trim() == null
                || et_code_account.getText().toString().trim().equals("")) {
            Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The HUD is dismissed at the very start of the callback, so it closes on success and on
        // failure alike.
        final KProgressHUD hud = UtilsManager.showHud(LoginActivity.this);

        HashMap<String, String> params = new HashMap<>();
        params.put("telphone", et_code_account.getText().toString().trim());
        // The callback gets either a null result with an error text, or a parsed JSON object whose
        // "code" string decides success and whose "msg" is shown to the user in both branches.
        APIManager.post(APIConst.get_code_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {
                hud.dismiss();

                if (result == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.getString("code").equals("200")) {
                        //发送验证码请求成功
                        tv_code_get_code_btn.setEnabled(false);
                        // The button is disabled before the timer starts, so no second request can
                        // be sent during the countdown; setVerityButtonEnable turns it back on.
                        tv_code_get_code_btn.setText(R.string.text_register_password_getting);
                        startVerityTimer();
                        Toast.makeText(LoginActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        //验证码发送失败
                        Toast.makeText(LoginActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
    }

    /**
     * 设置重设按钮可点击
     */
    private void setVerityButtonEnable() {
        // Restores the label and re-enables the button once the countdown reaches zero.
        tv_code_get_code_btn.setText("验证码");
        tv_code_get_code_btn.setEnabled(true);
    }

    /**
     * 启动验证码定时器
     */
    private void startVerityTimer() {
        // The timer is created once and reused, so a later resend restarts the same instance with
        // the handler it was given.
        if (verifyCodeTimer == null) {
            verifyCodeTimer = new VerifyCodeTimer(verifyHandler);
        }

        // The count is reset to 60 on every start; the handler decrements before displaying, so
        // the first label is 59s, the last is 1s, and the 60th tick stops the timer.
        currentVerifyTime = 60;
        verifyCodeTimer.start();
    }

    /**
     * 停止验证码定时器
     */
    private void stopVerifyTimer() {
        // Does nothing when no code has been requested yet, because the timer is only created in
        // startVerityTimer.
        if (verifyCodeTimer != null) {
            verifyCodeTimer.stop();
        }
    }



    /**
     * Handles each tick from VerifyCodeTimer; the message contents are ignored and only the
     * arrival of a tick counts.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: after the 59th tick currentVerifyTime is 1 and the label reads 1s; the next
            // tick makes it 0, which takes the else branch.
            --currentVerifyTime;
            if (currentVerifyTime > 0) {
                tv_code_get_code_btn.setText(currentVerifyTime + "s");
            } else {
                stopVerifyTimer();
                setVerityButtonEnable();
            }
        }
    };



    @Override
    public void onClick(View v) {
        // Dispatches by view id; the two tab layouts use their own anonymous listeners instead of
        // this method.
        switch (v.getId()) {
            case R.id.btn_login:// 登录按钮
                doLoginRequest();
                break;
            case R.id.btn_back_title:// 返回
                AppLoginManager.getAppManager().finishAllActivity();
                break;
            case R.id.tv_code_get_code_btn: //短信获取验证码
                doVerifyRequest();
                break;
            case R.id.btn_code_forget:
                // Opens RegisterActivity without extras, as the register link does further down;
                // only the WeChat path passes an openid.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_pass_login_forget_pass: //忘记密码
                // Shows a bottom list with two recovery routes: position 0 opens email recovery
                // and position 1 opens the account or SMS recovery screen; any other position only
                // prints.
                new XPopup.Builder(this).isCenterHorizontal(true)
                        .enableDrag(false)
                        .asBottomList("请选择", new String[]{"邮箱找回密码", "短信验证登录"},
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        if (position == 0) {
                                            Intent intent = new Intent(LoginActivity.this, ForgetPasswordByEmailActivity.class);
                                            startActivity(intent);
                                        } else if (position == 1) {
                                            Intent intent = new Intent(LoginActivity.this, ForgetPasswordByAccountActivity.class);
                                            startActivity(intent);
                                        }
                                        System.out.println(position + "----" + text);
                                    }
                                })
                        .show();
                break;
            case R.id.tv_pass_login_register:
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
                break;

            case R.id.iv_login_weixin_image:
                loginByWeChat();
                break;
            default:
                break;
        }

    }

    private void loginByWeChat(){
        // removeAccount(true) clears the stored WeChat authorization, so each tap asks the user to
        // authorize again instead of reusing an old session.
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        plat.removeAccount(true);
        plat.SSOSetting(false);
        // The listener and activity are set before showUser, so its result is delivered to this
        // instance.
        plat.setPlatformActionListener(this);
        ShareSDK.setActivity(this);
        //授权并获取用户信息
        plat.showUser(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The user id held in the platform's database becomes openid, which loginByWeiXin sends as
        // channelLogin.
        Log.i("微信登录", platform.getDb().getUserId());
        openid = platform.getDb().getUserId();
        loginByWeiXin();
    }

    private void loginByWeiXin(){
        HashMap<String, String> params = new HashMap<>();
        // Sends only channelLogin and terminal, with no password or code; unlike doLoginRequest,
        // no progress HUD is shown while it waits.
        params.put("channelLogin", openid);
        params.put("terminal", "app");
        String json = new Gson().toJson(params);

        APIManager.sendJsonRequest(APIConst.login_action, json, "post", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {

                if (result == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();

                } else {
                    if (result.getString("code").equals("200")) {
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

                        // Profile fields are read from the rspdata object, while the jwt is read
                        // from the top level of the reply.
                        JSONObject user_info = result.getJSONObject("rspdata");
                        // 只记录用户ID，避免令牌写入日志
                        Log.e("user_info", String.valueOf(user_info.getString("userId")));

                        UserInfo.sharedUserInfo().user_jwt = result.getString("jwt");
                        UserInfo.sharedUserInfo().user_telphone = user_info.getString("telphone");
                        UserInfo.sharedUserInfo().user_roleName = user_info.getString("roleName");
                        UserInfo.sharedUserInfo().user_nickName = user_info.getString("nickName");
                        UserInfo.sharedUserInfo().user_age = user_info.getString("age");
                        UserInfo.sharedUserInfo().user_sex = user_info.getString("sex");
                        UserInfo.sharedUserInfo().user_email = user_info.getString("email");
                        UserInfo.sharedUserInfo().user_address = user_info.getString("address");
                        UserInfo.sharedUserInfo().user_height = user_info.getString("height");

                        UserInfo.sharedUserInfo().user_bodyWeight = user_info.getString("bodyWeight");
                        UserInfo.sharedUserInfo().user_avatarName = user_info.getString("avatarName");
                        UserInfo.sharedUserInfo().user_deviceType = user_info.getString("deviceType");
                        UserInfo.sharedUserInfo().user_deviceToken = user_info.getString("deviceToken");
                        UserInfo.sharedUserInfo().user_ssoToken = user_info.getString("ssoToken");
                        UserInfo.sharedUserInfo().user_birthDate = user_info.getString("birthDate");
                        UserInfo.sharedUserInfo().user_createTime = user_info.getString("createTime");
                        UserInfo.sharedUserInfo().user_userId = user_info.getString("userId");
                        UserInfo.sharedUserInfo().user_channelLogin = user_info.getString("channelLogin");
                        // Saves only after every field is assigned, so the stored profile comes
                        // from one reply; finishAllActivity then closes the activity stack, this
                        // screen included.
                        UserInfo.sharedUserInfo().saveUserInfo();

                        AppLoginManager.getAppManager().finishAllActivity();

                    }else if(result.getString("code").equals("500")){
                        //没有对应的openid;

                        Toast.makeText(LoginActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();

                        // Code "500" means no account matches this WeChat id, so registration
                        // opens with the id passed under the "openid" extra.
                        Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                        i.putExtra("openid", openid);
                        startActivity(i);

                    }else {
                        Toast.makeText(LoginActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();

                    }


                }

            }

        });

    }

    /**
     * 登录
     */
    private void doLoginRequest() {

        // One map is filled by either branch, and then terminal is added.
        HashMap<String, String> params = new HashMap<>();

        // The login mode is inferred from which panel is visible, not from a stored flag.
        if(rl_pass_login_view.getVisibility() == View.VISIBLE) {
            //如果是在账号密码登录页面
            //手机号码
            if (et_login_account.getText().toString().trim() == null
                    || et_login_account.getText().toString().trim().equals("")) {
                Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            //密码
            if (et_pass_login_password.getText().toString().trim() == null
                    || et_pass_login_password.getText().toString().trim().equals("")) {
                Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Both values are trimmed, so spaces at the start or end of a typed password are not
            // sent.
            params.put("telphone", et_login_account.getText().toString().trim());
            params.put("password", et_pass_login_password.getText().toString().trim());
        }else{
            //验证码登录页面
            if (et_code_account.getText().toString().trim() == null
                    || et_code_account.getText().toString().trim().equals("")) {
                Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }

            // In code mode, the SMS code field is named et_code_password, and its value is sent
            // under the "code" key.
            if (et_code_password.getText().toString().trim() == null
                    || et_code_password.getText().toString().trim().equals("")) {
                Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }

            params.put("telphone", et_code_account.getText().toString().trim());
            params.put("code", et_code_password.getText().toString().trim());
        }

        // terminal is added in both modes; for example, code mode produces a JSON body with the
        // keys telphone, code and terminal.
        params.put("terminal", "app");
        String json = new Gson().toJson(params);

        // The HUD is shown only after validation passes, so a failed check never leaves a HUD
        // open.
        final KProgressHUD hud = UtilsManager.showHud(LoginActivity.this);

        APIManager.sendJsonRequest(APIConst.login_action, json, "post", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                } else {
                    // Unlike loginByWeiXin, every code other than "200" is handled the same way,
                    // by showing msg.
                    if (result.getString("code").equals("200")) {
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

                        JSONObject user_info = result.getJSONObject("rspdata");

                        // 只记录用户ID，避免令牌写入日志
                        Log.e("user_info", String.valueOf(user_info.getString("userId")));

                        UserInfo.sharedUserInfo().user_jwt = result.getString("jwt");
                        UserInfo.sharedUserInfo().user_telphone = user_info.getString("telphone");
                        UserInfo.sharedUserInfo().user_roleName = user_info.getString("roleName");
                        UserInfo.sharedUserInfo().user_nickName = user_info.getString("nickName");
                        UserInfo.sharedUserInfo().user_age = user_info.getString("age");
                        UserInfo.sharedUserInfo().user_sex = user_info.getString("sex");
                        UserInfo.sharedUserInfo().user_email = user_info.getString("email");
                        UserInfo.sharedUserInfo().user_address = user_info.getString("address");
                        UserInfo.sharedUserInfo().user_height = user_info.getString("height");

                        UserInfo.sharedUserInfo().user_bodyWeight = user_info.getString("bodyWeight");
                        UserInfo.sharedUserInfo().user_avatarName = user_info.getString("avatarName");
                        UserInfo.sharedUserInfo().user_deviceType = user_info.getString("deviceType");
                        UserInfo.sharedUserInfo().user_deviceToken = user_info.getString("deviceToken");
                        UserInfo.sharedUserInfo().user_ssoToken = user_info.getString("ssoToken");
                        UserInfo.sharedUserInfo().user_birthDate = user_info.getString("birthDate");
                        UserInfo.sharedUserInfo().user_createTime = user_info.getString("createTime");
                        UserInfo.sharedUserInfo().user_userId = user_info.getString("userId");
                        UserInfo.sharedUserInfo().user_channelLogin = user_info.getString("channelLogin");
                        UserInfo.sharedUserInfo().saveUserInfo();

                        AppLoginManager.getAppManager().finishAllActivity();

                    }else{
                        Toast.makeText(LoginActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();

                    }


                }
            }
        });
    }

    /**
     * An empty body means a cancelled WeChat authorization leaves openid and the screen unchanged,
     * with no message.
     */
    @Override
    public void onCancel(Platform platform, int i) {
    }

    /**
     * An authorization error is likewise silent and does not reach the login endpoint.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    /**
     * Returning false leaves every key event unconsumed, so the view's normal handling still runs.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
