/*
 * Builds the account screen: a set of rows that each open another screen or start a request, plus
 * an account label and avatar. initView finds every row and hands its clicks to onClick, which
 * sends a signed-out user to LoginActivity for every row except about, user license and privacy
 * policy. Each time the screen returns, onResume reads the shared UserInfo singleton. When signed
 * in, it draws the cached phone and avatar at once, then calls getUserInfo. That callback writes
 * fresh server values back into UserInfo, saves them and redraws the same two views.
 */
package com.fenmebex.kyy.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.mine.AboutActivity;
import com.fenmebex.kyy.activity.mine.FamilyMembersActivity;
import com.fenmebex.kyy.activity.mine.LoginActivity;
import com.fenmebex.kyy.activity.mine.MyOrderActivity;
import com.fenmebex.kyy.activity.mine.MyProductActivity;
import com.fenmebex.kyy.activity.mine.MyQrCodeActivity;
import com.fenmebex.kyy.activity.mine.NewsManageActivity;
import com.fenmebex.kyy.activity.mine.PrivatePolicyActivity;
import com.fenmebex.kyy.activity.mine.SettingActivity;
import com.fenmebex.kyy.activity.mine.ShopCartActivity;
import com.fenmebex.kyy.activity.mine.UserInfoActivity;
import com.fenmebex.kyy.activity.mine.UserLicenseActivity;
import com.fenmebex.kyy.appConfig.APIConst;
import com.fenmebex.kyy.appConfig.APIManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.appConfig.UtilsManager;

import java.util.HashMap;

/**
 * The fragment is its own click listener, so one onClick switch on the view id serves every row; a
 * clicked view whose id has no case does nothing.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{
    private RelativeLayout rl_user_detail_info;
    private RelativeLayout rl_user_family;
    private RelativeLayout rl_user_device;
    private RelativeLayout rl_user_shop_cart;
    private RelativeLayout rl_user_order;
    private RelativeLayout rl_about;
    private RelativeLayout rl_news_manage;
    private RelativeLayout rl_synchronized_data;
    private RelativeLayout rl_setting;
    private RelativeLayout rl_user_license;
    private RelativeLayout rl_private_policy;
    private ImageView user_info_image;
    private ImageView iv_qrcode;
    private TextView tv_account;

    /**
     * Shared by both avatar loads: the null placeholders show nothing while loading, on failure or
     * for an empty URI, and memory and disk caching let each onResume reuse an avatar already
     * fetched.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(null)
            .showImageOnFail(null)
            .showImageForEmptyUri(null)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view) {

        rl_user_detail_info = view.findViewById(R.id.rl_user_detail_info);
        rl_user_detail_info.setOnClickListener(this);

        rl_user_family = view.findViewById(R.id.rl_user_family);
        rl_user_family.setOnClickListener(this);

        rl_user_device = view.findViewById(R.id.rl_user_device);
        rl_user_device.setOnClickListener(this);

        rl_user_shop_cart = view.findViewById(R.id.rl_user_shop_cart);
        rl_user_shop_cart.setOnClickListener(this);

        rl_user_order = view.findViewById(R.id.rl_user_order);
        rl_user_order.setOnClickListener(this);

        rl_news_manage = view.findViewById(R.id.rl_news_manage);
        rl_news_manage.setOnClickListener(this);

        rl_synchronized_data = view.findViewById(R.id.rl_synchronized_data);
        rl_synchronized_data.setOnClickListener(this);

        rl_setting = view.findViewById(R.id.rl_setting);
        rl_setting.setOnClickListener(this);

        iv_qrcode = view.findViewById(R.id.iv_qrcode);
        iv_qrcode.setOnClickListener(this);

        rl_about = view.findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);

        rl_user_license = view.findViewById(R.id.rl_user_license);
        rl_user_license.setOnClickListener(this);

        // The field name differs from the id, but the id looked up is rl_privacy_policy, the same
        // one the onClick case tests.
        rl_private_policy = view.findViewById(R.id.rl_privacy_policy);
        rl_private_policy.setOnClickListener(this);



        // The label and avatar get no listener; they must be found here because onResume and
        // getUserInfo write to them on every return.
        tv_account = view.findViewById(R.id.tv_account);

        user_info_image = view.findViewById(R.id.user_info_image);
    }


    @Override
    public void onResume() {

        super.onResume();
        if(!UserInfo.sharedUserInfo().isLogin()){
            tv_account.setText("未登录");
            // The bundled default image replaces any avatar left from an earlier signed-in
            // session.
            user_info_image.setImageDrawable(getResources().getDrawable(R.drawable.userdefault));
        }else {

            // Cached values fill the screen while getUserInfo's request is in flight; its callback
            // overwrites both views with the server's values.
            tv_account.setText(UserInfo.sharedUserInfo().user_telphone);
            ImageLoader.getInstance().displayImage(UserInfo.sharedUserInfo().user_avatarName, user_info_image, options);

            // One profile request, with its own progress HUD, is made on each resume while signed
            // in.
            getUserInfo();
        }
    }

    @Override
    public void onClick(View view) {

        // Nine of the twelve cases first check the login state and open LoginActivity instead when
        // signed out; about, privacy policy and user license open directly.
        switch (view.getId()){
            case R.id.rl_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.rl_news_manage:
                if(!UserInfo.sharedUserInfo().isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), NewsManageActivity.class));
                }

                break;
            case R.id.rl_privacy_policy:
                startActivity(new Intent(getActivity(), PrivatePolicyActivity.class));
                break;
            case R.id.rl_setting:
                if(!UserInfo.sharedUserInfo().isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
                break;
            case R.id.rl_synchronized_data:
                if(!UserInfo.sharedUserInfo().isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    // Sync runs in place through UserInfo, with true as its argument; no screen is
                    // opened.
                    UserInfo.sharedUserInfo().synchronousData(true);
                }

                break;
            case R.id.rl_user_detail_info:
                if(!UserInfo.sharedUserInfo().isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                }
                break;
            case R.id.rl_user_device:
                if(!UserInfo.sharedUserInfo().isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), MyProductActivity.class));
                }
                break;
            case R.id.rl_user_family:
                if(!UserInfo.sharedUserInfo().isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), FamilyMembersActivity.class));
                }
                break;
            case R.id.rl_user_license:
                startActivity(new Intent(getActivity(), UserLicenseActivity.class));
                break;
            case R.id.rl_user_order:
                if(!UserInfo.sharedUserInfo().isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), MyOrderActivity.class));
                }
                break;
            case R.id.rl_user_shop_cart:
                if(!UserInfo.sharedUserInfo().isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), ShopCartActivity.class));
                }
                break;
            case R.id.iv_qrcode:
                if(!UserInfo.sharedUserInfo().isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    // The QR code is fetched first; its screen is opened only from the response in
                    // getQrCode.
                    getQrCode();

                }
                break;
        }
    }

    /**
     * Sends an empty parameter map and shows a HUD until the callback. On code "200", the rspdata
     * object is turned into a JSON string and passed to MyQrCodeActivity under the extra
     * "qrcodeStr", so that screen must parse the string back. Any other code only closes the HUD.
     * A null result shows msg in a toast.
     */
    public void getQrCode(){

        final KProgressHUD hud = UtilsManager.showHud(getActivity());
        HashMap<String, String> map = new HashMap<>();
        APIManager.get(APIConst.user_qrcode_action, map, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject results, String msg) {
                // Nothing is opened or shown once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                hud.dismiss();
                if (results != null) {
                    if (results.getString("code").equals("200")) {
                        JSONObject data = results.getJSONObject("rspdata");
                        Log.i("data：",data.toString());
                        Intent intent = new Intent(getActivity(),MyQrCodeActivity.class);
                        intent.putExtra("qrcodeStr",data.toString());
                        startActivity(intent);

                    }
                } else {
                    Log.e("出错了：", msg);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the profile and copies sixteen fields from rspdata into the UserInfo singleton, each
     * read by the server's key name. A non-"200" code leaves UserInfo and the views untouched, and
     * a null result shows msg in a toast.
     */
    public void getUserInfo(){
        final KProgressHUD hud = UtilsManager.showHud(getActivity());
        HashMap<String, String> map = new HashMap<>();
        APIManager.get(APIConst.user_info_get_action, map, new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject results, String msg) {
                // Nothing is shown once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                hud.dismiss();
                if (results != null) {
                    if (results.getString("code").equals("200")) {
                        JSONObject data = results.getJSONObject("rspdata");
                        Log.e("user_info",data.toString());

                        UserInfo.sharedUserInfo().user_telphone = data.getString("telphone");
                        UserInfo.sharedUserInfo().user_roleName = data.getString("roleName");
                        UserInfo.sharedUserInfo().user_nickName = data.getString("nickName");
                        UserInfo.sharedUserInfo().user_age = data.getString("age");
                        UserInfo.sharedUserInfo().user_sex = data.getString("sex");
                        UserInfo.sharedUserInfo().user_email = data.getString("email");
                        UserInfo.sharedUserInfo().user_address = data.getString("address");
                        UserInfo.sharedUserInfo().user_height = data.getString("height");
                        UserInfo.sharedUserInfo().user_bodyWeight = data.getString("bodyWeight");
                        UserInfo.sharedUserInfo().user_avatarName = data.getString("avatarName");
                        UserInfo.sharedUserInfo().user_deviceType = data.getString("deviceType");
                        UserInfo.sharedUserInfo().user_deviceToken = data.getString("deviceToken");
                        UserInfo.sharedUserInfo().user_ssoToken = data.getString("ssoToken");
                        UserInfo.sharedUserInfo().user_birthDate = data.getString("birthDate");
                        UserInfo.sharedUserInfo().user_createTime = data.getString("createTime");
                        UserInfo.sharedUserInfo().user_userId = data.getString("userId");

                        // Saving comes after all sixteen assignments, so the stored profile is the
                        // complete new set rather than a mix of old and new fields.
                        UserInfo.sharedUserInfo().saveUserInfo();

                        // The views are redrawn from UserInfo rather than from data, so they show
                        // exactly what was just saved.
                        tv_account.setText(UserInfo.sharedUserInfo().user_telphone);
                        ImageLoader.getInstance().displayImage(UserInfo.sharedUserInfo().user_avatarName, user_info_image, options);
                    }
                } else {
                    Log.e("出错了：", msg);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
