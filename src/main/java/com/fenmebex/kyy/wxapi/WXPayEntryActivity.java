package com.fenmebex.kyy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenmebex.kyy.context.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调页面. WeChat opens this screen (by its fixed name in the wxapi package) when a
 * payment ends. It has no view: the result is passed on as the local broadcast "WXpayresult"
 * with the String extra "result" = the error code ("0" paid, "-1" failed, "-2" cancelled), which
 * the order screens wait for, and the screen closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String ACTION_PAY_RESULT = "WXpayresult";
    public static final String EXTRA_RESULT = "result";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = MyApplication.getInstance().api;
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Lets the SDK check the intent and call onReq/onResp. An intent the SDK does not accept (not
     * from WeChat) closes the screen without a broadcast.
     */
    private void handleIntent(Intent intent) {
        boolean handled = false;
        if (api != null && intent != null) {
            try {
                handled = api.handleIntent(intent, this);
            } catch (RuntimeException e) {
                Log.e("WXPayEntryActivity", "handleIntent failed", e);
            }
        }
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // WeChat sends no requests to the pay entry.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            Log.i("微信支付结果", "errCode=" + resp.errCode + ", errStr=" + resp.errStr);
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                Intent intent = new Intent(ACTION_PAY_RESULT);
                intent.putExtra(EXTRA_RESULT, String.valueOf(resp.errCode));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
        finish();
    }
}
