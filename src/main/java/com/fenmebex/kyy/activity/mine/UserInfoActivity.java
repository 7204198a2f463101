package com.fenmebex.kyy.activity.mine;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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
 * 个人信息. Shows the profile and lets the user change the avatar (picked from the gallery and
 * uploaded at once) and nickname, sex, birthday, age, height, weight and address (sent together
 * with 保存).
 * <p>
 * After registration it is opened with "signForCome" = "register" as 完善资料: only the token is
 * stored then, so the profile (userId included) is loaded from the server first; 保存, 跳过 and
 * back close the login screens as well, since the user is logged in now.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String SIGN_FROM_REGISTER = "register";
    private static final int REQUEST_PICK_IMAGE = 501;
    /**
     * Longest side of the uploaded avatar in px; bigger pictures are scaled down first.
     */
    private static final int AVATAR_MAX_SIDE = 1024;
    /**
     * Sex codes of the profile: 1 男, 0 女 (the family list shows 1 as 男 and anything else as 女).
     */
    private static final String SEX_MALE = "1";
    private static final String SEX_FEMALE = "0";

    private ImageView iv_user_avatar;
    private TextView tv_user_phone;
    private EditText et_user_nickname;
    private RadioGroup rg_user_sex;
    private TextView tv_user_birthday;
    private EditText et_user_age;
    private EditText et_user_height;
    private EditText et_user_weight;
    private EditText et_user_address;

    private boolean fromRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        fromRegister = SIGN_FROM_REGISTER.equals(getIntent().getStringExtra("signForCome"));
        initTitle();
        initView();
        showUserInfo();
        loadUserInfo();
    }

    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(fromRegister
                ? R.string.user_info_title_register : R.string.user_info_title);
        TextView r_title_1 = (TextView) findViewById(R.id.r_title_1);
        if (fromRegister) {
            r_title_1.setVisibility(View.VISIBLE);
            r_title_1.setText("跳过");
            r_title_1.setOnClickListener(this);
        } else {
            r_title_1.setVisibility(View.GONE);
        }
    }

    private void initView() {
        iv_user_avatar = (ImageView) findViewById(R.id.iv_user_avatar);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        et_user_nickname = (EditText) findViewById(R.id.et_user_nickname);
        rg_user_sex = (RadioGroup) findViewById(R.id.rg_user_sex);
        tv_user_birthday = (TextView) findViewById(R.id.tv_user_birthday);
        et_user_age = (EditText) findViewById(R.id.et_user_age);
        et_user_height = (EditText) findViewById(R.id.et_user_height);
        et_user_weight = (EditText) findViewById(R.id.et_user_weight);
        et_user_address = (EditText) findViewById(R.id.et_user_address);

        findViewById(R.id.rl_user_avatar).setOnClickListener(this);
        findViewById(R.id.ll_user_birthday).setOnClickListener(this);
        findViewById(R.id.btn_user_info_save).setOnClickListener(this);
    }

    /**
     * Fills the form from the stored profile.
     */
    private void showUserInfo() {
        UserInfo userInfo = UserInfo.sharedUserInfo();
        tv_user_phone.setText(textOf(userInfo.user_telphone));
        et_user_nickname.setText(textOf(userInfo.user_nickName));
        if (SEX_MALE.equals(userInfo.user_sex)) {
            ((RadioButton) findViewById(R.id.rb_user_sex_male)).setChecked(true);
        } else if (SEX_FEMALE.equals(userInfo.user_sex)) {
            ((RadioButton) findViewById(R.id.rb_user_sex_female)).setChecked(true);
        } else {
            rg_user_sex.clearCheck();
        }
        tv_user_birthday.setText(textOf(userInfo.user_birthDate));
        et_user_age.setText(textOf(userInfo.user_age));
        et_user_height.setText(textOf(userInfo.user_height));
        et_user_weight.setText(textOf(userInfo.user_bodyWeight));
        et_user_address.setText(textOf(userInfo.user_address));
        if (!TextUtils.isEmpty(userInfo.user_avatarName)) {
            ImageLoader.getInstance().displayImage(userInfo.user_avatarName, iv_user_avatar, UtilsManager.getImageOption());
        }
    }

    /**
     * Loads the profile from the server into UserInfo, saves it and fills the form again.
     */
    private void loadUserInfo() {
        final KProgressHUD hud = UtilsManager.showHud(this);
        HashMap<String, String> map = new HashMap<>();
        APIManager.get(APIConst.user_info_get_action, map, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject results, String msg) {
                hud.dismiss();
                if (results == null) {
                    Log.e("出错了：", msg);
                    Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (results.getString("code").equals("200") && results.getJSONObject("rspdata") != null) {
                    applyUserInfo(results.getJSONObject("rspdata"));
                    UserInfo.sharedUserInfo().saveUserInfo();
                    if (!isDestroy) {
                        showUserInfo();
                    }
                }
            }
        });
    }

    /**
     * Copies the profile fields present in data into UserInfo. Fields the reply leaves out keep
     * their value; the token and login channel are never touched.
     */
    private void applyUserInfo(JSONObject data) {
        UserInfo userInfo = UserInfo.sharedUserInfo();
        if (data.containsKey("telphone")) userInfo.user_telphone = data.getString("telphone");
        if (data.containsKey("roleName")) userInfo.user_roleName = data.getString("roleName");
        if (data.containsKey("nickName")) userInfo.user_nickName = data.getString("nickName");
        if (data.containsKey("age")) userInfo.user_age = data.getString("age");
        if (data.containsKey("sex")) userInfo.user_sex = data.getString("sex");
        if (data.containsKey("email")) userInfo.user_email = data.getString("email");
        if (data.containsKey("address")) userInfo.user_address = data.getString("address");
        if (data.containsKey("height")) userInfo.user_height = data.getString("height");
        if (data.containsKey("bodyWeight")) userInfo.user_bodyWeight = data.getString("bodyWeight");
        if (data.containsKey("avatarName")) userInfo.user_avatarName = data.getString("avatarName");
        if (data.containsKey("deviceType")) userInfo.user_deviceType = data.getString("deviceType");
        if (data.containsKey("deviceToken")) userInfo.user_deviceToken = data.getString("deviceToken");
        if (data.containsKey("ssoToken")) userInfo.user_ssoToken = data.getString("ssoToken");
        if (data.containsKey("birthDate")) userInfo.user_birthDate = data.getString("birthDate");
        if (data.containsKey("createTime")) userInfo.user_createTime = data.getString("createTime");
        if (data.containsKey("userId")) userInfo.user_userId = data.getString("userId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.r_title_1:
                close();
                break;
            case R.id.rl_user_avatar:
                pickImage();
                break;
            case R.id.ll_user_birthday:
                showBirthdayPicker();
                break;
            case R.id.btn_user_info_save:
                save();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Leaves the screen. After registration the login screens below are closed too, so the user
     * lands on the main screen logged in.
     */
    private void close() {
        if (fromRegister) {
            AppLoginManager.getAppManager().finishAllActivity();
        }
        finish();
    }

    /*--------------------生日start------------------------*/
    private void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 30;
        int month = 0;
        int day = 1;
        // Starts on the stored birthday when it reads as yyyy-MM-dd.
        String birthday = tv_user_birthday.getText().toString();
        String[] parts = birthday.split("-");
        if (parts.length == 3) {
            try {
                year = Integer.parseInt(parts[0].trim());
                month = Integer.parseInt(parts[1].trim()) - 1;
                day = Integer.parseInt(parts[2].trim().split(" ")[0]);
            } catch (NumberFormatException e) {
                Log.e("出错了：", "生日格式错误 " + birthday);
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                tv_user_birthday.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                et_user_age.setText(String.valueOf(ageOf(year, month, dayOfMonth)));
            }
        }, year, month, day);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Full years from the birthday to today, e.g. born 1990-06-01 and today 2024-03-07 gives 33.
     */
    private static int ageOf(int year, int month, int dayOfMonth) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int thisMonth = today.get(Calendar.MONTH);
        if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) {
            age--;
        }
        return Math.max(age, 0);
    }
    /*--------------------生日end------------------------*/

    /**
     * Sends the form as PUT user; on success UserInfo takes the new values and the screen closes.
     */
    private void save() {
        final String nickName = et_user_nickname.getText().toString().trim();
        final String age = et_user_age.getText().toString().trim();
        final String height = et_user_height.getText().toString().trim();
        final String bodyWeight = et_user_weight.getText().toString().trim();
        final String birthDate = tv_user_birthday.getText().toString().trim();
        final String address = et_user_address.getText().toString().trim();
        String sex = "";
        if (rg_user_sex.getCheckedRadioButtonId() == R.id.rb_user_sex_male) {
            sex = SEX_MALE;
        } else if (rg_user_sex.getCheckedRadioButtonId() == R.id.rb_user_sex_female) {
            sex = SEX_FEMALE;
        }
        final String finalSex = sex;

        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(age) && !isNumberBetween(age, 1, 150)) {
            Toast.makeText(this, "请输入正确的年龄", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(height) && !isNumberBetween(height, 30, 250)) {
            Toast.makeText(this, "请输入正确的身高", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(bodyWeight) && !isNumberBetween(bodyWeight, 2, 300)) {
            Toast.makeText(this, "请输入正确的体重", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        // An unselected sex is left out, so the server keeps what it has.
        if (!TextUtils.isEmpty(finalSex)) {
            params.put("sex", finalSex);
        }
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
                    return;
                }
                if (result.getString("code").equals("200")) {
                    UserInfo userInfo = UserInfo.sharedUserInfo();
                    userInfo.user_nickName = nickName;
                    if (!TextUtils.isEmpty(finalSex)) {
                        userInfo.user_sex = finalSex;
                    }
                    userInfo.user_age = age;
                    userInfo.user_height = height;
                    userInfo.user_bodyWeight = bodyWeight;
                    userInfo.user_birthDate = birthDate;
                    userInfo.user_address = address;
                    // The reply may carry the updated profile; its values win.
                    Object rspdata = result.get("rspdata");
                    if (rspdata instanceof JSONObject) {
                        applyUserInfo((JSONObject) rspdata);
                    }
                    userInfo.saveUserInfo();
                    Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    close();
                } else {
                    Toast.makeText(UserInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static boolean isNumberBetween(String text, double min, double max) {
        try {
            double value = Double.parseDouble(text);
            return value >= min && value <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /*--------------------头像start------------------------*/
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "未找到可用的相册", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadAvatar(data.getData());
        }
    }

    /**
     * Copies the picked picture into a JPEG file (scaled down when large) on a worker thread,
     * uploads it as the avatar and shows the new picture.
     */
    private void uploadAvatar(final Uri uri) {
        final KProgressHUD hud = UtilsManager.showHud(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = prepareAvatarFile(uri);
                if (file == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            Toast.makeText(UserInfoActivity.this, "读取图片失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // UploadFile answers on the OkHttp thread, so the answer is handled on the UI
                // thread.
                APIManager.UploadFile(APIConst.mainUrl + APIConst.avatar_action, file, new HashMap<String, String>(), new APIManager.RequestCallBack() {
                    @Override
                    public void onCompelte(final JSONObject result, final String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hud.dismiss();
                                onAvatarUploaded(result, error);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void onAvatarUploaded(JSONObject result, String error) {
        if (result == null) {
            Log.e("出错了：", error);
            Toast.makeText(UserInfoActivity.this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.getString("code").equals("200")) {
            JSONObject rspdata = result.getJSONObject("rspdata");
            if (rspdata != null && !TextUtils.isEmpty(rspdata.getString("avatarName"))) {
                UserInfo.sharedUserInfo().user_avatarName = rspdata.getString("avatarName");
                UserInfo.sharedUserInfo().saveUserInfo();
                if (!isDestroy) {
                    ImageLoader.getInstance().displayImage(UserInfo.sharedUserInfo().user_avatarName, iv_user_avatar, UtilsManager.getImageOption());
                }
            }
            Toast.makeText(UserInfoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(UserInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The picture as a JPEG file in the cache, at most AVATAR_MAX_SIDE px on its longer side.
     * A picture that cannot be decoded is copied as it is. Returns null when it cannot be read.
     */
    private File prepareAvatarFile(Uri uri) {
        File file = new File(getCacheDir(), "avatar_upload.jpg");
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream boundsStream = getContentResolver().openInputStream(uri);
            if (boundsStream == null) {
                return null;
            }
            BitmapFactory.decodeStream(boundsStream, null, bounds);
            boundsStream.close();

            int sampleSize = 1;
            int longerSide = Math.max(bounds.outWidth, bounds.outHeight);
            while (longerSide / sampleSize > AVATAR_MAX_SIDE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream bitmapStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = bitmapStream == null ? null : BitmapFactory.decodeStream(bitmapStream, null, options);
            if (bitmapStream != null) {
                bitmapStream.close();
            }

            if (bitmap != null) {
                OutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } finally {
                    out.close();
                    bitmap.recycle();
                }
                return file;
            }

            // Not decodable here: the original bytes go up unchanged.
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return file;
        } catch (IOException | SecurityException e) {
            Log.e("出错了：", "读取图片失败 " + e.getMessage());
            return null;
        }
    }
    /*--------------------头像end------------------------*/

    private static String textOf(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }
}
