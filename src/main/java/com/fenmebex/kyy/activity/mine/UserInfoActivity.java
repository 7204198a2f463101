/*
 * Edits the signed-in user's profile and avatar, kept in the cached UserInfo. onCreate fills the
 * form from the cache at once; getUserInfo then fetches the profile, writes every field into
 * UserInfo, saves it and fills the form again. 保存 validates the edited fields and PUTs them as
 * JSON, copying them into the cache only on a "200" answer. The avatar is copied from the picked
 * image into a cache file and uploaded separately. Every way out goes through close, which after
 * registration also ends the activities held by AppLoginManager.
 */
package com.fenmebex.kyy.activity.mine;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.AppLoginManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 个人信息: the profile (sent together with 保存) and the avatar (picked from the gallery and
 * uploaded at once). After registration ("signForCome" = "register") it is 完善资料: only the token
 * is stored then, so the profile is loaded first; 保存, 跳过 and back close the login screens too.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the gallery request so onActivityResult can tell its answer apart.
     */
    private static final int REQUEST_PICK_IMAGE = 501;

    private ImageView iv_user_avatar;
    private TextView tv_user_phone;
    private EditText et_user_nickname;
    private RadioGroup rg_user_sex;
    private TextView tv_user_birthday;
    private EditText et_user_age;
    private EditText et_user_height;
    private EditText et_user_weight;
    private EditText et_user_address;

    /**
     * Set once from the "signForCome" extra; it changes the title, shows the 跳过 control and widens
     * what close ends.
     */
    private boolean fromRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        fromRegister = "register".equals(getIntent().getStringExtra("signForCome"));
        // r_title_1 (跳过) is made visible only in this mode; clicking it closes the screen like
        // back.
        if (fromRegister) {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.user_info_title_register);
            findViewById(R.id.r_title_1).setVisibility(View.VISIBLE);
        }
        iv_user_avatar = (ImageView) findViewById(R.id.iv_user_avatar);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        et_user_nickname = (EditText) findViewById(R.id.et_user_nickname);
        rg_user_sex = (RadioGroup) findViewById(R.id.rg_user_sex);
        tv_user_birthday = (TextView) findViewById(R.id.tv_user_birthday);
        et_user_age = (EditText) findViewById(R.id.et_user_age);
        et_user_height = (EditText) findViewById(R.id.et_user_height);
        et_user_weight = (EditText) findViewById(R.id.et_user_weight);
        et_user_address = (EditText) findViewById(R.id.et_user_address);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.r_title_1).setOnClickListener(this);
        findViewById(R.id.rl_user_avatar).setOnClickListener(this);
        findViewById(R.id.ll_user_birthday).setOnClickListener(this);
        findViewById(R.id.btn_user_info_save).setOnClickListener(this);
        // The cached profile appears at once. The server copy then replaces it when the answer
        // arrives, including anything typed before then.
        showUserInfo();
        getUserInfo();
    }

    /**
     * Copies the cache into the form; the phone number is shown but cannot be edited here, and
     * save never sends it.
     */
    private void showUserInfo() {
        UserInfo userInfo = UserInfo.sharedUserInfo();
        tv_user_phone.setText(userInfo.user_telphone);
        et_user_nickname.setText(userInfo.user_nickName);
        // sex 1 男, 0 女
        rg_user_sex.check("1".equals(userInfo.user_sex) ? R.id.rb_user_sex_male
                : "0".equals(userInfo.user_sex) ? R.id.rb_user_sex_female : -1);
        tv_user_birthday.setText(userInfo.user_birthDate);
        et_user_age.setText(userInfo.user_age);
        et_user_height.setText(userInfo.user_height);
        et_user_weight.setText(userInfo.user_bodyWeight);
        et_user_address.setText(userInfo.user_address);
        // ImageLoader loads the avatar URL asynchronously with the app's shared display options.
        ImageLoader.getInstance().displayImage(userInfo.user_avatarName, iv_user_avatar, UtilsManager.getImageOption());
    }

    /**
     * Loads the profile into UserInfo, as the Mine tab does, and shows it.
     */
    private void getUserInfo() {
        final KProgressHUD hud = UtilsManager.showHud(this);
        // An empty map, so the request carries no query parameters.
        APIManager.get(APIConst.user_info_get_action, new HashMap<String, String>(), new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject results, String msg) {
                hud.dismiss();
                // A failed request has its error text logged and shown; a non-"200" code is
                // ignored and the form keeps the cached values.
                if (results == null) {
                    Log.e("出错了：", msg);
                    Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else if (results.getString("code").equals("200")) {
                    JSONObject data = results.getJSONObject("rspdata");
                    // Every cached field is overwritten from rspdata; a key the server leaves out
                    // becomes null.
                    UserInfo userInfo = UserInfo.sharedUserInfo();
                    userInfo.user_telphone = data.getString("telphone");
                    userInfo.user_roleName = data.getString("roleName");
                    userInfo.user_nickName = data.getString("nickName");
                    userInfo.user_age = data.getString("age");
                    userInfo.user_sex = data.getString("sex");
                    userInfo.user_email = data.getString("email");
                    userInfo.user_address = data.getString("address");
                    userInfo.user_height = data.getString("height");
                    userInfo.user_bodyWeight = data.getString("bodyWeight");
                    userInfo.user_avatarName = data.getString("avatarName");
                    userInfo.user_deviceType = data.getString("deviceType");
                    userInfo.user_deviceToken = data.getString("deviceToken");
                    userInfo.user_ssoToken = data.getString("ssoToken");
                    userInfo.user_birthDate = data.getString("birthDate");
                    userInfo.user_createTime = data.getString("createTime");
                    userInfo.user_userId = data.getString("userId");
                    userInfo.user_channelLogin = data.getString("channelLogin");
                    // The cache is saved before showUserInfo, so the stored copy and the form
                    // agree.
                    userInfo.saveUserInfo();
                    showUserInfo();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            // Back and 跳过 fall through to the same close.
            case R.id.r_title_1:
                close();
                break;
            case R.id.rl_user_avatar:
                // ACTION_PICK on the external images collection opens a gallery picker; its result
                // comes back tagged with REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            case R.id.ll_user_birthday:
                Calendar today = Calendar.getInstance();
                // The picker opens on today, not on the stored birthday. Its month is zero-based,
                // hence month + 1: picking 7 May 1990 gives year 1990, month 4, day 7, shown as
                // "1990-05-07". That text is what save sends as birthDate.
                new DatePickerDialog(this, (view, year, month, day) -> tv_user_birthday.setText(
                        String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day)),
                        today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btn_user_info_save:
                save();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through close too, so after registration it also ends the login
        // screens.
        close();
    }

    // after registration the login screens below go too, so the user lands on the main screen
    private void close() {
        if (fromRegister) {
            AppLoginManager.getAppManager().finishAllActivity();
        }
        // finish runs in both modes; only the extra clearing depends on fromRegister.
        finish();
    }

    /**
     * The values are final so the callback can copy them into the cache once the server accepts
     * them.
     */
    private void save() {
        final String nickName = et_user_nickname.getText().toString().trim();
        final String age = et_user_age.getText().toString().trim();
        final String height = et_user_height.getText().toString().trim();
        final String bodyWeight = et_user_weight.getText().toString().trim();
        final String birthDate = tv_user_birthday.getText().toString().trim();
        final String address = et_user_address.getText().toString().trim();
        // sex is "1" for 男, "0" for 女 and "" when neither is checked, the same codes showUserInfo
        // reads back.
        final String sex = rg_user_sex.getCheckedRadioButtonId() == R.id.rb_user_sex_male ? "1"
                : rg_user_sex.getCheckedRadioButtonId() == R.id.rb_user_sex_female ? "0" : "";
        // Nickname is the only required field; the others may be sent empty.
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        // the layout takes up to 3 digits
        if (!TextUtils.isEmpty(age) && Integer.parseInt(age) > 150) {
            // For example "151" is refused, while "150" and an empty age pass.
            Toast.makeText(this, "请输入正确的年龄", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every field is sent on each save, empty ones as empty strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        params.put("sex", sex);
        params.put("age", age);
        params.put("height", height);
        params.put("bodyWeight", bodyWeight);
        params.put("birthDate", birthDate);
        params.put("address", address);
        String json = new Gson().toJson(params);

        final KProgressHUD hud = UtilsManager.showHud(this);
        APIManager.sendJsonRequest(APIConst.user_info_put_action, json, "put", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String error) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", error);
                    Toast.makeText(UserInfoActivity.this, error, Toast.LENGTH_SHORT).show();
                } else if (result.getString("code").equals("200")) {
                    // The cache takes the sent values only on "200"; a failed save leaves both the
                    // cache and the form as they were.
                    UserInfo userInfo = UserInfo.sharedUserInfo();
                    userInfo.user_nickName = nickName;
                    userInfo.user_sex = sex;
                    userInfo.user_age = age;
                    userInfo.user_height = height;
                    userInfo.user_bodyWeight = bodyWeight;
                    userInfo.user_birthDate = birthDate;
                    userInfo.user_address = address;
                    userInfo.saveUserInfo();
                    Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    // A successful save also leaves the screen, through close.
                    close();
                } else {
                    Toast.makeText(UserInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns another result code and is ignored; answers to other request
        // codes are left alone.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            uploadAvatar(data.getData());
        }
    }

    /**
     * Copies the picked picture into a file, which goes up as the avatar.
     */
    private void uploadAvatar(Uri uri) {
        // The same file name in the cache directory is reused, so each pick overwrites the
        // previous copy.
        File file = new File(getCacheDir(), "avatar.jpg");
        // Both streams are closed when the block ends, on failure as well.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks; read returns -1 at the end of the stream, which ends the
            // loop.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // After a read failure nothing is uploaded.
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        final KProgressHUD hud = UtilsManager.showHud(this);
        // UploadFile answers on the OkHttp thread
        APIManager.UploadFile(APIConst.mainUrl + APIConst.avatar_action, file, new HashMap<String, String>(), (result, error) -> runOnUiThread(() -> {
            hud.dismiss();
            if (result == null) {
                Log.e("出错了：", error);
                Toast.makeText(UserInfoActivity.this, error, Toast.LENGTH_SHORT).show();
            } else if (result.getString("code").equals("200")) {
                // The new avatar URL comes from rspdata. It is cached and saved, then displayed at
                // once without reloading the profile.
                UserInfo.sharedUserInfo().user_avatarName = result.getJSONObject("rspdata").getString("avatarName");
                UserInfo.sharedUserInfo().saveUserInfo();
                ImageLoader.getInstance().displayImage(UserInfo.sharedUserInfo().user_avatarName, iv_user_avatar, UtilsManager.getImageOption());
                Toast.makeText(UserInfoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UserInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
