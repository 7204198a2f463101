package com.fenmebex.kyy.activity.find;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
 * 文章详情. Loads the article named by the "articleId" extra and shows its title, subtitle,
 * time, cover and content. The content may be HTML or plain text.
 */
public class RecommendDetailActivity extends BaseActivity {

    private TextView tv_article_title, tv_article_mintitle, tv_article_time, tv_article_content;
    private ImageView iv_article_cover;
    private String articleId = "";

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
        tv_article_title = (TextView) findViewById(R.id.tv_article_title);
        tv_article_mintitle = (TextView) findViewById(R.id.tv_article_mintitle);
        tv_article_time = (TextView) findViewById(R.id.tv_article_time);
        tv_article_content = (TextView) findViewById(R.id.tv_article_content);
        iv_article_cover = (ImageView) findViewById(R.id.iv_article_cover);

        if (getIntent().hasExtra("articleId")) {
            articleId = getIntent().getStringExtra("articleId");
        }
        refresh();
    }

    /**
     * Fetches the article once per creation. On failure the page stays empty and a toast shows
     * the error or msg.
     */
    private void refresh() {
        final KProgressHUD hud = UtilsManager.showHud(this);

        HashMap<String, String> map = new HashMap<>();
        map.put("articleId", articleId);
        APIManager.get(APIConst.article_action, map, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject event, String errMsg) {
                hud.dismiss();
                if (isDestroy) {
                    return;
                }
                if (event == null) {
                    Log.e("出错了：", errMsg);
                    Toast.makeText(RecommendDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (event.getString("code").equals("200") && event.getJSONObject("rspdata") != null) {
                    showArticle(event.getJSONObject("rspdata"));
                } else {
                    Toast.makeText(RecommendDetailActivity.this, event.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showArticle(JSONObject article) {
        tv_article_title.setText(textOf(article.getString("articleTitle")));

        String minTitle = article.getString("articleMintitle");
        if (!TextUtils.isEmpty(minTitle)) {
            tv_article_mintitle.setVisibility(View.VISIBLE);
            tv_article_mintitle.setText(minTitle);
        } else {
            tv_article_mintitle.setVisibility(View.GONE);
        }

        tv_article_time.setText(textOf(article.getString("createTime")));

        String cover = article.getString("articleCover");
        if (!TextUtils.isEmpty(cover)) {
            iv_article_cover.setVisibility(View.VISIBLE);
            Glide.with(this).load(cover).into(iv_article_cover);
        } else {
            iv_article_cover.setVisibility(View.GONE);
        }

        String content = textOf(article.getString("articleContent"));
        // HTML keeps its paragraphs and links; plain text keeps its line breaks as they are.
        if (content.contains("<") && content.contains(">")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv_article_content.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tv_article_content.setText(Html.fromHtml(content));
            }
            tv_article_content.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tv_article_content.setText(content);
        }
    }

    private static String textOf(String value) {
        return value == null ? "" : value;
    }
}
