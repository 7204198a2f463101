/*
 * Shows a QR code for the text passed in the "qrcodeStr" intent extra. The bitmap is encoded off
 * the UI thread by an AsyncTask, then set on the image view; a toast reports failure when no
 * bitmap comes back.
 */
package com.fenmebex.kyy.activity.mine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;

public class MyQrCodeActivity extends BaseActivity {

    public String qrcodeStr;

    private ImageView iv_my_qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        // Both steps look up views, so they must run after setContentView.
        initTitle();
        initView();
    }

    private void initView() {
        qrcodeStr = getIntent().getStringExtra("qrcodeStr");
        iv_my_qrcode = (ImageView) findViewById(R.id.iv_my_qrcode);

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // The code is a square 200 dp wide, converted to pixels for this screen, drawn in
                // black.
                return QRCodeEncoder.syncEncodeQRCode(qrcodeStr, BGAQRCodeUtil.dp2px(MyQrCodeActivity.this, 200), Color.parseColor("#000000"));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    iv_my_qrcode.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(MyQrCodeActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void initTitle() {
        //点击后事件 返回
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyQrCodeActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我的二维码");
    }
}
