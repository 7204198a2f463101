/*
 * Edits an alarm's label: the text field starts with the "labelStr" extra, and the back button
 * returns the current text under "data" with result code 201, which AlarmClockAddActivity handles
 * for its request 200.
 */
package com.fenmebex.kyy.activity.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;

public class AlarmClockLabelActivity extends BaseActivity {

    private EditText et_label;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_alarm_clock_label, null);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing back always returns the field's text with result 201, whether or not it
                // was changed.
                Intent intent = new Intent(AlarmClockLabelActivity.this, AlarmClockAddActivity.class);
                intent.putExtra("data", et_label.getText().toString());
                setResult(201, intent);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("标签");
        et_label = (EditText) findViewById(R.id.et_label);
        // Without the extra, the field keeps its layout contents.
        if (getIntent().hasExtra("labelStr")) {
            et_label.setText(getIntent().getStringExtra("labelStr"));
        }
    }
}
