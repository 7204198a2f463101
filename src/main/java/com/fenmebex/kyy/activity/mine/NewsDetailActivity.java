/*
 * Shows one message. onCreate reads the message id from the "msgId" extra and calls refresh once,
 * which asks the server for that message. On reply code "200" it fills the title, time and content
 * views from rspdata. A failed request or any other code only shows a toast, and the views stay as
 * they were.
 */
package com.fenmebex.kyy.activity.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;

import java.util.HashMap;

/**
 * 消息详情
 *
 */
public class NewsDetailActivity extends BaseActivity {

    private TextView tv_news_title,tv_news_time,tv_news_content;
    /**
     * Overwritten in onCreate by the extra, which is null when the intent lacks it.
     */
    private String msgId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("消息详情");
        tv_news_title = (TextView) findViewById(R.id.tv_news_title);
        tv_news_time = (TextView) findViewById(R.id.tv_news_time);
        tv_news_content = (TextView) findViewById(R.id.tv_news_content);

        msgId = getIntent().getStringExtra("msgId");
        // Called after the three text views are found, since the callback writes to them.
        refresh();
    }

    private void refresh() {
        KProgressHUD hud = UtilsManager
                .showHud(this);

        HashMap<String, String> map = new HashMap<>();
        map.put("messageId",msgId);
        APIManager.get(APIConst.message_action, map, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String errMsg) {
                hud.dismiss();
                // A null result means no usable reply came back; errMsg holds the reason.
                if(result == null){
                    Log.e("出错了：",errMsg);
                    Toast.makeText(NewsDetailActivity.this,errMsg,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Title, time and content are all read from the same rspdata object of the reply.
                if(result.getString("code").equals("200")){
                    tv_news_title.setText(result.getJSONObject("rspdata").getString("msgTitle"));
                    tv_news_time.setText(result.getJSONObject("rspdata").getString("createTime"));
                    tv_news_content.setText(result.getJSONObject("rspdata").getString("msgContent"));
                } else{
                    Toast.makeText(NewsDetailActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
