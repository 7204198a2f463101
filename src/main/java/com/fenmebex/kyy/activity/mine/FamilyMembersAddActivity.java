/*
 * Screen for confirming a new family member read from a QR code: the JSON string in the
 * "qrCodeStr" intent extra supplies a nickname, an avatar URL and a qrcode value. initView parses
 * it to fill in the name and avatar, and submit parses it again to send the typed relationship
 * name, plus the qrcode value as relatedId, in a JSON POST. On a "200" code it shows a success
 * toast and calls AppManager's finishActivity twice.
 */
package com.fenmebex.kyy.activity.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.AppManager;
import com.fenmebex.kyy.appConfig.UtilsManager;

import java.util.HashMap;

public class FamilyMembersAddActivity extends BaseActivity {

    private TextView tv_nickname;
    private EditText et_relationship;
    private Button btn_forget_update;
    private ImageView user_info_image;
    /**
     * Raw JSON text from the launching intent; kept so submit can read the qrcode field from it.
     */
    private String qrCodeStr;

    /**
     * No placeholder image while loading, on failure or for an empty URI; results are cached in
     * memory and on disk, so a repeat display can reuse the avatar.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(null)
            .showImageOnFail(null)
            .showImageForEmptyUri(null)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_members_add);
        initTitle();
        initView();
    }

    private void initView() {
        et_relationship = (EditText) findViewById(R.id.et_relationship);

        // The extra is expected to hold a JSON object; the header fields shown here and the id
        // used in submit both come from it.
        qrCodeStr = getIntent().getStringExtra("qrCodeStr");
        Log.i("aaaa",qrCodeStr);
        JSONObject jsonObject = JSON.parseObject(qrCodeStr);

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_nickname.setText(jsonObject.getString("nickname"));

        user_info_image = (ImageView) findViewById(R.id.user_info_image);
        // The avatarName value is used directly as the image URI for ImageLoader.
        ImageLoader.getInstance().displayImage(jsonObject.getString("avatarName"), user_info_image, options);

        btn_forget_update = (Button) findViewById(R.id.btn_forget_update);
        btn_forget_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }


    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("添加家庭成员");
    }


    //添加家庭成员提交
    private void submit() {
        String relationName = et_relationship.getText().toString().trim();

        // Only blank text is rejected; trim has already removed surrounding spaces, so a name of
        // only spaces fails.
        if (relationName == null || relationName.equals("")) {
            Toast.makeText(this, "请输入关系", Toast.LENGTH_SHORT).show();
            return;
        }

        // Parsed again instead of reusing the object from initView; its qrcode field becomes
        // relatedId.
        JSONObject jsonObject = JSON.parseObject(qrCodeStr);

        final KProgressHUD hud = UtilsManager.showHud(FamilyMembersAddActivity.this);
        HashMap params = new HashMap();
        // The body has two keys: relationName (trimmed input) and relatedId (the qrcode value).
        params.put("relationName", et_relationship.getText().toString().trim());
        params.put("relatedId", jsonObject.getString("qrcode"));
        String json = new Gson().toJson(params);

        // POST to relation_action; the HUD is dismissed first on every response, and a null result
        // shows errorInfo.
        APIManager.sendJsonRequest(APIConst.relation_action, json, "post", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String errorInfo) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", errorInfo);
                    Toast.makeText(FamilyMembersAddActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = result.getString("code");
                if (code.equals("200")) {
                    Toast.makeText(FamilyMembersAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    // The screen closes through AppManager instead of finish(), with two calls in
                    // a row; which screens close is decided by AppManager.
                    AppManager.getAppManager().finishActivity();
                    AppManager.getAppManager().finishActivity();
                } else {
                    // On a non-200 code the screen stays open and shows the server's msg, so the
                    // user can change the relationship and submit again.
                    Toast.makeText(FamilyMembersAddActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

}
