/*
 * Robolectric tests that drive the family-member screens against a running server: accounts,
 * relations and sleep samples are set up through direct `call` requests, then screens are opened
 * and checked through their views, toasts and the server's relation list. The app's session lives
 * in the `UserInfo` singleton, so every related account is made first and `logInNewUser` runs last
 * to pick the viewer. Screens are opened by replaying the intents a previous screen started, found
 * by `started`. The scan test renders the shown QR bitmap into a camera frame and hands it to the
 * shadow camera's preview callback.
 */
package com.fenmebex.kyy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenmebex.kyy.activity.MainActivity;
import com.fenmebex.kyy.activity.mine.FamilyMembersActivity;
import com.fenmebex.kyy.activity.mine.FamilyMembersAddActivity;
import com.fenmebex.kyy.activity.mine.MyQrCodeActivity;
import com.fenmebex.kyy.activity.mine.QrCodeScanActivity;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family members: list with last night's chart, add by scanning a QR code, remove. */
public class FamilyTest extends ServerTestCase {

    /** Registers another account on the server and returns its token; the app stays logged out of it. */
    private static String otherUser() {
        // Reads the token before clearing the session, because clearing would drop it from the
        // singleton.
        logInNewUser();
        String jwt = UserInfo.sharedUserInfo().user_jwt;
        UserInfo.sharedUserInfo().clearUserSession();
        return jwt;
    }

    /**
     * The server identifies the related account by the `qrcode` field of that account's QR
     * payload, not by its token, so two requests are made: a GET with the related token, then a
     * POST with the owner's token.
     */
    private static JSONObject relate(String jwt, String relatedJwt, String name) {
        JSONObject body = new JSONObject();
        body.put("relationName", name);
        body.put("relatedId", qrPayload(relatedJwt).getString("qrcode"));
        return call("POST", "relation", jwt, body);
    }

    private static JSONObject qrPayload(String jwt) {
        return call("GET", "user-qrcode", jwt, null).getJSONObject("rspdata");
    }

    /**
     * Lets tests check the server's relations directly, apart from what the screen shows.
     */
    private static JSONArray relations(String jwt) {
        return call("GET", "relations", jwt, null).getJSONObject("rspdata").getJSONArray("records");
    }

    /** Opens the Mine tab of the main screen, taps a row and returns the screen it starts. */
    static <T extends Activity> ActivityController<T> fromMine(int row, Class<T> screen) {
        // `commit` writes synchronously, so the flag is stored before `MainActivity` is built
        // below.
        context().getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putBoolean("splash", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_main_menu_mine);
        click(main, row);
        // Robolectric only records started intents, so the captured intent is replayed into a new
        // controller; `setup` takes it through create, start and resume.
        return Robolectric.buildActivity(screen, started(main, screen)).setup();
    }

    /** Waits until the screen has started the given one (passing over other intents, as permission requests). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Unmatched intents, including ones with no component, are consumed so a later peek can
        // reach the wanted one; the wait ends only when the next intent targets the screen's
        // class.
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))) {
                shadowOf(activity).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // Consumes and returns the matching intent that the wait left at the head of the queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static RecyclerView list(Activity family) {
        return family.findViewById(R.id.rv_family_members);
    }

    /** Taps an item of the "…" menu of the family screen. */
    private static void menu(Activity family, String item) {
        click(family, R.id.r_img_1);
        // The menu is a dialog, so its items are searched by their text in the dialog's window
        // rather than in the activity; an item that isn't found gives null, and `performClick`
        // then throws `NullPointerException`.
        Dialog popup = ShadowDialog.getLatestDialog();
        find(popup.getWindow().getDecorView(), item).performClick();
        // Runs the main-looper work the click posted before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first over children in index order, returning the first `TextView` whose text matches;
     * `contentEquals` also matches styled `CharSequence` text, and null means no match anywhere.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Uploads one still hour in bed, 23:00–24:00 of yesterday, for the account. */
    private static void sleptLastNight(String jwt) {
        JSONArray samples = new JSONArray();
        String day = LocalDate.now().minusDays(1).toString();
        for (int minute = 0; minute < 60; minute++) {
            JSONObject sample = new JSONObject();
            // For example minute 5 gives "2024-05-01 23:05:00" style timestamps, as
            // `LocalDate.toString` yields yyyy-MM-dd and `%02d` pads the minute.
            sample.put("time", day + String.format(" 23:%02d:00", minute));
            sample.put("ofLeft", "300");
            sample.put("ofRight", "300");
            samples.add(sample);
        }
        // A final sample with both readings at zero, at 00:00 of today, follows the 60 minutes of
        // readings.
        JSONObject up = new JSONObject();
        up.put("time", LocalDate.now() + " 00:00:00");
        up.put("ofLeft", "0");
        up.put("ofRight", "0");
        samples.add(up);
        JSONObject body = new JSONObject();
        body.put("dataOfBean", samples);
        // The server reports success as the string "200" in `code`.
        assertEquals("200", call("POST", "monitor-data", jwt, body).getString("code"));
    }

    @Test
    public void listsMembersWithLastNightsChart() {
        String sleeper = otherUser();
        sleptLastNight(sleeper);
        JSONObject profile = new JSONObject();
        // The row is expected to render sex "1" as 男.
        profile.put("sex", "1");
        profile.put("age", "62");
        call("PUT", "user", sleeper, profile);
        String idle = otherUser();
        // Logged in last, so the app's session is this viewer and not either relative.
        logInNewUser();
        // Related first, so the father is expected in row 0 and the mother in row 1.
        relate(UserInfo.sharedUserInfo().user_jwt, sleeper, "爸爸");
        relate(UserInfo.sharedUserInfo().user_jwt, idle, "妈妈");

        FamilyMembersActivity family = fromMine(R.id.rl_user_family, FamilyMembersActivity.class).get();
        waitFor(() -> list(family).getChildCount() == 2);
        View father = list(family).getChildAt(0);
        assertEquals("爸爸", text(father, R.id.tv_username));
        assertEquals("性别  男       年龄  62", text(father, R.id.tv_user_detail_info));
        BarChart chart = father.findViewById(R.id.nightSleepChart);
        // Data set 1 is the deep-sleep series with one entry per minute of the uploaded hour; at
        // entry 30, mid-hour, the deep bar is 100 and data set 0 is 0.
        BarDataSet deep = (BarDataSet) chart.getData().getDataSets().get(1);
        assertEquals("深睡", deep.getLabel());
        assertEquals(60, deep.getEntries().size());
        assertEquals(100f, deep.getEntries().get(30).getY(), 0f);
        assertEquals(0f, ((BarDataSet) chart.getData().getDataSets().get(0)).getEntries().get(30).getY(), 0f);

        View mother = list(family).getChildAt(1);
        assertEquals("妈妈", text(mother, R.id.tv_username));
        // An account with no samples gets a chart with no data at all, not an empty set.
        assertNull(((BarChart) mother.findViewById(R.id.nightSleepChart)).getData());
    }

    private static String text(View row, int id) {
        // Throws `ClassCastException` if the id is not a `TextView`, and `NullPointerException` if
        // the row lacks it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A camera preview frame (NV21) showing the bitmap in its middle on white. */
    private static byte[] previewFrame(Bitmap qr, Camera.Size size) {
        // NV21 is a full-size luma plane followed by interleaved chroma at half size; for 640×480
        // that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Chroma 128 means no colour, so the frame is plain greyscale: white luma everywhere
        // before the bitmap is drawn.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Centres the bitmap, e.g. a 400-pixel-wide code in a 640-wide frame starts at x = 120;
        // the bitmap must fit inside the frame or the offsets and indexes go out of range.
        int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                int pixel = qr.getPixel(x, y);
                // Converts RGB to luma with the 0.299/0.587/0.114 weights in integer thousandths:
                // black gives 0, white gives 255.
                int luma = ((pixel >> 16 & 0xff) * 299 + (pixel >> 8 & 0xff) * 587 + (pixel & 0xff) * 114) / 1000;
                // Transparent pixels count as white so they read as the quiet background.
                frame[(top + y) * size.width + left + x] = (byte) (Color.alpha(pixel) == 0 ? 255 : luma);
            }
        }
        return frame;
    }

    @Test
    public void addsAMemberByScanningTheirQrCode() {
        String grandma = otherUser();
        // The same payload the app would encode, so its nickname can be checked on the add screen.
        JSONObject payload = qrPayload(grandma);
        MyQrCodeActivity shown = Robolectric.buildActivity(MyQrCodeActivity.class,
                new Intent(context(), MyQrCodeActivity.class).putExtra("qrcodeStr", payload.toString())).setup().get();
        ImageView image = shown.findViewById(R.id.iv_my_qrcode);
        // The image is filled after setup, so the test waits for it before taking the bitmap.
        waitFor(() -> image.getDrawable() != null);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        shown.finish();

        logInNewUser();
        // Camera is allowed up front and a back camera registered at id 0, so the scanner can open
        // it without a permission prompt.
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<FamilyMembersActivity> familyScreen = fromMine(R.id.rl_user_family, FamilyMembersActivity.class);
        FamilyMembersActivity family = familyScreen.get();
        menu(family, "扫一扫");
        Intent scanIntent = started(family, QrCodeScanActivity.class);
        // Puts the family screen into the background as if the scanner covered it; it is resumed
        // later to reload the list.
        familyScreen.pause().stop();
        QrCodeScanActivity scan = Robolectric.buildActivity(QrCodeScanActivity.class, scanIntent).setup().get();

        ZXingView zxing = scan.findViewById(R.id.zxingview);
        Camera camera = ReflectionHelpers.getField(zxing, "mCamera");
        // Advances the clock two seconds so delayed start-up work of the scanner runs before a
        // frame is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The frame is built at the camera's own preview size so its layout matches what the
        // decoder expects.
        shadowOf(camera).invokePreviewCallback(previewFrame(qr, camera.getParameters().getPreviewSize()));
        Intent addIntent = started(scan, FamilyMembersAddActivity.class);

        FamilyMembersAddActivity add = Robolectric.buildActivity(FamilyMembersAddActivity.class, addIntent).setup().get();
        assertEquals(payload.getString("nickname"), text(add, R.id.tv_nickname));
        // Submitting with an empty relationship is refused with a toast before any request.
        click(add, R.id.btn_forget_update);
        assertEquals("请输入关系", ShadowToast.getTextOfLatestToast());
        // Padded with spaces; the list is later expected to show "奶奶" without them.
        type(add, R.id.et_relationship, " 奶奶 ");
        click(add, R.id.btn_forget_update);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        // Both the add screen and the scanner close after success, leaving the family screen
        // underneath.
        assertTrue(scan.isFinishing());
        assertFalse(family.isFinishing());

        familyScreen.restart().start().resume();
        waitFor(() -> list(family).getChildCount() == 1);
        assertEquals("奶奶", text(list(family).getChildAt(0), R.id.tv_username));
    }

    @Test
    public void addingMyOwnCodeIsRefusedAndTheScreenStays() {
        logInNewUser();
        JSONObject mine = qrPayload(UserInfo.sharedUserInfo().user_jwt);
        // This screen reads the payload from the `qrCodeStr` extra.
        FamilyMembersAddActivity add = Robolectric.buildActivity(FamilyMembersAddActivity.class,
                new Intent(context(), FamilyMembersAddActivity.class).putExtra("qrCodeStr", mine.toString())).setup().get();
        type(add, R.id.et_relationship, "自己");
        click(add, R.id.btn_forget_update);
        waitForToast("不能添加自己");
        assertFalse(add.isFinishing());
        // The refusal leaves no relation on the server.
        assertEquals(0, relations(UserInfo.sharedUserInfo().user_jwt).size());
    }

    @Test
    public void removesSelectedMembersOrAll() {
        String brother = otherUser(), sister = otherUser();
        logInNewUser();
        String me = UserInfo.sharedUserInfo().user_jwt;
        relate(me, brother, "哥哥");
        relate(me, sister, "姐姐");
        FamilyMembersActivity family = fromMine(R.id.rl_user_family, FamilyMembersActivity.class).get();
        waitFor(() -> list(family).getChildCount() == 2);

        menu(family, "管理");
        assertTrue(family.findViewById(R.id.rl_bottom_view).isShown());
        click(family, R.id.btn_del);
        assertEquals("请先选择成员", ShadowToast.getTextOfLatestToast());

        // Selects row 1, the sister, by its choice icon.
        list(family).getChildAt(1).findViewById(R.id.iv_choose_img).performClick();
        click(family, R.id.btn_del);
        waitForToast("操作成功");
        // Waits on both the adapter count and the laid-out children, since the data change and the
        // layout can land at different times.
        waitFor(() -> list(family).getAdapter().getItemCount() == 1 && list(family).getChildCount() == 1);
        assertEquals("哥哥", text(list(family).getChildAt(0), R.id.tv_username));
        assertEquals(1, relations(me).size());

        // Selecting all and deleting must empty both the list and the server's relations.
        click(family, R.id.rl_choose_all);
        click(family, R.id.btn_del);
        waitFor(() -> list(family).getAdapter().getItemCount() == 0);
        assertEquals(0, relations(me).size());
    }

    @Test
    public void loadingMoreAppendsTheLastShortPage() {
        String[] others = new String[11];
        for (int i = 0; i < others.length; i++) {
            others[i] = otherUser();
        }
        logInNewUser();
        for (int i = 0; i < others.length; i++) {
            relate(UserInfo.sharedUserInfo().user_jwt, others[i], "亲人" + i);
        }
        FamilyMembersActivity family = fromMine(R.id.rl_user_family, FamilyMembersActivity.class).get();
        // Eleven relations but only ten shown, so the first page holds ten.
        waitFor(() -> list(family).getAdapter().getItemCount() == 10);
        assertEquals(11, relations(UserInfo.sharedUserInfo().user_jwt).size());

        RefreshLayout more = family.findViewById(R.id.refreshLayout);
        more.autoLoadMore();
        waitFor(() -> list(family).getAdapter().getItemCount() == 11);
        // The page counter advances once per successful load-more.
        assertEquals(2, family.page);
        // Lets delayed main-looper work of the first load-more run before triggering the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        more.autoLoadMore();
        // The third page is empty: the counter still reaches 3 and the spinner returns to idle
        // with the list unchanged.
        waitFor(() -> family.page == 3 && more.getState() == RefreshState.None);
        assertEquals(11, list(family).getAdapter().getItemCount());
    }

    /** The user allows the camera in the system dialog the screen asked for. */
    private static void allowCamera(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Only the first requested permission is checked.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric shows no system dialog, so the grant is recorded for the app and the result
        // is delivered to the screen by hand.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstScanOpensTheScannerOnceTheCameraIsAllowed() {
        logInNewUser();
        FamilyMembersActivity family = fromMine(R.id.rl_user_family, FamilyMembersActivity.class).get();
        menu(family, "扫一扫");
        // Without a prior grant, tapping scan asks for the camera first; the scanner is expected
        // only after the result.
        allowCamera(family);
        assertNotNull(started(family, QrCodeScanActivity.class));
    }

    @Test
    public void scannerPreviewStartsOnceTheCameraIsAllowed() {
        QrCodeScanActivity scan = Robolectric.buildActivity(QrCodeScanActivity.class).setup().get();
        // Without the permission no camera can be opened; once allowed, the back camera is there.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        allowCamera(scan);
        // A non-null camera field shows the preview opened the registered camera after the grant.
        assertNotNull(ReflectionHelpers.getField(scan.findViewById(R.id.zxingview), "mCamera"));
    }

    @Test
    public void loadingMoreKeepsTheMemberList() {
        String cousin = otherUser();
        logInNewUser();
        relate(UserInfo.sharedUserInfo().user_jwt, cousin, "表哥");
        FamilyMembersActivity family = fromMine(R.id.rl_user_family, FamilyMembersActivity.class).get();
        waitFor(() -> list(family).getAdapter().getItemCount() == 1);
        // Kept to check identity: loading more must reuse this adapter instance, not replace it.
        RecyclerView.Adapter<?> first = list(family).getAdapter();
        RefreshLayout more = family.findViewById(R.id.refreshLayout);
        more.autoLoadMore();
        waitFor(() -> family.page == 2 && more.getState() == RefreshState.None);
        assertSame(first, list(family).getAdapter());
    }

    @Test
    public void loadingMoreOfflineEndsTheSpinnerAndKeepsThePage() {
        String cousin = otherUser();
        logInNewUser();
        relate(UserInfo.sharedUserInfo().user_jwt, cousin, "表哥");
        FamilyMembersActivity family = fromMine(R.id.rl_user_family, FamilyMembersActivity.class).get();
        waitFor(() -> list(family).getAdapter().getItemCount() == 1);
        // Lets delayed work of the first load finish before the network goes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        goOffline();
        RefreshLayout more = family.findViewById(R.id.refreshLayout);
        more.autoLoadMore();
        waitFor(() -> more.getState() == RefreshState.None);
        // A failed load-more leaves the page counter at 1 while the spinner still ends.
        assertEquals(1, family.page);
    }
}
