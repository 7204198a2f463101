/*
 * Scans QR codes with the camera and opens FamilyMembersAddActivity, passing each decoded string
 * under the "qrCodeStr" extra. onCreate checks the camera permission and may request it with code
 * 100. onStart starts the preview and recognition, onStop stops them and onDestroy releases the
 * view. If permission is granted later, onRequestPermissionsResult starts them instead. The
 * activity registers itself as the scanner's delegate, so results, ambient-brightness changes and
 * camera-open errors all come back through its callbacks.
 */
package com.fenmebex.kyy.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;

/**
 * 二维码扫描识别.
 */
public class QrCodeScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private static final String TAG = "QrCodeScanActivity";
    private ZXingView mZXingView;
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scan);
        initTitle();
        // This check only runs once per creation. If the permission is already granted, nothing is
        // requested and onStart opens the camera directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // When the system says a rationale should be shown, only a toast appears and no
            // request is made, so the camera stays unavailable on this visit.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(this, "您已禁用该功能", Toast.LENGTH_SHORT).show();
            } else {
                // The request code 100 must match the value tested in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }

        }


        // The permission answer arrives asynchronously, after onCreate returns, so mZXingView is
        // assigned before onRequestPermissionsResult can use it.
        mZXingView = (ZXingView) findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);

    }

    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("扫一扫");
    }

    @Override
    protected void onStart() {
        super.onStart();


        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.startSpotAndShowRect(); // 显示扫描框并开始识别

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // onStart ran before the camera was allowed, so the preview and recognition start here.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mZXingView.startCamera();
            mZXingView.startSpotAndShowRect();
        }
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }


    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        // Recognition is not restarted here. Returning from the next screen runs onStart again,
        // which reopens the preview and recognition because onStop closed them.
        Log.i(TAG, "result:" + result);
        Intent intent = new Intent(this, FamilyMembersAddActivity.class);
        intent.putExtra("qrCodeStr", result);
        startActivity(intent);
    }

    /**
     * The dark-environment line is appended to the scan box tip and later cut off again. For
     * example, tip "A" becomes "A\n环境过暗，请打开闪光灯" when dark, and returns to "A" when bright. The
     * contains checks keep repeated dark or bright callbacks from appending twice or cutting text
     * that is not there.
     */
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态
        String tipText = mZXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Everything from the appended line onward is dropped, so any text added after it
                // is lost as well.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera-open failure is only logged, and the user sees no message.
        Log.e(TAG, "打开相机出错");
    }


}
