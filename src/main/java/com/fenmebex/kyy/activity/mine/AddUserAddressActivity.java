package com.fenmebex.kyy.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;
import com.fenmebex.kyy.entity.UserAddressData;

import java.util.HashMap;

/**
 * 新增/编辑收货地址. "operationType" is "add" or "edit"; in edit mode "data" holds the address
 * as UserAddressData JSON and the form starts filled with it. Saving posts a new address or puts
 * the edited one, then closes; the address list reloads itself when it returns.
 */
public class AddUserAddressActivity extends BaseActivity implements View.OnClickListener {

    public static final String OPERATION_ADD = "add";
    public static final String OPERATION_EDIT = "edit";

    private EditText et_address_name;
    private EditText et_address_phone;
    private EditText et_address_prefix;
    private EditText et_address_suffix;
    private CheckBox cb_address_default;

    private String operationType = OPERATION_ADD;
    /**
     * The address being edited; null when adding.
     */
    private UserAddressData addressData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_address);

        if (getIntent().hasExtra("operationType")) {
            operationType = getIntent().getStringExtra("operationType");
        }
        if (OPERATION_EDIT.equals(operationType) && getIntent().hasExtra("data")) {
            try {
                addressData = JSONObject.parseObject(getIntent().getStringExtra("data"), UserAddressData.class);
            } catch (RuntimeException e) {
                Log.e("出错了：", "地址数据解析失败 " + e.getMessage());
            }
        }
        // Without a readable address there is nothing to edit, so the screen adds a new one.
        if (addressData == null) {
            operationType = OPERATION_ADD;
        }
        initTitle();
        initView();
    }

    private void initTitle() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(OPERATION_EDIT.equals(operationType)
                ? R.string.edit_address_title : R.string.add_address_title);
    }

    private void initView() {
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        et_address_phone = (EditText) findViewById(R.id.et_address_phone);
        et_address_prefix = (EditText) findViewById(R.id.et_address_prefix);
        et_address_suffix = (EditText) findViewById(R.id.et_address_suffix);
        cb_address_default = (CheckBox) findViewById(R.id.cb_address_default);
        findViewById(R.id.rl_address_default).setOnClickListener(this);
        findViewById(R.id.btn_address_save).setOnClickListener(this);

        if (addressData != null) {
            et_address_name.setText(textOf(addressData.getBuyNickname()));
            et_address_phone.setText(textOf(addressData.getBuyTel()));
            et_address_prefix.setText(textOf(addressData.getAddrPrefix()));
            et_address_suffix.setText(textOf(addressData.getAddrSuffix()));
            cb_address_default.setChecked(addressData.getIsDefault() == 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_address_default:
                cb_address_default.setChecked(!cb_address_default.isChecked());
                break;
            case R.id.btn_address_save:
                save();
                break;
        }
    }

    /**
     * Checks the form, then sends it: POST ship for a new address, PUT ship with the shipId for
     * an edited one. The body has the same fields in both cases, isDefault as "1" or "0".
     */
    private void save() {
        String name = et_address_name.getText().toString().trim();
        String phone = et_address_phone.getText().toString().trim();
        String prefix = et_address_prefix.getText().toString().trim();
        String suffix = et_address_suffix.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!phone.matches("1\\d{10}")) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(prefix)) {
            Toast.makeText(this, "请输入所在地区", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(suffix)) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("buyNickname", name);
        param.put("buyTel", phone);
        param.put("addrPrefix", prefix);
        param.put("addrSuffix", suffix);
        param.put("isDefault", cb_address_default.isChecked() ? "1" : "0");
        param.put("userId", UserInfo.sharedUserInfo().user_userId);

        final boolean isEdit = OPERATION_EDIT.equals(operationType);
        String action;
        String method;
        if (isEdit) {
            param.put("shipId", addressData.getShipId());
            action = APIConst.ship_put_action;
            method = "put";
        } else {
            action = APIConst.ship_post_action;
            method = "post";
        }
        String json = new Gson().toJson(param);

        final KProgressHUD hud = UtilsManager.showHud(this);
        APIManager.sendJsonRequest(action, json, method, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String msg) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", msg);
                    Toast.makeText(AddUserAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.getString("code").equals("200")) {
                    Toast.makeText(AddUserAddressActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(AddUserAddressActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static String textOf(String value) {
        return value == null ? "" : value;
    }
}
