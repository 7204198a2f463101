/*
 * Lists the Bluetooth devices saved on the phone, finds new ones by a BLE scan and a classic
 * discovery run together, and connects to the row the user taps. onCreate loads the saved list
 * from preferences and posts message 1001 to build the RecyclerView. The add icon clears
 * mDeviceMap and starts both scans, whose callbacks fill mDeviceMap and newDataBeanList and set
 * hasScanDevice until message 0 merges the finds into dataBeanList through dataChange. A tap
 * records position and device, calls bleManager.connect and schedules a 5 s check of the shared
 * success string, which the BleManager listeners write. That check posts 3, which saves the device
 * and returns it as the result, or 4, which drops the connection.
 */
package com.fenmebex.kyy.activity.mine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenmebex.kyy.Ble.BleCommandUtil;
import com.fenmebex.kyy.Ble.BleManager;
import com.fenmebex.kyy.Ble.PreferenceUtils;
import com.fenmebex.kyy.Bt.BtReceiver;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.activity.BaseActivity;
import com.fenmebex.kyy.adapter.BaseRecyclerAdapter;
import com.fenmebex.kyy.appConfig.AppManager;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.entity.Equipment;
import com.fenmebex.kyy.widget.ProgressCustomDialog;
import com.fenmebex.kyy.widget.ProgressCustomDialogSuccOrFault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的设备
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyDevicesActivity extends BaseActivity implements BtReceiver.Listener {
    /**
     * Log tag used by the worker thread of the scan result dialog.
     */
    private static final String LOG = "MyDevicesActivity";
    private RecyclerView rv_user_device;
    /**
     * Rows shown by the adapter: the saved devices, with the newly found ones merged in after a
     * scan. onDestroy sets it to null, which case 0 checks before touching it.
     */
    private List<Equipment.DataBean> dataBeanList = new ArrayList<>();
    /**
     * Devices accepted by the scan callbacks and foundDev, unique by address. It is not cleared
     * when a new scan starts, so finds from earlier scans on this screen stay in it and are merged
     * again.
     */
    private List<Equipment.DataBean> newDataBeanList = new ArrayList<>();
    private MyEquipmentAdapter myEquipmentAdapter;
    /**
     * searchProgressCustomDialog is shown while scanning and closed on message 0;
     * verifyProgressCustomDialog is shown while connecting and closed by case 3 or 4.
     */
    ProgressCustomDialog searchProgressCustomDialog, verifyProgressCustomDialog;
    /**
     * progressCustomDialogSuccOrFault shows the scan result and is dismissed 1 s later by cases 0,
     * 1 and 2; progressCustomDialogVerifySuccOrFault shows the connection result.
     */
    ProgressCustomDialogSuccOrFault progressCustomDialogSuccOrFault, progressCustomDialogVerifySuccOrFault;
    private Equipment equipment;
    BleManager bleManager;
    BluetoothGattCharacteristic mCharacteristic;
    private LocalBroadcastManager rootPageLocalBroadcastManager;
    private Handler handler;
    private IntentFilter intentFilter;
    private RootPageLocalReceiver rootPageLocalReceiver;
    private BtReceiver mBtReceiver;
    /**
     * Uppercase hex digits indexed by a 4-bit value, used by bytesToHex.
     */
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Devices of the current scan keyed by address. It is cleared when a scan starts, so each
     * address is accepted once per scan, and case 3 takes the chosen BluetoothDevice from it.
     */
    HashMap<String, BluetoothDevice> mDeviceMap = new HashMap<>();

    @Override
    protected void onDestroy() {
        // success goes back to "", which scheduleBindCheck treats as a failure.
        success = "";
        newDataBeanList.clear();
        dataBeanList = null;
        mDeviceMap.clear();
        device = null;
        // Setting the three listeners to null stops the BleManager from calling into this activity
        // after it is destroyed; its count and queue fields are reset as well.
        if (bleManager != null) {
            bleManager.setPressRadioListener(null);
            bleManager.setOnServiceDiscoverListener(null);
            bleManager.setOnDataAvailableListener(null);
            bleManager.count = 0;
            bleManager.queue = "";
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_devices);
        initWidget();
        initHandler();
        // If no BleManager is available the screen closes at once, and the listeners, receiver and
        // saved list below are never set up.
        bleManager = BleManager.getBleManager(getApplicationContext());
        if (bleManager == null) {
            Log.d("HKGI_BLE", "Unable to initialize Bluetooth");
            finish();
            return;
        }
        // These listeners write success and report channel state; case 4 sets the same three
        // again.
        bleManager.setOnServiceDiscoverListener(mOnServiceDiscover);
        bleManager.setOnDataAvailableListener(mOnDataAvailable);
        bleManager.setPressRadioListener(mPressRadioCallBack);
        // Registers a local receiver for the "InitializationDevice" action.
        intentFilter = new IntentFilter();
        intentFilter.addAction("InitializationDevice");
        rootPageLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        rootPageLocalReceiver = new RootPageLocalReceiver();
        rootPageLocalBroadcastManager.registerReceiver(rootPageLocalReceiver, intentFilter);
        // The devices connected before (kept on the phone by case 3) are listed first.
        equipment = new Equipment();
        // Key "equipment" holds the JSON array written by saveDevice; with nothing saved the parse
        // is skipped and equipment keeps its default data.
        String saved = PreferenceUtils.getString(this, "equipment");
        if (saved != null) {
            equipment.setData(JSON.parseArray(saved, Equipment.DataBean.class));
        }
        // The list is built by message 1001 on the handler, so it runs on the main thread after
        // onCreate returns.
        handler.sendEmptyMessage(1001);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The Handler is made on the main thread with no looper argument, so messages from the
        // scan, the delayed bind check and the worker threads of the result dialogs are all
        // handled on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        finish();
                        break;
                    case 1001:
                        // Marks every saved device as existing, so saveDevice keeps them when
                        // another device is bound later.
                        dataBeanList = equipment.getData();
                        for (int i = 0; i < dataBeanList.size(); i++) {
                            dataBeanList.get(i).setExist(true);
                        }
                        // A new adapter is set over the list object each time, so the rows follow
                        // dataBeanList as it stands.
                        myEquipmentAdapter = new MyEquipmentAdapter(MyDevicesActivity.this, dataBeanList);
                        rv_user_device.setAdapter(myEquipmentAdapter);
                        myEquipmentAdapter.notifyDataSetChanged();
                        break;
                    // The handler is passed to the scan calls. On 0 the scanning dialog closes and
                    // the list is rebuilt. Only when a device was accepted are the results merged
                    // in through dataChange. A scan that ends after onDestroy dropped the list has
                    // only stopped.
                    case 0:
                        if (dataBeanList == null) {
                            break;
                        }
                        searchProgressCustomDialog.dismiss();
                        // hasScanDevice is true when at least one scan result was accepted since
                        // the add icon was tapped.
                        if (hasScanDevice) {
                            createScanResultDialog(hasScanDevice, R.drawable.check_sucess);
                            dataChange();
                            myEquipmentAdapter = new MyEquipmentAdapter(MyDevicesActivity.this, dataBeanList);
                            rv_user_device.setAdapter(myEquipmentAdapter);
                            myEquipmentAdapter.notifyDataSetChanged();
                        } else {
                            createScanResultDialog(hasScanDevice, R.drawable.check_error);
                            myEquipmentAdapter = new MyEquipmentAdapter(MyDevicesActivity.this, dataBeanList);
                            rv_user_device.setAdapter(myEquipmentAdapter);
                            myEquipmentAdapter.notifyDataSetChanged();
                        }
                        // mHandler is a separate main-thread Handler used only for these delayed
                        // dismissals.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressCustomDialogSuccOrFault.dismiss();
                            }
                        }, 1000);
                        break;
                    // Messages 1 and 2 only dismiss the scan result dialog after 1 s, so
                    // createScanResultDialog must have made it first.
                    case 1:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressCustomDialogSuccOrFault.dismiss();
                            }
                        }, 1000);
                        break;
                    case 2:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressCustomDialogSuccOrFault.dismiss();
                            }
                        }, 1000);
                        break;
                    // position was set by the tapped row. The BluetoothDevice is looked up by
                    // address (deviceNo), the key every scan callback uses in mDeviceMap, and the
                    // device is saved for the list of this screen. The result goes back with code
                    // 1, and the Parcelable cast needs DataBean to implement Parcelable.
                    case 3: //设备绑定
                        MyApplication.device = mDeviceMap.get(dataBeanList.get(position).getDeviceNo());
                        saveDevice(dataBeanList.get(position));
                        verifyProgressCustomDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("device", (Parcelable) dataBeanList.get(position));
                        setResult(1, intent);
                        createVerifyResultDialog(true, R.drawable.check_sucess);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressCustomDialogVerifySuccOrFault.dismiss();
                                // Once the result dialog is closed, AppManager is asked to go back
                                // with backToIndexActivity(0).
                                AppManager.getAppManager().backToIndexActivity(0);
                            }
                        }, 1000);
                        break;
                    // Reached when the check finds "ER" or "". The connection begun by
                    // connectDevice is disconnected and closed, and the three listeners that
                    // onCreate set are set again.
                    case 4://设备绑定不成功
                        verifyProgressCustomDialog.dismiss();
                        bleManager.disconnect();
                        bleManager.close();
                        bleManager.setOnServiceDiscoverListener(mOnServiceDiscover);
                        bleManager.setOnDataAvailableListener(mOnDataAvailable);
                        bleManager.setPressRadioListener(mPressRadioCallBack);
                        createVerifyResultDialog(false, R.drawable.check_error);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressCustomDialogVerifySuccOrFault.dismiss();
                            }
                        }, 1000);
                        break;
                    case 5://成功
                        break;
                    case 6://失败
                        break;
                    // Messages 7 and 8 come from mPressRadioCallBack and are only logged.
                    case 7:
                        Log.d("INSTRUCT", "设备正在治疗");
                        break;
                    case 8:
                        Log.d("INSTRUCT", "没有通道在治疗");
                        break;
                    // The reply text comes in the message Bundle under "success" and replaces what
                    // the listeners wrote; scheduleBindCheck reads it at its 5 s mark.
                    case 112:
                        success = msg.getData().getString("success");
                        Log.d("success111", success + ""); //ER   OK
                        break;
                    default:
                        break;
                }

            }
        };
    }

    /**
     * Merges newDataBeanList into dataBeanList by deviceNo, then reorders so that entries
     * reporting online come first, each group keeping its order. Example: saved [A, B], scan found
     * B and C; B is set online and C is appended as a new bean. If C reports online, the result is
     * [B, C, A].
     */
    private void dataChange() {
        for (int i = 0; i < newDataBeanList.size(); i++) {
            boolean exists = false;
            // The inner loop does not stop at the first match, so every entry with that deviceNo
            // is marked online.
            for (int j = 0; j < dataBeanList.size(); j++) {
                if (dataBeanList.get(j).getDeviceNo().equals(newDataBeanList.get(i).getDeviceNo())) {
                    exists = true;
                    dataBeanList.get(j).setOnline(true);
                }
            }
            if (!exists) {
                dataBeanList.add(new Equipment.DataBean(newDataBeanList.get(i).getName(),
                        newDataBeanList.get(i).getDeviceNo(), true));
            }
        }
        // Splits the list by isOnline so it can be rebuilt with online entries first.
        List<Equipment.DataBean> offlineDataBeanList = new ArrayList<>();
        List<Equipment.DataBean> onlineDataBeanList = new ArrayList<>();
        for (int i = 0; i < dataBeanList.size(); i++) {
            if (dataBeanList.get(i).isOnline()) {
                onlineDataBeanList.add(dataBeanList.get(i));
            } else {
                offlineDataBeanList.add(dataBeanList.get(i));
            }
        }
        // The list is refilled in place, so the field keeps the same list object.
        dataBeanList.clear();
        for (int i = 0; i < onlineDataBeanList.size(); i++) {
            dataBeanList.add(onlineDataBeanList.get(i));
        }
        for (int j = 0; j < offlineDataBeanList.size(); j++) {
            dataBeanList.add(offlineDataBeanList.get(j));
        }
    }

    /**
     * Keeps the connected device with those saved before, as JSON under "equipment" in the
     * preferences, where onCreate reads the saved list from.
     */
    private void saveDevice(Equipment.DataBean bound) {
        // Only entries flagged exist are saved: those loaded from preferences by case 1001 and the
        // one just bound, while other scan finds are left out. Each is copied as a new bean from
        // its name and deviceNo with false as the third argument. Example: saved A, the scan adds
        // B and C, the user binds C, and the stored list is [A, C] in current list order.
        bound.setExist(true);
        List<Equipment.DataBean> saved = new ArrayList<>();
        for (Equipment.DataBean bean : dataBeanList) {
            if (bean.isExist()) {
                saved.add(new Equipment.DataBean(bean.getName(), bean.getDeviceNo(), false));
            }
        }
        PreferenceUtils.saveString(this, "equipment", JSON.toJSONString(saved));
    }

    private void initWidget() {
        //边栏返回点击
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的设备");
        ImageView right_img = (ImageView) findViewById(R.id.r_img_1);
        right_img.setVisibility(View.VISIBLE);
        // Theme tag 1 picks the day icon; any other value picks the night icon.
        right_img.setImageResource(getThemeTag() == 1 ? R.drawable.add_day : R.drawable.add_night);
        right_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without BLE support the tap only shows a toast. With Bluetooth off, startBle is
                // called and the tap ends, so the user must tap again to scan.
                if (!bleManager.isSupportBle()) {
                    Toast.makeText(MyDevicesActivity.this, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!bleManager.isEnableBle()) {
                    bleManager.startBle(MyDevicesActivity.this);
                    return;
                }
                searchProgressCustomDialog = new ProgressCustomDialog(MyDevicesActivity.this,
                        "扫描中");
                searchProgressCustomDialog.setCancelable(false);
                searchProgressCustomDialog.setCanceledOnTouchOutside(false);
                searchProgressCustomDialog.show();
                // Each scan starts with an empty address map and hasScanDevice false, so message 0
                // judges only this scan's finds.
                mDeviceMap.clear();
                hasScanDevice = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    System.out.println("33333333");
                    // The handler goes with the scan call, and message 0 on it closes the scanning
                    // dialog and rebuilds the list.
                    bleManager.scanDevice(true, handler, mScanCallback);
                } else {
                    System.out.println("4444444");
                    bleManager.scanLeDevice(true, handler, mLeScanCallback);
                }

                // Classic discovery runs alongside the BLE scan; its finds arrive in foundDev and
                // share mDeviceMap and newDataBeanList.
                startBtScan();
            }
        });
        rv_user_device = (RecyclerView) findViewById(R.id.rv_user_device);
        LinearLayoutManager mlayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_user_device.setLayoutManager(mlayoutManager);
        rv_user_device.setItemAnimator(new DefaultItemAnimator());

    }

    private void startBtScan() {
        // A new BtReceiver is made for each scan, with this activity as its listener.
        mBtReceiver = new BtReceiver(getContext(), this);
        // start bt discovery
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    @Override
    public void foundDev(BluetoothDevice device) {
        // Devices from classic discovery are matched on address text containing "34:15", and must
        // also have a non-empty name and an address not yet in mDeviceMap.
        boolean matched = device.getAddress().contains("34:15");
        Log.i("蓝牙搜索的设备3", device.getAddress() + "===" + device.getName());
        if (device.getAddress() != null && !mDeviceMap.containsKey(device.getAddress()) &&
                device.getName() != null && !device.getName().equals("") && matched) {
            mDeviceMap.put(device.getAddress(), device);
            if (newDataBeanList.size() > 0) {
                boolean exists = false;
                for (int j = 0; j < newDataBeanList.size(); j++) {
                    if (newDataBeanList.get(j).getDeviceNo().equals(device.getAddress())) {
                        exists = true;
                    }
                }
                if (!exists) {
                    newDataBeanList.add(new Equipment.DataBean(device.getName(),
                            device.getAddress(), true));
                }
            } else {
                newDataBeanList.add(new Equipment.DataBean(device.getName(),
                        device.getAddress(), true));
            }
            if (!hasScanDevice)
                hasScanDevice = true;
        }
    }

    /**
     * Receiver for the "InitializationDevice" local broadcast registered in onCreate; it only
     * prints a line.
     */
    class RootPageLocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("dddddddddd33");
        }
    }

    /**
     * Reply state that scheduleBindCheck reads 5 s after a connect: "OK" binds and "ER" or ""
     * fails. Service discovery, each characteristic write reply and message 112 write it, and the
     * listeners also copy it to preferences under "success".
     */
    private String success = "";
    private boolean hasScanDevice = false;
    /**
     * Row index of the last tapped device, -1 until a tap; case 3 reads it.
     */
    int position = -1;
    private BleManager.OnServiceDiscoverListener mOnServiceDiscover = new BleManager.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // Service discovery alone counts as "OK" for the 5 s check in scheduleBindCheck, even
            // if no write reply arrives.
            success = "OK";
            PreferenceUtils.saveString(MyDevicesActivity.this, "success", success);
        }
    };

    private BleManager.OnDataAvailableListener mOnDataAvailable = new BleManager.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Only successful reads are logged, as hex; the value is not used otherwise.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("HKGI_BLE", "onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString()
                        + " -> "
                        + BleCommandUtil.BytesToHexString(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
            characteristic.getValue();

            Log.d("HKGI_BLE", "onCharWrite " + gatt.getDevice().getName()
                    + " write "
                    + characteristic.getUuid().toString()
                    + " -> " + BleCommandUtil.ResolveBackCmd(characteristic.getValue()));

            // The write reply parsed by ResolveBackCmd becomes the new success, so a later write
            // can replace an earlier "OK" before the 5 s check.
            success = BleCommandUtil.ResolveBackCmd(characteristic.getValue());
            PreferenceUtils.saveString(MyDevicesActivity.this, "success", success);

            Log.d("success", PreferenceUtils.getString(MyDevicesActivity.this, "success") + "");

        }
    };


    /**
     * Channel state arrives as an int array whose first four entries must exist. Any 1 among them
     * sends 7: [0,0,1,0] sends 7, and [0,0,0,0] sends 8.
     */
    BleManager.setPressRadioCallBack mPressRadioCallBack = new BleManager.setPressRadioCallBack() {
        @Override
        public void getCharacterValue(int[] value) {
            if (value[0] == 1 || value[1] == 1 || value[2] == 1 || value[3] == 1) {
                // 正在进行
                handler.sendEmptyMessage(7);
            } else {
                // 未进行
                handler.sendEmptyMessage(8);
            }
        }
    };

    /**
     * Turns success into message 3 or 4 5000 ms after connectDevice. A value other than "OK", "ER"
     * or "" sends nothing, and the connecting dialog then stays open.
     */
    private void scheduleBindCheck() {
        //获取状态
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (success) {
                    case "OK":
                        handler.sendEmptyMessage(3);
                        break;
                    case "ER":
                        handler.sendEmptyMessage(4);
                        break;
                    case "":
                        handler.sendEmptyMessage(4);
                        break;
                }


            }
        }, 5000);


    }

    /**
     * Adapter over dataBeanList; each row shows the device name in both text fields, and a tap
     * starts a connection to it.
     */
    public class MyEquipmentAdapter extends BaseRecyclerAdapter<MyDeviceListViewHolder, Equipment.DataBean> {
        private Context mcontext;
        private List<Equipment.DataBean> equipmentList;

        public MyEquipmentAdapter(Context mcontext, List<Equipment.DataBean> list) {
            super(mcontext, list);
            this.mcontext = mcontext;
            this.equipmentList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflaterView(R.layout.my_device_item, parent);
            return new MyDeviceListViewHolder(view);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void bindHolderView(RecyclerView.ViewHolder holder, final int position) {
            MyDeviceListViewHolder myDeviceListViewHolder = (MyDeviceListViewHolder) holder;
            // The row reads from the adapter's list while the tap reads dataBeanList; every
            // adapter here is built from dataBeanList, so both name the same entry.
            final Equipment.DataBean dataBean = getList().get(position);
            myDeviceListViewHolder.tv_device_name.setText(dataBean.getName());
            myDeviceListViewHolder.tv_device_detail.setText(dataBean.getName());
            myDeviceListViewHolder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is stored for case 3, which looks the row
                    // up again in dataBeanList.
                    MyDevicesActivity.this.position = position;
                    device = dataBeanList.get(position);
                    connectDevice();
                }
            });
        }
    }

    /**
     * Row chosen by the last tap; connectDevice connects to its deviceNo, and onDestroy sets it to
     * null.
     */
    Equipment.DataBean device = new Equipment.DataBean();

    /**
     * The connecting dialog ignores back and outside touches, so only case 3 or 4 closes it.
     */
    private void showConnectingDialog() {
        verifyProgressCustomDialog = new ProgressCustomDialog(this, "连接中...");
        verifyProgressCustomDialog.setCancelable(false);
        verifyProgressCustomDialog.setCanceledOnTouchOutside(false);
        verifyProgressCustomDialog.show();
    }

    /**
     * Starts the connection, the dialog and the 5 s check together; the outcome depends only on
     * what success holds when the check runs.
     */
    private void connectDevice() {
        System.out.println("连接的设备号：" + device.getDeviceId());
        bleManager.connect(device.getDeviceNo());
        showConnectingDialog();
        scheduleBindCheck();

    }

    /**
     * Hex text searched for in the scan record hex by both BLE callbacks.
     */
    private String flag = "4530";
    /**
     * Plain Handler made during construction on the main thread, used for the 1 s delayed
     * dismissals.
     */
    Handler mHandler = new Handler();
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // data starts as "null", so a missing scan record never contains flag and the
                    // device is skipped.
                    String data = "null";
                    if (scanRecord != null) {
                        //转化为字符串；
                        Log.i("蓝牙搜索的设备1：", bytesToHex(scanRecord));
                        data = bytesToHex(scanRecord);
                    }
                    // The match is a substring search anywhere in the hex text of the whole
                    // record.
                    boolean matched = data.contains(flag);
                    Log.i("蓝牙搜索的设备1：", "" + device.getAddress() + "====" + device.getName());
                    // Unlike the other BLE callback, this one does not require a device name.
                    if (device.getAddress() != null && matched && !mDeviceMap.containsKey(device.getAddress())) {
                        mDeviceMap.put(device.getAddress(), device);
                        if (newDataBeanList.size() > 0) {
                            boolean exists = false;
                            for (int j = 0; j < newDataBeanList.size(); j++) {
                                if (newDataBeanList.get(j).getDeviceNo().equals(device.getAddress())) {
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                newDataBeanList.add(new Equipment.DataBean(device.getName(),
                                        device.getAddress(), true));
                            }
                        } else {
                            newDataBeanList.add(new Equipment.DataBean(device.getName(),
                                    device.getAddress(), true));
                        }
                        if (!hasScanDevice)
                            hasScanDevice = true;
                    }

                }
            };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private final ScanCallback mScanCallback = new ScanCallback() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            String data = "null";
            if (result.getScanRecord() != null) {
                //转化为字符串；
                Log.i("蓝牙搜索的设备2：", bytesToHex(result.getScanRecord().getBytes()));
                data = bytesToHex(result.getScanRecord().getBytes());
            }
            boolean matched = data.contains(flag);
            Log.i("蓝牙搜索的设备2：", "" + result.getDevice().getAddress() + "===" + result.getDevice().getName());
            // address falls back to "", but the check below already requires a non-null address,
            // so inside it address equals the device address.
            String address = result.getDevice().getAddress() == null ? "" : result.getDevice().getAddress();
            if (result.getDevice().getAddress() != null && result.getDevice().getName() != null && matched) {
                System.out.println("uuid:" + device.getDeviceId() + "--" + device.getDeviceNo());
                // Each address is taken once per scan, and newDataBeanList is kept unique by
                // address.
                if (!mDeviceMap.containsKey(address)) {
                    mDeviceMap.put(address, result.getDevice());
                    if (newDataBeanList.size() > 0) {
                        boolean exists = false;
                        for (int j = 0; j < newDataBeanList.size(); j++) {
                            if (newDataBeanList.get(j).getDeviceNo().equals(address)) {
                                exists = true;
                            }
                        }
                        if (!exists) {
                            newDataBeanList.add(new Equipment.DataBean(result.getDevice().getName(),
                                    result.getDevice().getAddress(), true));
                        }
                    } else {
                        newDataBeanList.add(new Equipment.DataBean(result.getDevice().getName(),
                                result.getDevice().getAddress(), true));
                    }
                    if (!hasScanDevice)
                        hasScanDevice = true;
                }
            }
        }

    };

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xFF maps a
     * negative byte to 0–255, so -1 gives 255 and "FF", and 10 gives "0A". An empty array gives an
     * empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Builds the scan result dialog with its text chosen by flag. Outside touches close it and
     * back does not, and it is shown only while the activity is not finishing. A worker thread
     * then sleeps 1 s and sends message 601 to handler.
     */
    private void createScanResultDialog(boolean flag, int resId) {
        if (flag) {
            progressCustomDialogSuccOrFault = new ProgressCustomDialogSuccOrFault(this, "扫描成功...", resId);
        } else {
            progressCustomDialogSuccOrFault = new ProgressCustomDialogSuccOrFault(this, "扫描失败...", resId);
        }
        progressCustomDialogSuccOrFault.setCancelable(false);
        progressCustomDialogSuccOrFault.setCanceledOnTouchOutside(true);
        if (!MyDevicesActivity.this.isFinishing()) {
            progressCustomDialogSuccOrFault.show();
        }
        new Thread(new Runnable() {
            @SuppressLint("LongLogTag")
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d(LOG, e.toString());
                }
                handler.sendEmptyMessage(601);
            }
        }).start();
    }

    /**
     * 生成校验结果的中心进度框
     *
     * @param flag  是否成功
     * @param resId 图标资源
     */
    private void createVerifyResultDialog(boolean flag, int resId) {
        // The dialog's worker thread reads flag after 1 s and sends 5 or 6; Java lets the Runnable
        // read it because it is never reassigned.
        if (flag) {
            progressCustomDialogVerifySuccOrFault =
                    new ProgressCustomDialogSuccOrFault(this, "连接成功...", resId);
        } else {
            progressCustomDialogVerifySuccOrFault =
                    new ProgressCustomDialogSuccOrFault(this, "连接失败...", resId);
        }
        progressCustomDialogVerifySuccOrFault.setCancelable(true);
        progressCustomDialogVerifySuccOrFault.setCanceledOnTouchOutside(true);
        if (!MyDevicesActivity.this.isFinishing()) {
            progressCustomDialogVerifySuccOrFault.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if (flag)
                    handler.sendEmptyMessage(5);
                else
                    handler.sendEmptyMessage(6);
            }
        }).start();
    }


    /**
     * Holds the name, detail and clickable row views of my_device_item, found once per holder.
     */
    public class MyDeviceListViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_device_name, tv_device_detail;
        public RelativeLayout rl_item;

        public MyDeviceListViewHolder(View itemView) {
            super(itemView);
            tv_device_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_device_detail = (TextView) itemView.findViewById(R.id.tv_product_detail);
            rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }
}
