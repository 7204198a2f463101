/*
 * Screen for binding a new email address: the email field is prefilled from the stored user info,
 * the user requests an email code, then submits the address with that code. doVerifyRequest posts
 * the address and, on a "200" code, disables the code button and starts a countdown.
 * doEmailUpdateRequest sends the address and code as a JSON PUT, and on success writes the new
 * address into UserInfo and saves it before closing. startVerityTimer and verifyHandler share
 * currentVerifyTime for the 60-step countdown, and onDestroy stops the timer.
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
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.util.VerifyCodeTimer;

import java.util.HashMap;

/**
 * 更改邮箱绑定页面
 */

public class EmailBindActivity extends BaseLoginActivity implements View.OnClickListener {


    /**
     * Email input; it starts with the stored address, and its trimmed text is sent in both
     * requests.
     */
    private EditText mEmailEditText;
    private EditText mVerifyEditText;
    private Button mVerifyButton;
    /**
     * Steps left on the code button's countdown; set to 60 on start and lowered by one on each
     * handler message.
     */
    private int currentVerifyTime;
    /**
     * Stays null until the first successful code request and is reused afterwards; stopVerifyTimer
     * relies on the null check.
     */
    private VerifyCodeTimer verifyCodeTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_bind);
        initTitle();
        initView();

    }

    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("绑定邮箱");
    }

    private void initView() {

        mVerifyButton = findViewById(R.id.btn_verify_get);
        mVerifyButton.setOnClickListener(this);
        findViewById(R.id.btn_forget_update).setOnClickListener(this);
        mEmailEditText = findViewById(R.id.et_password_forget_email);
        // Prefills the current email so the user edits the existing address instead of typing it
        // from scratch.
        mEmailEditText.setText(UserInfo.sharedUserInfo().user_email);
        mVerifyEditText = findViewById(R.id.et_password_forget_verify);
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
                doEmailUpdateRequest();
            default:
                break;
        }

    }

    //发送验证码
    private void doVerifyRequest() {
        // Text of only spaces counts as blank, so no code request is made without an address.
        if (mEmailEditText.getText().toString().trim() == null
                || mEmailEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
            return;
        }

        // The HUD stays up until the callback, where it is dismissed before the result is checked.
        final KProgressHUD hud = UtilsManager.showHud(EmailBindActivity.this);

        HashMap<String, String> params = new HashMap<>();
        params.put("email", mEmailEditText.getText().toString().trim());
        // A null result means the request failed and errorInfo holds the reason; otherwise the
        // string code "200" marks the code as sent.
        APIManager.post(APIConst.email_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String errorInfo) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", errorInfo);
                    Toast.makeText(EmailBindActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = result.getString("code");
                if (code.equals("200")) {
                    // The button stays disabled until verifyHandler counts down to zero, which
                    // prevents overlapping countdowns.
                    mVerifyButton.setEnabled(false);
                    mVerifyButton.setText(R.string.text_register_password_getting);
                    startVerityTimer();
                    Toast.makeText(EmailBindActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EmailBindActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //修改邮箱
    private void doEmailUpdateRequest() {

        // Both fields must be non-blank; the first one that is blank stops the submit with its own
        // prompt.
        if (mEmailEditText.getText().toString().trim() == null
                || mEmailEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mVerifyEditText.getText().toString().trim() == null
                || mVerifyEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入邮箱验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        final KProgressHUD hud = UtilsManager.showHud(EmailBindActivity.this);
        HashMap params = new HashMap();
        // The JSON body has the keys newEmail and code, both taken from trimmed field text.
        params.put("newEmail", mEmailEditText.getText().toString().trim());
        params.put("code", mVerifyEditText.getText().toString().trim());
        String json = new Gson().toJson(params);

        // Sent as a JSON body with the "put" method to update_bind_action.
        APIManager.sendJsonRequest(APIConst.update_bind_action, json, "put", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String errorInfo) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", errorInfo);
                    Toast.makeText(EmailBindActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = result.getString("code");
                if (code.equals("200")) {
                    // The local copy is updated only after the server returns "200", and
                    // saveUserInfo keeps it, so a later visit prefills the new address.
                    UserInfo.sharedUserInfo().user_email = mEmailEditText.getText().toString().trim();
                    UserInfo.sharedUserInfo().saveUserInfo();
                    Toast.makeText(EmailBindActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // On a non-200 code the screen stays open and shows the server's msg.
                    Toast.makeText(EmailBindActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //开始验证码倒计时
    private void startVerityTimer() {
        if (verifyCodeTimer == null) {
            verifyCodeTimer = new VerifyCodeTimer(verifyHandler);
        }
        // The count is reset to 60 each time the timer is started, even when the timer object is
        // reused.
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
     * Created on the main thread along with the activity, so its messages are handled there and
     * may change the button.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: 60 becomes 59 on the first message and the label reads "59s"; on the
            // sixtieth message it reaches 0 and the button is restored.
            currentVerifyTime--;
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
        // Stops the countdown before teardown so the handler no longer updates the button of a
        // closed screen.
        stopVerifyTimer();
        super.onDestroy();
    }
}
