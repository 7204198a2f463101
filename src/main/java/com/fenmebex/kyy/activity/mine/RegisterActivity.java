/*
 * Registers an account with phone number, SMS code and password, and also offers WeChat login
 * through ShareSDK. doVerifyRequest posts the phone number to get_code_action. On code "200" it
 * disables the code button and starts a countdown, which verifyHandler advances one step per
 * message until the button is re-enabled. doRegisterRequest sends phone, password, code, terminal
 * and openid as JSON to register_action, stores the returned jwt and opens UserInfoActivity. The
 * WeChat path runs loginByWeChat, then onComplete, then loginByWeiXin, which fills the shared
 * UserInfo and finishes all activities. openid is the state shared by both paths: it comes from
 * the intent extra or from WeChat, and is sent as channelLogin.
 */
package com.fenmebex.kyy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseLoginActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.AppLoginManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.util.VerifyCodeTimer;

import java.util.HashMap;

/**
 * 注册界面.
 */
public class RegisterActivity extends BaseLoginActivity implements View.OnClickListener, PlatformActionListener {


    private EditText mPhoneEditText;
    private EditText mVerifyEditText;
    private EditText mPasswordEditText;
    private Button mVerifyButton;
    private VerifyCodeTimer verifyCodeTimer;
    /**
     * Steps left in the resend countdown. startVerityTimer sets it to 60, each handler message
     * lowers it by one, and the button shows it as "Ns".
     */
    private int currentVerifyTime;
    private TextView tv_login_account;
    private ImageView iv_register_weixin_image;
    /**
     * Starts as an empty string and stays empty unless initTitle finds an "openid" extra or a
     * WeChat login replaces it. Either way it is sent as channelLogin by the login and
     * registration requests.
     */
    private String openid="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTitle();
        initView();
    }

    private void initTitle() {
        // The optional "back_title" extra only relabels the back button; without it the layout's
        // text stays.
        String back_title = getIntent().getStringExtra("back_title");
        if(back_title!=null){
            ((TextView) findViewById(R.id.btn_back)).setText(back_title);
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_register_register);
        // Only a present "openid" extra replaces the default empty value.
        if (getIntent().hasExtra("openid")){
            openid = getIntent().getStringExtra("openid");
        }
    }


    private void initView() {
        mVerifyButton = (Button)findViewById(R.id.btn_verify_get);
        mVerifyButton.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        mPhoneEditText = (EditText)findViewById(R.id.et_register_phone);
        mVerifyEditText = (EditText)findViewById(R.id.et_register_verify);
        mPasswordEditText = (EditText)findViewById(R.id.et_register_password);
        tv_login_account = (TextView) findViewById(R.id.tv_login_account);
        tv_login_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_register_weixin_image = (ImageView) findViewById(R.id.iv_register_weixin_image);
        iv_register_weixin_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByWeChat();
            }
        });


    }

    /**
     * Clears the platform's stored account before asking for the user's own info, so authorization
     * is done again on each tap. The outcome arrives in onComplete, onError or onCancel, because
     * this activity is set as the listener.
     */
    private void loginByWeChat() {
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        plat.removeAccount(true);
        plat.SSOSetting(false);
        plat.setPlatformActionListener(this);
        ShareSDK.setActivity(this);
        plat.showUser(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A cancelled authorization leaves the screen unchanged, with no message.
     */
    @Override
    public void onCancel(Platform platform, int i) {
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Log.i("微信登录",platform.getDb().getUserId());
        // The platform's user id becomes openid, which loginByWeiXin then sends as channelLogin.
        openid = platform.getDb().getUserId();
        loginByWeiXin();

    }

    /**
     * Sends a JSON body such as {"channelLogin":"<id>","terminal":"app"}. A null data object means
     * the request failed, and the error text is toasted. Code "200" copies the profile from
     * "rspdata" into the UserInfo singleton; any other code toasts the server's "msg".
     */
    private void loginByWeiXin() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("channelLogin", openid);
        hashMap.put("terminal", "app");
        String json = new Gson().toJson(hashMap);
        APIManager.sendJsonRequest(APIConst.login_action, json, "post", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject data, String error) {
                if (data == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (data.getString("code").equals("200")) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    JSONObject user_info = data.getJSONObject("rspdata");
                    UserInfo.sharedUserInfo().user_jwt = data.getString("jwt");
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
                    // Saved only after every field is assigned, so the stored snapshot holds the
                    // complete profile together with the jwt.
                    UserInfo.sharedUserInfo().saveUserInfo();
                    // A successful login closes all activities through AppLoginManager, not just
                    // this screen.
                    AppLoginManager.getAppManager().finishAllActivity();

                } else {
                    Toast.makeText(RegisterActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A failed authorization is also silent; the user gets no feedback.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_verify_get:
                doVerifyRequest();
                break;
            case R.id.btn_register:
                doRegisterRequest();
                break;
        }
    }

    private void doVerifyRequest() {
        // Because of trim(), whitespace-only input counts as empty and is rejected before any
        // request is sent.
        if(mPhoneEditText.getText().toString().trim()==null||mPhoneEditText.getText().toString().trim().equals("")){
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        }else {
            //请求验证码
            final KProgressHUD hud = UtilsManager.showHud(this);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("telphone", mPhoneEditText.getText().toString().trim());
            APIManager.post(APIConst.get_code_action, hashMap, new APIManager.RequestCallBack() {
                @Override
                public void onCompelte(JSONObject data, String error) {
                    hud.dismiss();
                    if (data == null) {
                        Log.e("出错了：",error);
                        Toast.makeText(RegisterActivity.this,error,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only code "200" disables the button and starts the countdown. Any other code
                    // leaves the button enabled so the user can ask again; the server's "msg" is
                    // toasted in both cases.
                    if (data.getString("code").equals("200")) {
                        mVerifyButton.setEnabled(false);
                        mVerifyButton.setText(R.string.text_register_password_getting);
                        startVerityTimer();
                        Toast.makeText(RegisterActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    private void doRegisterRequest() {

        // The fields are checked in order: phone, then SMS code, then password. Only the first
        // blank one is reported, and nothing is sent until all three are filled.
        if(mPhoneEditText.getText().toString().trim()==null||mPhoneEditText.getText().toString().trim().equals("")){
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        }else {
            if(mVerifyEditText.getText().toString().trim()==null||mVerifyEditText.getText().toString().trim().equals("")){
                Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            }else {
                if(mPasswordEditText.getText().toString().trim()==null||mPasswordEditText.getText().toString().trim().equals("")){
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                }else {
                    //请求注册
                    final KProgressHUD hud = UtilsManager.showHud(this);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("telphone", mPhoneEditText.getText().toString().trim());
                    hashMap.put("password", mPasswordEditText.getText().toString().trim());
                    hashMap.put("code", mVerifyEditText.getText().toString().trim());
                    hashMap.put("terminal", "app");
                    // The request carries openid, which is empty unless WeChat or the "openid"
                    // extra supplied one.
                    hashMap.put("channelLogin", openid);
                    String json = new Gson().toJson(hashMap);
                    // Registration, like WeChat login, sends a Gson JSON body through
                    // sendJsonRequest. The code request uses APIManager.post with the map instead.
                    APIManager.sendJsonRequest(APIConst.register_action, json,"post", new APIManager.RequestCallBack() {
                        @Override
                        public void onCompelte(JSONObject data, String error) {
                            hud.dismiss();
                            if (data == null) {
                                Log.e("出错了：", error);
                                Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // On success only the jwt is stored, unlike WeChat login, which copies
                            // the whole profile. The user is then sent to UserInfoActivity with
                            // signForCome "register", and this screen stays open beneath it.
                            if (data.getString("code").equals("200")) {
                                Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                UserInfo.sharedUserInfo().user_jwt = data.getString("jwt");
                                UserInfo.sharedUserInfo().saveUserInfo();
                                Intent intent = new Intent(RegisterActivity.this, UserInfoActivity.class);
                                intent.putExtra("signForCome","register");
                                startActivity(intent);
                            } else {
                                Toast.makeText(RegisterActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Created together with the activity, this handler runs its messages on the main thread and
     * can safely update the button. Example: starting from 60, the first message leaves 59 and
     * shows "59s". The sixtieth message reaches 0, which stops the timer and restores the enabled
     * "验证码" button.
     */
    private Handler verifyHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentVerifyTime--;
            if (currentVerifyTime<=0) {
                stopVerifyTimer();
                setVerityButtonEnable();
            }else {
                mVerifyButton.setText(currentVerifyTime + "s");
            }

        }
    };

    /**
     * Restores the idle label and enabled state that the successful code request changed.
     */
    private void setVerityButtonEnable() {
        mVerifyButton.setText("验证码");
        mVerifyButton.setEnabled(true);
    }

    /**
     * 开启计时器
     */
    private void startVerityTimer() {
        // The timer is created once and reused for later countdowns. The button is disabled while
        // a countdown runs, so it cannot be started twice at once.
        if (verifyCodeTimer == null) {
            verifyCodeTimer = new VerifyCodeTimer(verifyHandler);
        }
        // The count is reset before starting, so the first message counts down from 60 rather than
        // from the value left by an earlier run.
        currentVerifyTime = 60;
        verifyCodeTimer.start();
    }

    /**
     * 停止计时器
     */
    private void stopVerifyTimer() {
        if (verifyCodeTimer != null) {
            verifyCodeTimer.stop();
        }
    }



    @Override
    protected void onDestroy() {
        // Stops the timer so the countdown no longer touches the button after the screen is
        // destroyed.
        stopVerifyTimer();
        super.onDestroy();

    }
}
