/*
 * Form for one shipping address, used both to add and to edit. In edit mode onCreate parses the
 * passed JSON into addressData and fills the fields; when adding, addressData stays null. save
 * uses that null test to choose between a POST to ship_post_action and a PUT to ship_put_action,
 * which also carries the record's shipId. Both requests send the same JSON: the four trimmed
 * fields, the default flag and the cached userId. Only a "200" answer closes the screen.
 */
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
 * 新增/编辑收货地址: "operationType" is "add", or "edit" with the address as UserAddressData JSON
 * in "data". 保存 posts a new address or puts the edited one and closes; the list reloads itself.
 */
public class AddUserAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inputs read back by save; all four text fields must be filled.
     */
    private EditText et_address_name;
    private EditText et_address_phone;
    private EditText et_address_prefix;
    private EditText et_address_suffix;
    private CheckBox cb_address_default;
    /**
     * The address being edited; null when adding.
     */
    private UserAddressData addressData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_address);
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        et_address_phone = (EditText) findViewById(R.id.et_address_phone);
        et_address_prefix = (EditText) findViewById(R.id.et_address_prefix);
        et_address_suffix = (EditText) findViewById(R.id.et_address_suffix);
        cb_address_default = (CheckBox) findViewById(R.id.cb_address_default);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_address_default).setOnClickListener(this);
        findViewById(R.id.btn_address_save).setOnClickListener(this);

        // Any operationType other than "edit", or none at all, leaves the form empty in add mode.
        if ("edit".equals(getIntent().getStringExtra("operationType"))) {
            // Fastjson builds UserAddressData from the extra, so a caller asking for "edit" must
            // pass the record's JSON in "data"; the lines below read addressData straight away.
            addressData = JSONObject.parseObject(getIntent().getStringExtra("data"), UserAddressData.class);
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.edit_address_title);
            et_address_name.setText(addressData.getBuyNickname());
            et_address_phone.setText(addressData.getBuyTel());
            et_address_prefix.setText(addressData.getAddrPrefix());
            et_address_suffix.setText(addressData.getAddrSuffix());
            // Only an isDefault of exactly 1 ticks the box; 0 or any other value leaves it clear.
            cb_address_default.setChecked(addressData.getIsDefault() == 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Tapping anywhere on the row flips the box.
            case R.id.rl_address_default:
                cb_address_default.setChecked(!cb_address_default.isChecked());
                break;
            case R.id.btn_address_save:
                save();
                break;
        }
    }

    private void save() {
        String name = et_address_name.getText().toString().trim();
        String phone = et_address_phone.getText().toString().trim();
        String prefix = et_address_prefix.getText().toString().trim();
        String suffix = et_address_suffix.getText().toString().trim();
        // Values are trimmed first, so a field holding only spaces counts as empty and stops the
        // save with a toast.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(prefix) || TextUtils.isEmpty(suffix)) {
            Toast.makeText(this, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("buyNickname", name);
        param.put("buyTel", phone);
        param.put("addrPrefix", prefix);
        param.put("addrSuffix", suffix);
        // The flag goes as the text "1" or "0", matching the isDefault of 1 that edit mode reads.
        param.put("isDefault", cb_address_default.isChecked() ? "1" : "0");
        param.put("userId", UserInfo.sharedUserInfo().user_userId);
        // shipId identifies the record to change; it is sent only when editing, so a new address
        // carries none.
        if (addressData != null) {
            param.put("shipId", addressData.getShipId());
        }
        String json = new Gson().toJson(param);

        // One callback serves both requests. It dismisses the HUD and, on code "200", finishes;
        // any other result keeps the form open with its input for another try.
        final KProgressHUD hud = UtilsManager.showHud(this);
        APIManager.RequestCallBack callBack = new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject result, String msg) {
                hud.dismiss();
                if (result == null) {
                    Log.e("出错了：", msg);
                    Toast.makeText(AddUserAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else if (result.getString("code").equals("200")) {
                    Toast.makeText(AddUserAddressActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddUserAddressActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The JSON is the same either way; only the endpoint and the HTTP method differ.
        if (addressData == null) {
            APIManager.sendJsonRequest(APIConst.ship_post_action, json, "post", callBack);
        } else {
            APIManager.sendJsonRequest(APIConst.ship_put_action, json, "put", callBack);
        }
    }
}
