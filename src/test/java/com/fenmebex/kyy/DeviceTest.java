/*
 * Exercises the mattress features against MattressStandIn and the server. It covers the product
 * list (adding, deleting, paging), scanning and connecting from MyDevicesActivity, storing
 * incoming records and uploading them later, the assisted-sleep sound controls, and the
 * Bluetooth-off, unsupported and no-answer cases. Every test starts from phoneWithBluetoothOn,
 * with a new BleManager and no link. A test that calls connect() or slide() must first assign the
 * mattress field, since both read it. Results are checked in the local DAO store and on the server
 * through nightOnServer.
 */
package com.fenmebex.kyy;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenmebex.kyy.Ble.BleManager;
import com.fenmebex.kyy.activity.MainActivity;
import com.fenmebex.kyy.activity.find.GoodsDetailActivity;
import com.fenmebex.kyy.activity.mine.MyDevicesActivity;
import com.fenmebex.kyy.activity.mine.MyProductActivity;
import com.fenmebex.kyy.activity.sleep.AssistViewFragment;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.greenDaoBean.BLEData;
import com.fenmebex.kyy.greenDaoHelper.DaoManager;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import stubs.host.MattressStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The BLE mattress, played by MattressStandIn, with the server replacement. */
public class DeviceTest extends ServerTestCase {
    /**
     * Records stamped at 23:05 on 7 March belong to the night before 8 March, which is why uploads
     * are checked with nightOnServer("2024/03/08").
     */
    private static final LocalDateTime NIGHT = LocalDateTime.of(2024, 3, 7, 23, 5, 0);
    /**
     * Assigned by each test that uses a mattress; connect() and slide() read it.
     */
    private MattressStandIn mattress;

    @Before
    public void phoneWithBluetoothOn() {
        // The shadow package manager reports Bluetooth LE, and the "splash" preference is set to
        // false before any activity is built.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        context().getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putBoolean("splash", false).commit();
        appStarts(true);
    }

    /** The app starts as on a phone whose Bluetooth is on or off: a new BleManager, no link. */
    private static void appStarts(boolean bluetoothOn) {
        // Clearing the singleton field makes getBleManager build a new manager that sees the
        // adapter's current state. The static MyApplication link fields are reset to no link and
        // no device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        ReflectionHelpers.setStaticField(BleManager.class, "sBleManager", null);
        MyApplication.bleManager = BleManager.getBleManager(context());
        MyApplication.isConn = false;
        MyApplication.device = null;
    }

    // ---- my products ----

    @Test
    public void addAProductByItsNumberConnectItAndDeleteIt() {
        // Logging in first lets the product list load from the server.
        logInNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Mine tab's device row starts MyProductActivity, and that started intent is used to
        // build it.
        click(main, R.id.rb_main_menu_mine);
        click(main, R.id.rl_user_device);
        MyProductActivity products = Robolectric.buildActivity(MyProductActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = products.findViewById(R.id.rv_user_product);
        // Waits until the list has an adapter and the loading dialog is closed, so the dialog
        // opened next is the latest one.
        waitFor(() -> list.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());

        addProduct(products, "KYY-X-0404");
        // The server refuses an unknown number. The empty number's toast is then checked at once,
        // without waiting.
        waitForToast("产品不存在，请检查型号");
        addProduct(products, "");
        assertTrue(ShadowToast.showedToast("请输入床垫型号"));
        addProduct(products, "KYY-M1-0001");
        waitForToast("添加成功");
        waitFor(() -> rows(list).size() == 1);
        View row = rows(list).get(0);
        assertEquals("KYY-M1-0001", ((TextView) row.findViewById(R.id.tv_product_name)).getText().toString());
        // An added mattress row offers a connect button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rtv_connect_device).getVisibility());

        row.findViewById(R.id.rtv_connect_device).performClick();
        // Tapping connect opens MyDevicesActivity.
        assertEquals(MyDevicesActivity.class.getName(), shadowOf(products).getNextStartedActivity().getComponent().getClassName());

        row.findViewById(R.id.rtv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete goes through only after the confirm dialog's positive button.
        waitForToast("操作成功");
        waitFor(() -> rows(list).isEmpty());
        // The server confirms the account has no products left.
        assertEquals(0, call("GET", "products?pageNum=1&pageSize=10", jwt(), null).getJSONObject("rspdata").getJSONArray("records").size());
    }

    private static void addProduct(MyProductActivity products, String number) {
        // The "+" view opens a MaterialDialog with a text input.
        click(products, R.id.r_img_1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(number);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button before the caller
        // checks toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a product added after a load-more shows, as the list reloads from page 1
    @Test
    public void aProductAddedAfterLoadingMoreIsListed() {
        logInNewUser();
        MyProductActivity products = Robolectric.buildActivity(MyProductActivity.class).setup().get();
        RefreshLayout layout = products.findViewById(R.id.refreshLayout);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        layout.autoLoadMore();
        // page reaches 2, and the layout is idle again once the load-more has ended.
        waitFor(() -> products.page == 2 && layout.getState() == RefreshState.None);
        addProduct(products, "KYY-P2-0001");
        waitForToast("添加成功");
        // The new product is listed even though it was added after page 2 loaded.
        waitFor(() -> rows(products.findViewById(R.id.rv_user_product)).size() == 1);
    }

    // a reload or load-more that fails (network down) ends its spinner and keeps the page
    @Test
    public void aFailedProductLoadEndsItsSpinner() {
        logInNewUser();
        MyProductActivity products = Robolectric.buildActivity(MyProductActivity.class).setup().get();
        RefreshLayout layout = products.findViewById(R.id.refreshLayout);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // page stays 1, so neither failed load moved it on.
        refreshAndLoadMoreOffline(layout);
        assertEquals(1, products.page);
    }

    // the next page is added to the list in place
    @Test
    public void loadingMoreKeepsTheProductList() {
        logInNewUser();
        // The product is activated through the API, so the list opens with one row.
        String productId = call("GET", "product?productNo=KYY-P2-0002", jwt(), null).getJSONObject("rspdata").getString("productId");
        call("PUT", "product-activation", jwt(), JSONObject.parseObject("{\"productId\":\"" + productId + "\"}"));
        MyProductActivity products = Robolectric.buildActivity(MyProductActivity.class).setup().get();
        RecyclerView list = products.findViewById(R.id.rv_user_product);
        waitFor(() -> rows(list).size() == 1);
        RecyclerView.Adapter<?> first = list.getAdapter();
        RefreshLayout layout = products.findViewById(R.id.refreshLayout);
        layout.autoLoadMore();
        waitFor(() -> products.page == 2 && layout.getState() == RefreshState.None);
        // The adapter instance is unchanged after the next page, so the rows were added to the
        // existing list.
        assertSame(first, list.getAdapter());
    }

    // on a phone without Bluetooth, connecting a mattress says so
    @Test
    public void withoutBluetoothConnectingAMattressSaysSo() {
        logInNewUser();
        String productId = call("GET", "product?productNo=KYY-M1-0003", jwt(), null).getJSONObject("rspdata").getString("productId");
        call("PUT", "product-activation", jwt(), JSONObject.parseObject("{\"productId\":\"" + productId + "\"}"));
        // The shadow adapter now reports no Bluetooth support, and clearing the singleton makes
        // the next BleManager see that.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ReflectionHelpers.setStaticField(BleManager.class, "sBleManager", null);
        MyProductActivity products = Robolectric.buildActivity(MyProductActivity.class).setup().get();
        RecyclerView list = products.findViewById(R.id.rv_user_product);
        waitFor(() -> rows(list).size() == 1);
        rows(list).get(0).findViewById(R.id.rtv_connect_device).performClick();
        assertTrue(ShadowToast.showedToast("该设备不支持蓝牙"));
    }

    // ---- scan, connect, records and their upload ----

    @Test
    public void scanConnectSetTheClockAndUploadTheRecordsAtTheSyncEnd() {
        logInNewUser();
        // The mattress advertises and holds an environment record at NIGHT and a pressure record
        // one minute later.
        mattress = new MattressStandIn().advertise().environment(NIGHT, 25, 60, 35).pressure(NIGHT.plusMinutes(1), 300, 12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_main_menu_mine);
        // After the scan, the devices screen has shown "扫描成功...".
        MyDevicesActivity devices = scan();
        assertTrue(shown("扫描成功..."));
        connect(devices, 0);

        assertTrue(MyApplication.isConn);
        assertEquals(mattress.address, MyApplication.device.getAddress());
        // The app sets the mattress clock on connect, and it must be within a minute of the
        // phone's time.
        assertTrue(Duration.between(mattress.clock(), LocalDateTime.now()).abs().getSeconds() < 60);
        assertTrue(shown("连接成功..."));
        // A good connect closes the devices screen and switches MainActivity to the Data tab.
        assertTrue(devices.isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_menu_data)).isChecked());
        // The user is logged in, so the records are uploaded after the sync and the store empties.
        waitFor(() -> DaoManager.getInstance().searchAllBleData().isEmpty());
        assertTrue(nightOnServer("2024/03/08"));

        // The mattress is saved: the screen lists it before any scan.
        MyDevicesActivity again = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved mattress is listed by name.
        assertEquals(mattress.name, ((TextView) rows(again.findViewById(R.id.rv_user_device)).get(0)
                .findViewById(R.id.tv_product_name)).getText().toString());
    }

    @Test
    public void recordsAreStoredWithAHudWhileTheyComeAndABadFrameIsIgnored() {
        // One byte of a well-formed environment frame is changed, and the frame is placed between
        // the two good records.
        byte[] bad = MattressStandIn.frame(0xF2, 26, 61, 36, 24, 3, 7, 23, 6, 0);
        bad[13]++;
        // No one logs in here, and the test expects the received rows to still be in the store
        // afterwards.
        mattress = new MattressStandIn().advertise().environment(NIGHT, 25, 60, 35).record(bad).pressure(NIGHT, 300, 12);
        Robolectric.buildActivity(MainActivity.class).setup();
        connect(scan(), 0);

        List<String> stored = new ArrayList<>();
        for (BLEData row : DaoManager.getInstance().searchAllBleData()) {
            stored.add(row.getData());
        }
        // Only the two good frames are stored, in arrival order, as lowercase hex; the body
        // frame's bytes 1 and 44 encode 300 = 1 × 256 + 44.
        assertEquals(List.of(hex(MattressStandIn.frame(0xF2, 25, 60, 35, 24, 3, 7, 23, 5, 0)),
                hex(MattressStandIn.frame(0xF4, 1, 44, 0, 12, 24, 3, 7, 23, 5, 0))), stored);
        // getShownDialogs keeps dialogs that have closed, so this finds the sync HUD that was
        // shown and checks that it is no longer showing.
        Dialog hud = shownDialog("同步数据过程中请勿关闭App");
        assertNotNull(hud);
        assertFalse(hud.isShowing());
    }

    // ---- upload ----

    @Test
    public void mineSyncRowUploadsTheStoredRecordsThenSaysAllIsSynced() {
        // The mattress is connected while logged out, so both records stay in the store until the
        // sync row is tapped.
        mattress = new MattressStandIn().advertise().environment(NIGHT, 25, 60, 35).pressure(NIGHT, 300, 12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        connect(scan(), 0);
        assertEquals(2, DaoManager.getInstance().searchAllBleData().size());

        logInNewUser();
        click(main, R.id.rb_main_menu_mine);
        click(main, R.id.rl_synchronized_data);
        // Tapping the sync row uploads the stored rows. The second tap finds nothing left and says
        // so.
        waitForToast("同步成功");
        assertTrue(DaoManager.getInstance().searchAllBleData().isEmpty());
        assertTrue(nightOnServer("2024/03/08"));

        click(main, R.id.rl_synchronized_data);
        assertTrue(ShadowToast.showedToast("数据已同步完毕"));
    }

    @Test
    public void aDroppedLinkAndTheMinuteTimerUploadSilently() {
        // The mattress is connected before anyone logs in, so the pressure record waits in the
        // store.
        mattress = new MattressStandIn().advertise().pressure(NIGHT, 300, 12);
        Robolectric.buildActivity(MainActivity.class).setup();
        connect(scan(), 0);
        logInNewUser();

        mattress.dropLink();
        // After the link drops, the waiting record is uploaded and isConn turns false.
        mattress.flush();
        waitFor(() -> DaoManager.getInstance().searchAllBleData().isEmpty());
        assertFalse(MyApplication.isConn);
        assertTrue(nightOnServer("2024/03/08"));

        // A record for the night of 9 March is put straight into the store. Then 60 s of
        // main-looper time lets the minute timer upload it.
        DaoManager.getInstance().insertBleData(new BLEData(null,
                hex(MattressStandIn.frame(0xF4, 1, 44, 0, 12, 24, 3, 9, 23, 5, 0)), "2024-03-09_23-05-00_00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> DaoManager.getInstance().searchAllBleData().isEmpty());
        assertTrue(nightOnServer("2024/03/10"));
        // Neither upload shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aRecordStoredDuringTheUploadStaysForTheNextOne() {
        logInNewUser();
        Robolectric.buildActivity(MainActivity.class).setup();
        // One record is stored and an upload is started with synchronousData(true), then a second
        // record is stored before that upload completes.
        DaoManager.getInstance().insertBleData(new BLEData(null,
                hex(MattressStandIn.frame(0xF4, 1, 44, 0, 12, 24, 3, 7, 23, 5, 0)), "2024-03-07_23-05-00_00"));
        UserInfo.sharedUserInfo().synchronousData(true);
        DaoManager.getInstance().insertBleData(new BLEData(null,
                hex(MattressStandIn.frame(0xF4, 1, 44, 0, 12, 24, 3, 7, 23, 6, 0)), "2024-03-07_23-06-00_00"));
        waitForToast("同步成功");
        // One row is left after the upload, ready for the next one.
        assertEquals(1, DaoManager.getInstance().searchAllBleData().size());
    }

    @Test
    public void theMinuteTimerStopsWithTheMainScreen() throws InterruptedException {
        logInNewUser();
        // MainActivity is built and destroyed at once, then a record is stored and 60 s of timer
        // time pass.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        DaoManager.getInstance().insertBleData(new BLEData(null,
                hex(MattressStandIn.frame(0xF4, 1, 44, 0, 12, 24, 3, 9, 23, 5, 0)), "2024-03-09_23-05-00_00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The sleep gives any background upload time to run before the store is checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The record is still stored, so no timer upload ran after the destroy.
        assertEquals(1, DaoManager.getInstance().searchAllBleData().size());
    }

    // ---- assisted-sleep sound ----

    @Test
    public void assistedSleepPageControlsTheMattressSounds() {
        // The mattress only advertises; it holds no records.
        mattress = new MattressStandIn().advertise();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_main_menu_sleep);
        click(main, R.id.iv_alpha_play_btn);
        // Before a connection, pressing play only shows a toast.
        assertTrue(ShadowToast.showedToast("设备尚未连接"));

        connect(scan(), 0);
        click(main, R.id.iv_alpha_play_btn);
        assertTrue(mattress.alphaPlaying());
        click(main, R.id.iv_alpha_play_btn);
        assertFalse(mattress.alphaPlaying());

        click(main, R.id.iv_light_music_play_btn);
        assertTrue(mattress.musicPlaying());
        click(main, R.id.iv_next_play);
        click(main, R.id.iv_next_play);
        click(main, R.id.iv_last_play);
        // Next twice and last once is a net step of one, and the mattress ends on track 2.
        assertEquals(2, mattress.track());
        SeekBar volume = main.findViewById(R.id.bubbleSeekBar);
        slide(volume, 33);
        slide(volume, 31);
        click(main, R.id.iv_light_music_play_btn);
        assertFalse(mattress.musicPlaying());
        // The mattress rejected none of the commands.
        assertEquals(0, mattress.rejected());

        // With the card removed, pressing play ends in the toast "请插入SD卡" once the mattress output
        // is flushed.
        mattress.removeCard();
        click(main, R.id.iv_light_music_play_btn);
        mattress.flush();
        waitForToast("请插入SD卡");

        LinearLayout hot = main.findViewById(R.id.ll_hot_goods);
        // Hot goods load from the server. The first tile's first child opens GoodsDetailActivity
        // with the commodityId of the first popular-commoditys record.
        waitFor(() -> hot.getChildCount() > 0);
        ((ViewGroup) hot.getChildAt(0)).getChildAt(0).performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(call("GET", "popular-commoditys", null, null).getJSONObject("rspdata").getJSONArray("records")
                .getJSONObject(0).getString("commodityId"), goods.getStringExtra("commodityId"));
    }

    @Test
    public void aVolumeChangeWhilePausedPlaysAndThePlayButtonThenPauses() {
        mattress = new MattressStandIn().advertise();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_main_menu_sleep);
        connect(scan(), 0);
        // A volume change while paused starts the music, so the next press of the play button
        // pauses it.
        slide(main.findViewById(R.id.bubbleSeekBar), 32);
        assertTrue(mattress.musicPlaying());
        click(main, R.id.iv_light_music_play_btn);
        assertFalse(mattress.musicPlaying());
    }

    @Test
    public void leavingBeforeTheHotGoodsComeShowsNothing() throws InterruptedException {
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.rb_main_menu_sleep);
        // The refresh starts the hot-goods request, and the screen is destroyed before the reply.
        assistPage(main.get().getSupportFragmentManager()).refresh();
        main.pause().stop().destroy();
        // The sleep lets the reply arrive off the main thread, and idling then runs anything it
        // posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // No toast is shown.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static AssistViewFragment assistPage(android.support.v4.app.FragmentManager fragments) {
        // Searches all fragment levels, depth first, and returns the first AssistViewFragment
        // found, or null.
        for (android.support.v4.app.Fragment fragment : fragments.getFragments()) {
            AssistViewFragment page = fragment instanceof AssistViewFragment ? (AssistViewFragment) fragment
                    : assistPage(fragment.getChildFragmentManager());
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /** Drags the volume slider and waits until the mattress has it and the app's step thread is done. */
    private void slide(SeekBar bar, int to) {
        // The listener is taken from the shadow so the test can make the same start, change and
        // stop calls a finger drag makes.
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        bar.setProgress(to);
        finger.onStopTrackingTouch(bar);
        // Waits until the mattress reports the new volume.
        waitFor(() -> mattress.volume() == to);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- branches: Bluetooth off or missing, nothing found, connect failure ----

    @Test
    public void withBluetoothOffTheAppAsksToTurnItOnThenScans() {
        // Bluetooth is off from app start.
        appStarts(false);
        logInNewUser();
        String productId = call("GET", "product?productNo=KYY-M1-0002", jwt(), null).getJSONObject("rspdata").getString("productId");
        call("PUT", "product-activation", jwt(), JSONObject.parseObject("{\"productId\":\"" + productId + "\"}"));
        MyProductActivity products = Robolectric.buildActivity(MyProductActivity.class).setup().get();
        RecyclerView list = products.findViewById(R.id.rv_user_product);
        waitFor(() -> rows(list).size() == 1);
        rows(list).get(0).findViewById(R.id.rtv_connect_device).performClick();
        // Connecting a product asks for Bluetooth to be turned on through ACTION_REQUEST_ENABLE,
        // started for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(products).getNextStartedActivityForResult().intent.getAction());
        rows(list).get(0).findViewById(R.id.rtv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");

        MyDevicesActivity devices = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
        click(devices, R.id.r_img_1);
        // The scan button on My devices makes the same request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(devices).getNextStartedActivityForResult().intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mattress = new MattressStandIn().advertise();
        click(devices, R.id.r_img_1);
        // With Bluetooth on, the scan runs its 5 s and the mattress is listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(mattress.name, ((TextView) rows(devices.findViewById(R.id.rv_user_device)).get(0)
                .findViewById(R.id.tv_product_name)).getText().toString());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ReflectionHelpers.setStaticField(BleManager.class, "sBleManager", null);
        // With Bluetooth unsupported, MyDevicesActivity finishes itself.
        assertTrue(Robolectric.buildActivity(MyDevicesActivity.class).setup().destroy().get().isFinishing());
    }

    @Test
    public void nothingFoundThenAMattressThatDoesNotAnswer() {
        // The mattress does not advertise, so the first scan finds nothing.
        mattress = new MattressStandIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        MyDevicesActivity devices = scan();
        assertTrue(shown("扫描失败..."));
        assertTrue(rows(devices.findViewById(R.id.rv_user_device)).isEmpty());

        // Now it advertises but refuses links, and a second scan lists it.
        mattress.advertise().refuseConnections();
        click(devices, R.id.r_img_1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // answers is false because a mattress that refuses the link never gets its clock set.
        connect(devices, 0, false);
        assertTrue(shown("连接失败..."));
        assertFalse(MyApplication.isConn);
        // The screen stays open after a failed connect.
        assertFalse(devices.isFinishing());
    }

    // a scan that ends after the screen was closed only stops
    @Test
    public void aScanOutlivingItsScreenStops() {
        mattress = new MattressStandIn().advertise();
        ActivityController<MyDevicesActivity> screen = Robolectric.buildActivity(MyDevicesActivity.class).setup();
        click(screen.get(), R.id.r_img_1);
        // The screen is destroyed mid-scan. After the 5 s, no scan callback may remain registered.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    // ---- helpers ----

    /** Opens My devices and taps "+": a 5 s scan. */
    private static MyDevicesActivity scan() {
        MyDevicesActivity devices = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
        click(devices, R.id.r_img_1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return devices;
    }

    /** Taps a row, lets the mattress answer, and waits out the screen's 5 s check and its 1 s dialog. */
    private void connect(MyDevicesActivity devices, int row) {
        connect(devices, row, true);
    }

    private void connect(MyDevicesActivity devices, int row, boolean answers) {
        // rows() lays the list out first, so the row exists to click.
        rows(devices.findViewById(R.id.rv_user_device)).get(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (answers) {
            // The clock is set only after the app has connected and written it, so this wait means
            // the link is up.
            waitFor(() -> mattress.clock() != null);
        }
        mattress.flush();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<View> rows(RecyclerView list) {
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at a fixed 1080 × 1920 first. Rows beyond that height are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static boolean shown(String text) {
        return shownDialog(text) != null;
    }

    private static Dialog shownDialog(String text) {
        // getShownDialogs includes dialogs already dismissed, so this can find one that has since
        // closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (holds(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        // The text must match exactly, searched depth-first through the view tree.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String hex(byte[] frame) {
        StringBuilder out = new StringBuilder();
        for (byte b : frame) {
            // b & 0xFF keeps bytes above 127 positive, e.g. (byte) 0xF2 is -14 and prints as "f2".
            out.append(String.format("%02x", b & 0xFF));
        }
        return out.toString();
    }

    private static String jwt() {
        return UserInfo.sharedUserInfo().user_jwt;
    }

    /** Whether the server holds records for the night before this date (yyyy/MM/dd). */
    private static boolean nightOnServer(String date) {
        // True when the server's rspdata object for that date has any field; an empty object means
        // no records for that night.
        return !call("GET", "monitor-data-day?date=" + date, jwt(), null).getJSONObject("rspdata").isEmpty();
    }
}
