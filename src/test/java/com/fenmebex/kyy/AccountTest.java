/*
 * Drives the account screens through Robolectric: login by password, SMS code and WeChat,
 * registration, password reset and change, email, WeChat and phone binding, profile editing,
 * logout, stale tokens and the QR code. Each check looks both at the toast shown and at what the
 * server reports afterwards. Accounts and bindings that a test only needs as a precondition are
 * made directly with call(...), using fresh numbers from newPhone, and verification codes are read
 * back through server.lastCode. Screens are walked by building each next activity from the intent
 * the previous one started. Before a second code request, a test advances the main looper 60
 * simulated seconds, because the code button stays disabled during its countdown.
 */
package com.fenmebex.kyy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmebex.kyy.activity.MainActivity;
import com.fenmebex.kyy.activity.mine.AccountSecurityActivity;
import com.fenmebex.kyy.activity.mine.ChangePasswordActivity;
import com.fenmebex.kyy.activity.mine.EmailBindActivity;
import com.fenmebex.kyy.activity.mine.ForgetPasswordByAccountActivity;
import com.fenmebex.kyy.activity.mine.ForgetPasswordByEmailActivity;
import com.fenmebex.kyy.activity.mine.LoginActivity;
import com.fenmebex.kyy.activity.mine.MyQrCodeActivity;
import com.fenmebex.kyy.activity.mine.PhoneBindActivity;
import com.fenmebex.kyy.activity.mine.RegisterActivity;
import com.fenmebex.kyy.activity.mine.SettingActivity;
import com.fenmebex.kyy.activity.mine.UserInfoActivity;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, from the Mine tab and Setting, against the server replacement. */
public class AccountTest extends ServerTestCase {

    /**
     * Mixed into generated numbers so that two calls in the same microsecond still differ;
     * emailIsBoundFromAccountSecurity also reuses it as an email suffix.
     */
    private static int serial;

    @After
    public void noWeChat() {
        // A test that needs a WeChat identity sets this property itself.
        // weChatIsBoundFromAccountSecurityAndThenLogsIn relies on it being absent at first, when
        // it expects 微信授权失败.
        System.clearProperty("sharesdk.wechat.openid");
    }

    private static String newPhone() {
        // Yields "137" plus eight digits taken from microseconds plus serial, modulo 10^8 and
        // zero-padded. For example, nanoTime 5,000,123,456,789 gives 5,000,123,456; adding serial
        // 1 and reducing modulo 10^8 gives 123,457, so the number is 13700123457.
        return "137" + String.format("%08d", (System.nanoTime() / 1000 + ++serial) % 100000000);
    }

    /** An account made on the server by another phone; the app stays logged out. */
    private static String register(String password) {
        String phone = newPhone();
        // Has the server issue an SMS code for the number, which the next lines read back.
        call("POST", "telcode?telphone=" + phone, null, new JSONObject());
        JSONObject body = new JSONObject();
        body.put("telphone", phone);
        body.put("password", password);
        body.put("code", server.lastCode(phone));
        // Stops the test here if the server refused the registration, instead of failing later
        // against a missing account.
        assertEquals("200", call("POST", "register", null, body).getString("code"));
        return phone;
    }

    private static JSONObject login(String phone, String password) {
        JSONObject body = new JSONObject();
        body.put("telphone", phone);
        body.put("password", password);
        return call("POST", "login", null, body);
    }

    /**
     * Builds a fresh MainActivity and switches it to the Mine tab. The splash preference is
     * committed synchronously so it is already written when the activity is set up.
     */
    private static MainActivity mineTab() {
        context().getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putBoolean("splash", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_main_menu_mine);
        return main;
    }

    /** The next screen the given one starts (permission requests are skipped). */
    private static Intent started(Activity from) {
        Intent intent = waitForStarted(from);
        // Intents without a component, such as permission requests, are passed over by waiting
        // again for the next started intent.
        return intent.getComponent() == null ? started(from) : intent;
    }

    /** The screen the given one starts next, created as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        // Fails if the previous screen opened anything other than the expected screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as when the system launches
        // it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Searches depth-first and clicks every TextView whose text matches exactly; with no match,
     * nothing is clicked.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Taps a code button, waits for the code to be sent, and returns it as printed by the server. */
    private static String requestCode(Activity activity, int button, String target) {
        // The previous code is remembered so that a stale code cannot pass as the new one.
        String old = server.lastCode(target);
        // The button must not be counting down; this is why tests wait out 60 seconds before
        // asking again.
        assertTrue(activity.findViewById(button).isEnabled());
        click(activity, button);
        // The button turning disabled shows that the app has accepted the tap and started its
        // countdown.
        waitFor(() -> !activity.findViewById(button).isEnabled());
        String code = server.lastCode(target);
        assertNotNull(code);
        assertFalse(code.equals(old));
        return code;
    }

    private static void toastAfter(Activity activity, int button, String toast) {
        // Clears earlier toasts so that waitForToast can only match one caused by this tap.
        ShadowToast.reset();
        click(activity, button);
        waitForToast(toast);
    }

    /**
     * Setting leads to LoginActivity when logged out and to SettingActivity when logged in, so
     * this helper and setting() depend on the login state prepared before them.
     */
    private static LoginActivity loginFromSetting() {
        MainActivity main = mineTab();
        click(main, R.id.rl_setting);
        return next(main, LoginActivity.class);
    }

    private static SettingActivity setting() {
        MainActivity main = mineTab();
        click(main, R.id.rl_setting);
        return next(main, SettingActivity.class);
    }

    @Test
    public void passwordLoginFromTheMineTab() {
        String phone = register("secret1");
        LoginActivity login = loginFromSetting();
        type(login, R.id.et_login_account, phone);
        type(login, R.id.et_pass_login_password, "");
        toastAfter(login, R.id.btn_login, "请输入密码");
        type(login, R.id.et_pass_login_password, "secret2");
        // A wrong password must leave the app logged out.
        toastAfter(login, R.id.btn_login, "账号或密码错误");
        assertFalse(UserInfo.sharedUserInfo().isLogin());

        type(login, R.id.et_pass_login_password, "secret1");
        toastAfter(login, R.id.btn_login, "登录成功");
        assertTrue(login.isFinishing());
        UserInfo user = UserInfo.sharedUserInfo();
        assertEquals(phone, user.user_telphone);
        // The stored userId must match the one the server returns for the same credentials, and
        // the next line checks that the stored jwt is accepted.
        assertEquals(login(phone, "secret1").getJSONObject("rspdata").getString("userId"), user.user_userId);
        assertEquals("200", call("GET", "user", user.user_jwt, null).getString("code"));
    }

    @Test
    public void theSeededAccountLogsInWithThePrefilledForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No typing happens: the form is prefilled with the seeded account 13000000000.
        toastAfter(login, R.id.btn_login, "登录成功");
        assertEquals("13000000000", UserInfo.sharedUserInfo().user_telphone);
    }

    @Test
    public void smsCodeLoginAndTheSixtySecondCountdown() {
        String phone = register("secret1");
        LoginActivity login = loginFromSetting();
        click(login, R.id.rl_code_login);
        toastAfter(login, R.id.tv_code_get_code_btn, "请输入手机号码");
        type(login, R.id.et_code_account, phone);
        String code = requestCode(login, R.id.tv_code_get_code_btn, phone);
        assertEquals("获取中…", text(login, R.id.tv_code_get_code_btn));
        // idleFor moves the main looper's clock. After 1 second the label reads 59s, and after 60
        // seconds in all it reads 验证码 again and the button is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", text(login, R.id.tv_code_get_code_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("验证码", text(login, R.id.tv_code_get_code_btn));
        assertTrue(login.findViewById(R.id.tv_code_get_code_btn).isEnabled());

        // Chooses a code that is certain to be wrong: 111111 when the real code happens to be
        // 000000, otherwise 000000.
        type(login, R.id.et_code_password, code.equals("000000") ? "111111" : "000000");
        toastAfter(login, R.id.btn_login, "验证码错误");
        type(login, R.id.et_code_password, code);
        toastAfter(login, R.id.btn_login, "登录成功");
        assertEquals(phone, UserInfo.sharedUserInfo().user_telphone);
        // A code serves once.
        type(login, R.id.et_code_password, code);
        toastAfter(login, R.id.btn_login, "验证码已失效，请重新获取");
    }

    @Test
    public void unknownWeChatRegistersWithItsOpenidAndThenLogsIn() {
        // Derived from newPhone so that the server has never seen this openid.
        String openid = "wx-" + newPhone();
        System.setProperty("sharesdk.wechat.openid", openid);
        LoginActivity login = loginFromSetting();
        // An unknown openid produces this toast and a RegisterActivity for the new account.
        toastAfter(login, R.id.iv_login_weixin_image, "该微信尚未绑定账号，请先注册");
        RegisterActivity register = next(login, RegisterActivity.class);

        String phone = newPhone();
        type(register, R.id.et_register_phone, phone);
        type(register, R.id.et_register_verify, requestCode(register, R.id.btn_verify_get, phone));
        type(register, R.id.et_register_password, "secret1");
        toastAfter(register, R.id.btn_register, "登录成功");
        UserInfoActivity profile = next(register, UserInfoActivity.class);
        // The profile screen loads asynchronously, so the test waits until a userId is stored.
        waitFor(() -> !UserInfo.sharedUserInfo().user_userId.isEmpty());
        assertEquals(phone, text(profile, R.id.tv_user_phone));
        // WeChat shows as bound on a new security screen, so registration attached the openid to
        // the account.
        assertEquals("已绑定", text(Robolectric.buildActivity(AccountSecurityActivity.class).setup().get(), R.id.tv_security_wechat));
        click(profile, R.id.r_title_1);
        // One tap on the profile screen's title button closes the login, register and profile
        // screens together.
        assertTrue(login.isFinishing() && register.isFinishing() && profile.isFinishing());

        // Logs out locally only; the second WeChat tap must then find the now-bound account and
        // log straight in.
        UserInfo.sharedUserInfo().clearUserSession();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        toastAfter(login, R.id.iv_login_weixin_image, "登录成功");
        assertEquals(phone, UserInfo.sharedUserInfo().user_telphone);
        assertEquals(openid, UserInfo.sharedUserInfo().user_channelLogin);
    }

    @Test
    public void registerFromLoginOpensTheProfileToComplete() {
        LoginActivity login = loginFromSetting();
        click(login, R.id.tv_pass_login_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        String phone = newPhone();
        type(register, R.id.et_register_phone, phone);
        type(register, R.id.et_register_password, "secret1");
        // Registration is refused before any code has been requested.
        toastAfter(register, R.id.btn_register, "请输入短信验证码");
        type(register, R.id.et_register_verify, requestCode(register, R.id.btn_verify_get, phone));
        toastAfter(register, R.id.btn_register, "登录成功");
        Intent intent = started(register);
        // The profile screen opened after registration carries signForCome=register.
        assertEquals("register", intent.getStringExtra("signForCome"));
        assertTrue(UserInfo.sharedUserInfo().isLogin());

        // Once the countdown has run out, registering the same number again is refused even though
        // the app is logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        type(register, R.id.et_register_verify, requestCode(register, R.id.btn_verify_get, phone));
        toastAfter(register, R.id.btn_register, "该手机号已注册");
    }

    @Test
    public void forgottenPasswordIsResetBySms() {
        String phone = register("secret1");
        LoginActivity login = loginFromSetting();
        click(login, R.id.tv_pass_login_forget_pass);
        // The forget link opens a dialog with two options, and clickText picks one by its label.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "短信验证登录");
        ForgetPasswordByAccountActivity forget = next(login, ForgetPasswordByAccountActivity.class);
        type(forget, R.id.et_password_forget_phone, phone);
        type(forget, R.id.et_password_forget_verify, requestCode(forget, R.id.btn_verify_get, phone));
        type(forget, R.id.et_password_forget_password, "newpass1");
        type(forget, R.id.et_password_forget_confirm, "newpass2");
        // Mismatched passwords are caught with a toast.
        toastAfter(forget, R.id.btn_forget_update, "两次输入的密码不一致");
        type(forget, R.id.et_password_forget_confirm, "newpass1");
        toastAfter(forget, R.id.btn_forget_update, "操作成功");
        assertTrue(forget.isFinishing());
        // The new password works and the old one is now rejected.
        assertEquals("200", login(phone, "newpass1").getString("code"));
        assertEquals("账号或密码错误", login(phone, "secret1").getString("msg"));
    }

    @Test
    public void forgottenPasswordIsResetByEmail() {
        String phone = register("secret1");
        // Binds an email to the account through the API, so the email reset has an account to
        // find.
        String jwt = login(phone, "secret1").getString("jwt");
        String email = phone + "@example.com";
        call("POST", "email?email=" + email, null, new JSONObject());
        JSONObject bind = new JSONObject();
        bind.put("newEmail", email);
        bind.put("code", server.lastCode(email));
        assertEquals("200", call("PUT", "update-bind", jwt, bind).getString("code"));

        LoginActivity login = loginFromSetting();
        click(login, R.id.tv_pass_login_forget_pass);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "邮箱找回密码");
        ForgetPasswordByEmailActivity forget = next(login, ForgetPasswordByEmailActivity.class);
        type(forget, R.id.et_password_forget_email, email);
        toastAfter(forget, R.id.btn_forget_update, "请输入邮箱验证码");
        type(forget, R.id.et_password_forget_verify, requestCode(forget, R.id.btn_verify_get, email));
        type(forget, R.id.et_password_forget_password, "newpass1");
        type(forget, R.id.et_password_forget_confirm, "newpass1");
        toastAfter(forget, R.id.btn_forget_update, "操作成功");
        assertEquals("200", login(phone, "newpass1").getString("code"));
    }

    @Test
    public void passwordIsChangedFromAccountSecurityWithACodeToTheOwnPhone() {
        String phone = logInNewUser();
        SettingActivity setting = setting();
        click(setting, R.id.rl_account_security);
        AccountSecurityActivity security = next(setting, AccountSecurityActivity.class);
        click(security, R.id.rl_change_password);
        ChangePasswordActivity change = next(security, ChangePasswordActivity.class);

        // A code sent to a different registered number must not authorize the change.
        String other = register("secret1");
        type(change, R.id.et_password_forget_phone, other);
        type(change, R.id.et_password_forget_verify, requestCode(change, R.id.btn_verify_get, other));
        type(change, R.id.et_password_forget_password, "newpass1");
        type(change, R.id.et_password_forget_confirm, "newpass1");
        toastAfter(change, R.id.btn_forget_update, "验证码已失效，请重新获取");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        type(change, R.id.et_password_forget_phone, phone);
        type(change, R.id.et_password_forget_verify, requestCode(change, R.id.btn_verify_get, phone));
        toastAfter(change, R.id.btn_forget_update, "操作成功");
        assertTrue(change.isFinishing());
        assertEquals("200", login(phone, "newpass1").getString("code"));
        // The other account's password is untouched by the failed attempt.
        assertEquals("200", login(other, "secret1").getString("code"));
    }

    @Test
    public void emailIsBoundFromAccountSecurity() {
        logInNewUser();
        // Binds an email to a second account first, so that binding it from the UI hits the
        // already-bound case.
        String taken = register("secret1");
        JSONObject bind = new JSONObject();
        bind.put("newEmail", taken + "@example.com");
        call("POST", "email?email=" + taken + "@example.com", null, new JSONObject());
        bind.put("code", server.lastCode(taken + "@example.com"));
        call("PUT", "update-bind", login(taken, "secret1").getString("jwt"), bind);

        SettingActivity setting = setting();
        click(setting, R.id.rl_account_security);
        // Kept as a controller so it can be paused and resumed later.
        ActivityController<AccountSecurityActivity> security = Robolectric.buildActivity(AccountSecurityActivity.class,
                started(setting)).setup();
        assertEquals("未绑定", text(security.get(), R.id.tv_security_email));
        click(security.get(), R.id.rl_email_bind);
        EmailBindActivity bindScreen = next(security.get(), EmailBindActivity.class);
        type(bindScreen, R.id.et_password_forget_email, taken + "@example.com");
        type(bindScreen, R.id.et_password_forget_verify, requestCode(bindScreen, R.id.btn_verify_get, taken + "@example.com"));
        toastAfter(bindScreen, R.id.btn_forget_update, "该邮箱已绑定其他账号");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        String email = "me" + serial + "@example.com";
        type(bindScreen, R.id.et_password_forget_email, email);
        type(bindScreen, R.id.et_password_forget_verify, requestCode(bindScreen, R.id.btn_verify_get, email));
        toastAfter(bindScreen, R.id.btn_forget_update, "操作成功");
        assertTrue(bindScreen.isFinishing());
        // The new email must appear after a pause and resume, without building a new screen.
        security.pause().resume();
        assertEquals(email, text(security.get(), R.id.tv_security_email));
        assertEquals(email, call("GET", "user", UserInfo.sharedUserInfo().user_jwt, null).getJSONObject("rspdata").getString("email"));
    }

    @Test
    public void weChatIsBoundFromAccountSecurityAndThenLogsIn() {
        logInNewUser();
        String userId = UserInfo.sharedUserInfo().user_userId;
        SettingActivity setting = setting();
        click(setting, R.id.rl_account_security);
        AccountSecurityActivity security = next(setting, AccountSecurityActivity.class);
        // With no openid property set, WeChat authorization fails.
        toastAfter(security, R.id.rl_wechat_bind, "微信授权失败");

        String openid = "wx-" + newPhone();
        System.setProperty("sharesdk.wechat.openid", openid);
        toastAfter(security, R.id.rl_wechat_bind, "绑定成功");
        assertEquals("已绑定", text(security, R.id.tv_security_wechat));
        JSONObject body = new JSONObject();
        body.put("channelLogin", openid);
        // Logging in with the openid alone returns this user's id, so the server has the binding.
        assertEquals(userId, call("POST", "login", null, body).getJSONObject("rspdata").getString("userId"));
    }

    @Test
    public void boundPhoneIsChangedFromSetting() {
        String phone = logInNewUser();
        SettingActivity setting = setting();
        click(setting, R.id.rl_phone_bind);
        PhoneBindActivity bind = next(setting, PhoneBindActivity.class);
        // The number is masked as its first 3 digits, six asterisks and its last 4; for example,
        // 13712345678 shows as 137******5678.
        assertEquals(phone.substring(0, 3) + "******" + phone.substring(7), text(bind, R.id.tv_phone_number));
        click(bind, R.id.btn_show_view);
        assertTrue(bind.findViewById(R.id.rl_change_phone_view).isShown());

        String taken = register("secret1");
        type(bind, R.id.et_new_phone_number, taken);
        toastAfter(bind, R.id.btn_submit, "请输入短信验证码");
        type(bind, R.id.et_password_forget_verify, requestCode(bind, R.id.btn_verify_get, taken));
        // A number registered to another account is refused even with a valid code.
        toastAfter(bind, R.id.btn_submit, "该手机号已被其他账号使用");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        String fresh = newPhone();
        type(bind, R.id.et_new_phone_number, fresh);
        type(bind, R.id.et_password_forget_verify, requestCode(bind, R.id.btn_verify_get, fresh));
        toastAfter(bind, R.id.btn_submit, "操作成功");
        assertEquals(fresh.substring(0, 3) + "******" + fresh.substring(7), text(bind, R.id.tv_phone_number));
        assertEquals(fresh, UserInfo.sharedUserInfo().user_telphone);
        // The password now works with the new number, and the old number no longer logs in.
        assertEquals("200", login(fresh, "secret1").getString("code"));
        assertEquals("账号或密码错误", login(phone, "secret1").getString("msg"));
    }

    @Test
    public void mineHeaderShowsTheAccountAndRefreshesTheProfile() {
        MainActivity main = mineTab();
        assertEquals("未登录", text(main, R.id.tv_account));
        String phone = logInNewUser();
        JSONObject profile = new JSONObject();
        profile.put("nickName", "小明");
        // The nickname is changed on the server without the app knowing; a newly built
        // MainActivity must pick it up.
        call("PUT", "user", UserInfo.sharedUserInfo().user_jwt, profile);

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        click(again.get(), R.id.rb_main_menu_mine);
        assertEquals(phone, text(again.get(), R.id.tv_account));
        waitFor(() -> "小明".equals(UserInfo.sharedUserInfo().user_nickName));
        // The avatar is stored as an absolute URL under the server's files/ path.
        assertTrue(UserInfo.sharedUserInfo().user_avatarName.startsWith(server.baseUrl() + "files/"));
    }

    @Test
    public void profileAndAvatarAreEditedFromTheMineTab() throws Exception {
        logInNewUser();
        MainActivity main = mineTab();
        click(main, R.id.rl_user_detail_info);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        type(info, R.id.et_user_nickname, "");
        toastAfter(info, R.id.btn_user_info_save, "请输入昵称");

        // Registers a fake gallery that resolves image ACTION_PICK, so tapping the avatar has an
        // app to start.
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(pick, gallery);
        byte[] png = getClass().getResourceAsStream("/stubs/server/avatar.png").readAllBytes();
        Uri picked = Uri.parse("content://gallery/1");
        ShadowContentResolver resolver = shadowOf(context().getContentResolver());
        resolver.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        // the tab's and this screen's profile loads are answered before a picture is picked
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        click(info, R.id.rl_user_avatar);
        Intent asked = shadowOf(info).getNextStartedActivityForResult().intent;
        // Returns the picked URI to the profile screen as the gallery's result.
        shadowOf(info).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        waitForToast("头像上传成功");
        String avatar = UserInfo.sharedUserInfo().user_avatarName;
        JSONObject user = call("GET", "user", UserInfo.sharedUserInfo().user_jwt, null).getJSONObject("rspdata");
        assertEquals(avatar, user.getString("avatarName"));
        // The stored avatar URL must actually serve content.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute().body().bytes();
        assertTrue(served.length > 0);

        type(info, R.id.et_user_nickname, "小红");
        click(info, R.id.rb_user_sex_female);
        type(info, R.id.et_user_age, "200");
        // An age of 200 is rejected before anything is sent.
        toastAfter(info, R.id.btn_user_info_save, "请输入正确的年龄");
        type(info, R.id.et_user_age, "30");
        type(info, R.id.et_user_height, "165");
        toastAfter(info, R.id.btn_user_info_save, "保存成功");
        assertTrue(info.isFinishing());
        user = call("GET", "user", UserInfo.sharedUserInfo().user_jwt, null).getJSONObject("rspdata");
        assertEquals("小红", user.getString("nickName"));
        // Choosing the female button stores sex "0" on the server.
        assertEquals("0", user.getString("sex"));
        assertEquals("30", user.getString("age"));
        assertEquals("165", user.getString("height"));
        assertEquals("小红", UserInfo.sharedUserInfo().user_nickName);
    }

    @Test
    public void logoutFromSettingGoesBackToTheDataTab() {
        logInNewUser();
        SettingActivity setting = setting();
        click(setting, R.id.rl_logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the logout dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("注销成功");
        assertFalse(UserInfo.sharedUserInfo().isLogin());
        assertTrue(setting.isFinishing());
        MainActivity main = (MainActivity) com.fenmebex.kyy.appConfig.AppManager.getAppManager().currentActivity();
        // After logout the app is back on MainActivity at tab 0, 数据.
        assertEquals(0, main.getIndex());
    }

    @Test
    public void anUnknownTokenLogsOutAndOpensLogin() {
        logInNewUser();
        // Replaces the jwt with one the server does not know and saves it, so the Mine tab's
        // profile load is refused.
        UserInfo.sharedUserInfo().user_jwt = "stale";
        UserInfo.sharedUserInfo().saveUserInfo();
        MainActivity main = mineTab();
        // The refusal makes the app clear the session and start LoginActivity.
        Intent intent = started(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(UserInfo.sharedUserInfo().isLogin());
        assertEquals("", UserInfo.sharedUserInfo().user_telphone);
    }

    @Test
    public void myQrCodeCarriesTheUserIdForFamilyAdd() {
        logInNewUser();
        MainActivity main = mineTab();
        // A filled createTime shows that the profile load has finished before the QR screen opens.
        waitFor(() -> !UserInfo.sharedUserInfo().user_createTime.isEmpty());
        click(main, R.id.iv_qrcode);
        MyQrCodeActivity qr = next(main, MyQrCodeActivity.class);
        // The QR text is JSON whose "qrcode" field is the userId, along with a nickname and an
        // http avatar URL.
        JSONObject data = JSON.parseObject(qr.qrcodeStr);
        assertEquals(UserInfo.sharedUserInfo().user_userId, data.getString("qrcode"));
        assertNotNull(data.getString("nickname"));
        assertTrue(data.getString("avatarName").startsWith("http://"));
        // The QR image is drawn asynchronously, so the test waits for it.
        waitFor(() -> ((ImageView) qr.findViewById(R.id.iv_my_qrcode)).getDrawable() != null);
    }
}
