/*
 * Shows the bound phone number masked and lets the user bind a new number with an SMS code. The
 * change panel rl_change_phone_view starts hidden; btn_show_view opens it, and tapping the panel
 * closes it. doVerifyRequest posts the new number to request a code and, on success, starts a
 * 60-step countdown on the code button. doPhoneUpdateRequest sends the number and code as JSON. On
 * success it stores the new number in the shared UserInfo, saves it, and redraws the masked text.
 * The countdown state is shared by startVerityTimer, verifyHandler and stopVerifyTimer through
 * currentVerifyTime.
 */
package com.fenmebex.kyy.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.fenmebex.kyy.util.VerifyCodeTimer;

import java.util.HashMap;

public class PhoneBindActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout rl_change_phone_view;
    private TextView tv_phone_number;
    private TextView btn_show_view;

    /**
     * Steps left on the code button's countdown; set to 60 at start and lowered by one per handler
     * message.
     */
    private int currentVerifyTime;
    private Button mVerifyButton;
    private EditText mPhoneEditText;
    private EditText mVerifyEditText;

    /**
     * Created on the first countdown and reused for later ones.
     */
    private VerifyCodeTimer verifyCodeTimer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        initTitle();
        initView();
    }
    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("手机绑定");
    }
    private void initView() {
        rl_change_phone_view = (RelativeLayout) findViewById(R.id.rl_change_phone_view);
        rl_change_phone_view.setVisibility(View.GONE);
        rl_change_phone_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_change_phone_view.setVisibility(View.GONE);
            }
        });
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        // Keeps the first three and last four characters, e.g. "12345678901" gives
        // "123******8901". The number needs at least four characters for this to work.
        tv_phone_number.setText(UserInfo.sharedUserInfo().user_telphone.subSequence(0,3)+"******"+UserInfo.sharedUserInfo().user_telphone.substring(UserInfo.sharedUserInfo().user_telphone.length()-4));
        btn_show_view = (TextView) findViewById(R.id.btn_show_view);
        btn_show_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_change_phone_view.setVisibility(View.VISIBLE);
            }
        });
        mVerifyButton = (Button) findViewById(R.id.btn_verify_get);
        mVerifyButton.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        mPhoneEditText = (EditText) findViewById(R.id.et_new_phone_number);
        mVerifyEditText = (EditText) findViewById(R.id.et_password_forget_verify);
    }
    /**
     * Single dispatcher for the back, get-code and submit buttons, all registered with this
     * activity as listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_verify_get:
                doVerifyRequest();
                break;
            case R.id.btn_submit:
                doPhoneUpdateRequest();
                break;
            default:
                break;
        }
    }
    //获取验证码
    private void doVerifyRequest(){
        // Only a non-blank number goes further, and the trimmed text is what gets sent.
        if(mPhoneEditText.getText().toString().trim() ==null || mPhoneEditText.getText().toString().trim().equals("")){
            Toast.makeText(this,"请输入新的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("telphone", mPhoneEditText.getText().toString().trim());
        APIManager.post(APIConst.get_code_action, requestParams, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error) {
                hud.dismiss();
                if(response ==null){
                    Log.e("出错了：",error);
                    Toast.makeText(PhoneBindActivity.this,error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(response.getString("code").equals("200")){
                    // The button stays disabled until the countdown ends, so no second code can be
                    // requested meanwhile. On a failed request it stays enabled.
                    mVerifyButton.setEnabled(false);
                    mVerifyButton.setText(R.string.text_register_password_getting);
                    startVerityTimer();
                    Toast.makeText(PhoneBindActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PhoneBindActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Both the new number and the SMS code must be non-blank before anything is sent.
     */
    private void doPhoneUpdateRequest(){
        if(mPhoneEditText.getText().toString().trim() ==null || mPhoneEditText.getText().toString().trim().equals("")){
            Toast.makeText(this,"请输入新的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(mVerifyEditText.getText().toString().trim() ==null || mVerifyEditText.getText().toString().trim().equals("")){
            Toast.makeText(this,"请输入短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String, Object> requestParams = new HashMap<String, Object>();

        requestParams.put("newTelphone", mPhoneEditText.getText().toString().trim());
        requestParams.put("code",mVerifyEditText.getText().toString().trim());
        String json = new Gson().toJson(requestParams);
        // Sends {"newTelphone":…, "code":…} as a "put" JSON request.
        APIManager.sendJsonRequest(APIConst.update_bind_action, json,"put", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error) {
                hud.dismiss();
                if(response ==null){
                    Log.e("出错了：",error);
                    Toast.makeText(PhoneBindActivity.this,error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(response.getString("code").equals("200")){
                    // The local copy changes only after the server returns "200", and saveUserInfo
                    // then persists it.
                    UserInfo.sharedUserInfo().user_telphone = mPhoneEditText.getText().toString().trim();
                    UserInfo.sharedUserInfo().saveUserInfo();
                    tv_phone_number.setText(UserInfo.sharedUserInfo().user_telphone.subSequence(0,3)+"******"+UserInfo.sharedUserInfo().user_telphone.substring(UserInfo.sharedUserInfo().user_telphone.length()-4));
                    rl_change_phone_view.setVisibility(View.GONE);
                    Toast.makeText(PhoneBindActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PhoneBindActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //定时60秒
    private void startVerityTimer() {
        if (verifyCodeTimer == null) {
            verifyCodeTimer = new VerifyCodeTimer(verifyHandler);
        }
        // Resetting to 60 before each start makes a later run count from the full value again.
        currentVerifyTime = 60;
        verifyCodeTimer.start();
    }
    private void stopVerifyTimer() {
        if (verifyCodeTimer != null) {
            verifyCodeTimer.stop();
        }
    }
    /**
     * Each message takes one off the count. Starting from 60, the first message shows "59s", and
     * the sixtieth reaches 0, stops the timer and restores the "验证码" label and the enabled button.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentVerifyTime--;
            if (currentVerifyTime<=0) {
                stopVerifyTimer();
                mVerifyButton.setText("验证码");
                mVerifyButton.setEnabled(true);
            } else {
                mVerifyButton.setText(currentVerifyTime + "s");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stopping the timer here ends the handler messages that would otherwise keep updating the
        // button after the screen is gone.
        stopVerifyTimer();
        super.onDestroy();
    }
}
