/*
 * Screen for changing the password: the user types a phone number, asks for a verification code,
 * then enters the code and the new password twice. onClick routes the back, get-code and submit
 * buttons. doVerifyRequest posts the phone number and, on a "200" code, disables the code button
 * and starts a countdown. doPasswordUpdateRequest checks all four fields and sends the code and
 * new password as a JSON PUT. The countdown state is shared between startVerityTimer, which sets
 * currentVerifyTime to 60, and verifyHandler, which lowers it on each message and restores the
 * button at zero; onDestroy stops the timer.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseLoginActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.util.VerifyCodeTimer;

import java.util.HashMap;

/**
 * 更改密码页面
 */

public class ChangePasswordActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Phone number input; it must be non-blank before either request is sent.
     */
    private EditText mPhoneEditText;
    private EditText mVerifyEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmEditText;
    private Button mVerifyButton;
    /**
     * Remaining countdown value shown on the code button; set to 60 by startVerityTimer and
     * decremented by verifyHandler.
     */
    private int currentVerifyTime;
    /**
     * Created on the first successful code request and reused afterwards; it stays null until
     * then, which stopVerifyTimer checks.
     */
    private VerifyCodeTimer verifyCodeTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitle and initView look up views, or findViewById
        // finds nothing.
        setContentView(R.layout.activity_change_password);
        initTitle();
        initView();

    }

    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("修改密码");
    }

    private void initView() {

        // Kept as a field because the code callback and verifyHandler change its text and enabled
        // state.
        mVerifyButton = findViewById(R.id.btn_verify_get);
        mVerifyButton.setOnClickListener(this);
        findViewById(R.id.btn_forget_update).setOnClickListener(this);
        mPhoneEditText = findViewById(R.id.et_password_forget_phone);
        mVerifyEditText = findViewById(R.id.et_password_forget_verify);
        mPasswordEditText = findViewById(R.id.et_password_forget_password);
        mConfirmEditText = findViewById(R.id.et_password_forget_confirm);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_verify_get:
                doVerifyRequest();
                break;
            case R.id.btn_forget_update:
                doPasswordUpdateRequest();
            default:
                break;
        }

    }

    //发送验证码
    private void doVerifyRequest() {
        // Blank check on the trimmed text, so a phone number of only spaces counts as empty and no
        // request is sent.
        if (mPhoneEditText.getText().toString().trim() == null
                || mPhoneEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress HUD is dismissed first in the callback, on the failure path and the success
        // path alike.
        final KProgressHUD hud = UtilsManager.showHud(ChangePasswordActivity.this);

        HashMap<String, String> params = new HashMap<>();
        params.put("telphone", mPhoneEditText.getText().toString().trim());
        // The callback gets a null result plus errorInfo on failure; otherwise the server's code
        // string decides the outcome, with "200" meaning the code was sent.
        APIManager.post(APIConst.get_code_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String errorInfo) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", errorInfo);
                    Toast.makeText(ChangePasswordActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = result.getString("code");
                if (code.equals("200")) {
                    // The button is disabled before the timer starts so it cannot start a second
                    // request during the countdown; verifyHandler re-enables it at zero.
                    mVerifyButton.setEnabled(false);
                    mVerifyButton.setText(R.string.text_register_password_getting);
                    startVerityTimer();
                    // On both branches the server's msg text is what the user sees.
                    Toast.makeText(ChangePasswordActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //修改密码
    private void doPasswordUpdateRequest() {

        // Fields are checked in on-screen order, and the first blank one stops the submit with its
        // own prompt.
        if (mPhoneEditText.getText().toString().trim() == null
                || mPhoneEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mVerifyEditText.getText().toString().trim() == null
                || mVerifyEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mPasswordEditText.getText().toString().trim() == null
                || mPasswordEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mConfirmEditText.getText().toString().trim() == null
                || mConfirmEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison uses trimmed text, so "abc " and "abc" match, and the trimmed value is
        // what gets sent.
        if (!mConfirmEditText.getText().toString().trim().equals(mPasswordEditText.getText().toString().trim())) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }


        final KProgressHUD hud = UtilsManager.showHud(ChangePasswordActivity.this);
        // The body holds only the code and the new password; Gson turns the map into a JSON object
        // with the keys code and password.
        HashMap params = new HashMap();
        params.put("code", mVerifyEditText.getText().toString().trim());
        params.put("password", mPasswordEditText.getText().toString().trim());
        String json = new Gson().toJson(params);

        // Sent as a JSON body with the "put" method to update_password_action.
        APIManager.sendJsonRequest(APIConst.update_password_action, json, "put", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String errorInfo) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", errorInfo);
                    Toast.makeText(ChangePasswordActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = result.getString("code");
                if (code.equals("200")) {
                    Toast.makeText(ChangePasswordActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    // The screen closes only on a "200" code; otherwise it stays open with the
                    // server message so the user can try again.
                    finish();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //开始验证码倒计时
    private void startVerityTimer() {
        // One timer is reused across requests, so a repeat request restarts the same timer instead
        // of creating another.
        if (verifyCodeTimer == null) {
            verifyCodeTimer = new VerifyCodeTimer(verifyHandler);
        }
        // The count is reset before start so each countdown begins at 60, even after an earlier
        // run.
        currentVerifyTime = 60;
        verifyCodeTimer.start();
    }


    //关闭验证码倒计时
    private void stopVerifyTimer() {
        if (verifyCodeTimer != null) {
            verifyCodeTimer.stop();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may update the button.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: the first message takes 60 to 59 and shows "59s"; the sixtieth takes 1 to
            // 0, stops the timer and restores the "验证码" label.
            currentVerifyTime--;
            // Using <= instead of == also covers a message that arrives after the count has
            // already reached zero.
            if (currentVerifyTime <= 0) {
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
        // Stops the countdown so that verifyHandler no longer updates the button once the screen
        // is being destroyed.
        stopVerifyTimer();
        super.onDestroy();
    }
}
