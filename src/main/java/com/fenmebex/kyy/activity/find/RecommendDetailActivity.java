/*
 * Loads one article from the server by the id in the "articleId" extra and fills the page with it.
 * A progress HUD covers the single GET request, and its callback dismisses it. The callback then
 * shows the failure text, shows the server's msg, or passes rspdata to showArticle when code is
 * "200".
 */
package com.fenmebex.kyy.activity.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UtilsManager;

import java.util.HashMap;

/**
 * 文章详情: the article of the "articleId" extra, its title, subtitle, time, cover and text.
 */
public class RecommendDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_detail);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendDetailActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.recommend_detail_title);

        // The HUD is dismissed first thing in the callback, so it goes away on every outcome,
        // failure included.
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", getIntent().getStringExtra("articleId"));
        APIManager.get(APIConst.article_action, params, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject response, String error) {
                hud.dismiss();
                // A null response means the request itself failed; error carries the text that is
                // logged and shown.
                if (response == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(RecommendDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                } else if (response.getString("code").equals("200")) {
                    showArticle(response.getJSONObject("rspdata"));
                } else {
                    Toast.makeText(RecommendDetailActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies the four text fields of rspdata into their views; the cover is handled apart because
     * it may be absent.
     */
    private void showArticle(JSONObject article) {
        ((TextView) findViewById(R.id.tv_article_title)).setText(article.getString("articleTitle"));
        ((TextView) findViewById(R.id.tv_article_mintitle)).setText(article.getString("articleMintitle"));
        ((TextView) findViewById(R.id.tv_article_time)).setText(article.getString("createTime"));
        ((TextView) findViewById(R.id.tv_article_content)).setText(article.getString("articleContent"));
        // The cover view is made visible only when a cover URL is present; Glide then loads that
        // URL into it.
        if (!TextUtils.isEmpty(article.getString("articleCover"))) {
            ImageView iv_article_cover = findViewById(R.id.iv_article_cover);
            iv_article_cover.setVisibility(View.VISIBLE);
            Glide.with(this).load(article.getString("articleCover")).into(iv_article_cover);
        }
    }
}
