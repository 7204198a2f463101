/*
 * Resets a forgotten password by email in two steps: the user asks for an emailed verification
 * code, then submits the email, the code and a new password. One onClick switch routes the back,
 * get-code and update buttons. A successful code request disables the get-code button and starts a
 * 60-step countdown. The countdown is driven by messages to verifyHandler, which restores the
 * button at zero. The update is sent only once the local checks pass, success finishes the
 * activity, and onDestroy stops the timer.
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
 * Serves as its own click listener; the view fields are filled once in initView and read on each
 * request.
 */
public class ForgetPasswordByEmailActivity extends BaseLoginActivity implements View.OnClickListener {

    private Button mVerifyButton;
    private EditText mEmailEditText;
    private EditText mVerifyEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmEditText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because initTitle and initView both find views by id
        // in this layout.
        setContentView(R.layout.activity_password_forget_by_email);
        initTitle();
        initView();
    }

    private void initTitle() {
        // When the caller supplies back_title it becomes the back button's text; otherwise the
        // layout text is kept, and the click listener is set in both cases.
        String title = getIntent().getStringExtra("back_title");
        if (title != null) {
            ((TextView)findViewById(R.id.btn_back)).setText(title);
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.text_password_forget_find);
    }

    private void initView() {
        // The get-code button is stored because the callback and countdown later toggle its
        // enabled state and text.
        mVerifyButton = (Button) findViewById(R.id.btn_verify_get);
        mVerifyButton.setOnClickListener(this);
        findViewById(R.id.btn_forget_update).setOnClickListener(this);
        mEmailEditText = (EditText)findViewById(R.id.et_password_forget_email);
        mVerifyEditText = (EditText)findViewById(R.id.et_password_forget_verify);
        mPasswordEditText = (EditText)findViewById(R.id.et_password_forget_password);
        mConfirmEditText = (EditText)findViewById(R.id.et_password_forget_confirm);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_verify_get:
                doVerifyRequest();
                break;
            case R.id.btn_forget_update:
                doPasswordUpdateRequest();
                break;
        }
    }

    /**
     * Asks for a code for the trimmed email; an empty or blank email shows a prompt and returns
     * without any network call.
     */
    private void doVerifyRequest() {
        if (mEmailEditText.getText().toString().trim() == null
                || mEmailEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
            return;
        }

        // The HUD is dismissed first in the callback on every path, so it is never left showing
        // after a reply.
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", mEmailEditText.getText().toString().trim());
        APIManager.post(APIConst.email_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject jsonObject, String errorString) {
                hud.dismiss();
                // A null JSON object signals a failed request; errorString is logged and shown to
                // the user.
                if (jsonObject == null) {
                    Log.e("出错了：",errorString);
                    Toast.makeText(ForgetPasswordByEmailActivity.this,errorString,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Success is only a code equal to "200"; for anything else the server's msg is
                // shown and the button stays usable.
                if(jsonObject.getString("code").equals("200")) {
                    // The button stays disabled until the countdown reaches zero, which prevents
                    // repeated code requests meanwhile.
                    mVerifyButton.setEnabled(false);
                    mVerifyButton.setText(R.string.text_register_password_getting);
                    startVerityTimer();
                    Toast.makeText(ForgetPasswordByEmailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgetPasswordByEmailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Validates email, code, password and confirmation in that order, then whether the two
     * passwords match once trimmed. It stops at the first failure with a single prompt, so "pw1 "
     * and "pw1" are treated as equal.
     */
    private void doPasswordUpdateRequest() {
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

        if (!mConfirmEditText.getText().toString().trim().equals(mPasswordEditText.getText().toString().trim())) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        final KProgressHUD hud = UtilsManager.showHud(this);
        // Only email, code and password go into the Gson-built JSON body sent with put; the
        // confirmation field exists just for the local match check.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", mEmailEditText.getText().toString().trim());
        params.put("code", mVerifyEditText.getText().toString().trim());
        params.put("password", mPasswordEditText.getText().toString().trim());
        String json = new Gson().toJson(params);
        APIManager.sendJsonRequest(APIConst.forget_password_action, json, "put", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject jsonObject, String errorString) {
                hud.dismiss();
                if (jsonObject == null) {
                    Log.e("出错了：",errorString);
                    Toast.makeText(ForgetPasswordByEmailActivity.this,errorString,Toast.LENGTH_SHORT).show();
                    return;
                }
                // A "200" reply closes the screen; otherwise the form stays open with the server's
                // message shown.
                if(jsonObject.getString("code").equals("200")) {
                    Toast.makeText(ForgetPasswordByEmailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    ForgetPasswordByEmailActivity.this.finish();
                } else {
                    Toast.makeText(ForgetPasswordByEmailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Remaining seconds of the countdown, reset to 60 on start and decremented on each handler
     * message.
     */
    private int currentVerifyTime;
    private VerifyCodeTimer verifyCodeTimer;
    /**
     * The no-argument Handler is tied to the looper of the thread constructing the activity, so
     * handleMessage may change the button. Each message subtracts one: from 60 the button reads
     * 59s, 58s and so on, until the 60th message reaches 0, stops the timer and shows the default
     * label again.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentVerifyTime--;
            if(currentVerifyTime <= 0) {
                stopVerifyTimer();
                mVerifyButton.setText("验证码");
                mVerifyButton.setEnabled(true);
            } else {
                mVerifyButton.setText(currentVerifyTime + "s");
            }
        }
    };

    /**
     * Builds the timer around verifyHandler only on first use and reuses it later; the count is
     * set to 60 before start, so the first tick displays 59s.
     */
    private void startVerityTimer() {
        if(verifyCodeTimer == null) {
            verifyCodeTimer = new VerifyCodeTimer(verifyHandler);
        }
        currentVerifyTime = 60;
        verifyCodeTimer.start();

    }

    /**
     * Skips the stop call when no timer exists yet, such as when the activity closes before a code
     * was ever sent.
     */
    private void stopVerifyTimer() {
        if(verifyCodeTimer != null) {
            verifyCodeTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, if any, before handing teardown to the base class.
        stopVerifyTimer();
        super.onDestroy();

    }
}
