package com.fenmebex.kyy.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;

/**
 * 关于我们: a page of text under a title, opened without login. The user licence and privacy
 * policy screens are the same page with their own text.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_text);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        int[] text = text();
        ((TextView) findViewById(R.id.tv_title)).setText(text[0]);
        ((TextView) findViewById(R.id.tv_static_content)).setText(text[1]);
    }

    /**
     * The title and the text of the page.
     */
    protected int[] text() {
        return new int[]{R.string.about_title, R.string.about_content};
    }
}
