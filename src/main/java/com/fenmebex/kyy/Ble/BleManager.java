/*
 * Manages a single Bluetooth LE GATT link to one peripheral. It finds the adapter, scans,
 * connects, and on service discovery picks a receive characteristic and a send characteristic,
 * turning on notifications for each. It sends 15-byte framed commands. Each incoming 15-byte
 * notification is hex-encoded and CRC-checked, then routed by its command byte: f2/f4 frames are
 * stored in the database, f3 frames start or stop a progress HUD, and f0 frames can show a toast.
 * The call order is getBleManager, then a scan, then connect(address); the GATT callback drives
 * everything after that. Disconnection runs close(), which clears the characteristics, address,
 * name, password and listeners. The static queue and count are shared process-wide and are reset
 * on completed writes and on close.
 */
package com.fenmebex.kyy.Ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenmebex.kyy.appConfig.AppManager;
import com.fenmebex.kyy.appConfig.UserInfo;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.greenDaoBean.BLEData;
import com.fenmebex.kyy.greenDaoHelper.DaoManager;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleManager {
    public static final String deviceName = "CC41";
    /**
     * Milliseconds after which scanLeDevice and scanDevice stop their scan and send MSG_SCANNING
     * to the caller's Handler.
     */
    public static final long SCAN_PERIOD = 5000;
    /**
     * What-codes for a caller's Handler; both scan methods send MSG_SCANNING when a scan ends or
     * is stopped.
     */
    public static final int MSG_SCANNING = 0;
    public static final int MSG_SCAN_SUCCESS = 1;
    public static final int MSG_SCAN_FAIL = 2;
    public static final int MSG_VERIFY_SUCCESS_START = 3;
    public static final int MSG_VERIFY_FAIL_START = 4;
    public static final int MSG_VERIFY_SUCCESS_END = 5;
    public static final int MSG_VERIFY_FAIL_END = 6;
    public static final int MSG_CHECK_HAVE_TREATING = 7;
    public static final int MSG_CHECK_NO_TREATING = 8;
    private static final String TAG = BleManager.class.getSimpleName();
    /**
     * Request code handed to startActivityForResult in startBle, so the calling Activity can match
     * the result.
     */
    private static int REQUEST_ENABLE_BT = 1;
    /**
     * Lazily created shared instance; it is set back to null when initialize fails, so the next
     * getBleManager call tries again.
     */
    private static BleManager sBleManager;
    /**
     * Each received notification byte is appended here as "," plus its signed decimal value, so
     * 0xcd becomes ",-51". It is cleared on a completed write, in writeCharacteristic(ch) and in
     * close.
     */
    public static String queue = "";
    /**
     * Reset to 0 at the same points where queue is cleared.
     */
    public static int count = 0;
    /**
     * Set true on STATE_CONNECTED and false on STATE_DISCONNECTED by mGattCallback, alongside
     * MyApplication.isConn.
     */
    public boolean connetionStatus;
    private android.bluetooth.BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Found during service discovery and null again after close; writeValueByCharacteristic checks
     * it before sending.
     */
    private BluetoothGattCharacteristic mSendCharacteristic;
    private BluetoothGattCharacteristic mReceiveCharacteristic;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Created when an f3 frame carries 00 in byte 5 and dismissed when byte 5 is 01; it is only
     * touched on the UI thread.
     */
    private KProgressHUD syncHud;
    /**
     * Compared as text against UUID.toString(), which yields lowercase hex, so this literal has to
     * stay lowercase.
     */
    private static final String serviceUUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String CharacteristicUUID = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * The context from the first getBleManager call, kept for the singleton's lifetime and used
     * for the system service, connectGatt, SharedPreferences and local broadcasts.
     */
    private Context mContext;
    private String mDeviceName;
    /**
     * While this is non-null, isConnecting reports true; close sets it back to null.
     */
    private String mDevicePwd;

    private OnConnectListener mOnConnectListener;
    private OnDisconnectListener mOnDisconnectListener;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;

    /**
     * Returns the shared instance. The first call creates it with the given context, and later
     * calls ignore their context argument. Returns null when no BluetoothManager or adapter can be
     * obtained.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static BleManager getBleManager(Context context) {

        if (sBleManager == null) {
            sBleManager = new BleManager(context);
            if (!sBleManager.initialize()) {
                sBleManager = null;
                return null;
            }
        }
        return sBleManager;

    }

    /**
     * Stores the context only; getBleManager runs initialize right after construction.
     */
    private BleManager(Context context) {
        mContext = context;
    }

    public boolean isConnetionStatus() {
        return connetionStatus;
    }

    public void setConnetionStatus(boolean connetionStatus) {
        this.connetionStatus = connetionStatus;
    }


    /**
     * Looks up the system BluetoothManager and then the adapter. Returns false if either is
     * missing, so getBleManager discards the half-built instance.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (android.bluetooth.BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // On Lollipop and later scanDevice fetches the LE scanner when it scans, since
        // getBluetoothLeScanner returns null while Bluetooth is off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }

        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Reads and writes the same receive-characteristic field that discovery fills and close
     * clears.
     */
    public void setCharacteristic(BluetoothGattCharacteristic targetChara) {

        mReceiveCharacteristic = targetChara;
    }

    public BluetoothGattCharacteristic getCharacteristic() {

        return mReceiveCharacteristic;
    }

    public String getDeviceAddress() {
        return mBluetoothDeviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        mBluetoothDeviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDevicePwd() {
        return mDevicePwd;
    }

    public void setDevicePwd(String pwd) {
        mDevicePwd = pwd;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        mOnConnectListener = listener;
    }

    public void setOnDisconnectListener(OnDisconnectListener listener) {
        mOnDisconnectListener = listener;
    }


    public void setOnServiceDiscoverListener(OnServiceDiscoverListener listener) {
        mOnServiceDiscoverListener = listener;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener listener) {
        mOnDataAvailableListener = listener;
    }

    /**
     * Resolves the address to a device and opens GATT with autoConnect false and mGattCallback. A
     * true result only means the request was issued; the actual connection is reported later in
     * onConnectionStateChange. Per the platform API, getRemoteDevice throws
     * IllegalArgumentException for a malformed address.
     */
    public boolean connect(String address) {
        System.out.println("222222222222");
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        return true;
    }


    /**
     * Called from the GATT callback thread once the link reports STATE_CONNECTED.
     */
    public interface OnConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    /**
     * Called on STATE_DISCONNECTED, just before close clears all listeners.
     */
    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }


    /**
     * Called after discovery has assigned the characteristics, so getCharacteristic is already
     * usable inside it.
     */
    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    /**
     * mGattCallback forwards characteristic reads through onCharacteristicRead.
     */
    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    /**
     * Platform callbacks for the connection opened in connect. They run off the UI thread, which
     * is why UI work below is posted with runOnUiThread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            Log.d("BleManagerConnect", "" + newState);
            // On connect, set both flags, notify the listener, then ask mBluetoothGatt to discover
            // services; the answer arrives in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                MyApplication.isConn = true;
                connetionStatus = true;


                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnect(gatt);
                }

                Log.d(TAG, "Connected to GATT server.");
                Log.d(TAG, "Attempting to start service discovery:" +

                        mBluetoothGatt.discoverServices());
                Log.d("BleManagerConnect", "STATE_CONNECTED");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d("BleManagerConnect", "STATE_DISCONNECTED");
                MyApplication.isConn = false;
                connetionStatus = false;
                // The listener must run before close(), because close sets mOnDisconnectListener
                // to null.
                if (mOnDisconnectListener != null) {
                    mOnDisconnectListener.onDisconnect(gatt);

                }

                // Releases the GATT handle and clears characteristics, address, name, password,
                // listeners and the queue, then synchronousData(false) is called.
                close();
                UserInfo.sharedUserInfo().synchronousData(false);
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Discovery results are used only when the status is success and a discovery listener
            // is set. In any other case nothing is assigned, no broadcast is sent and no time
            // frame goes out.
            if (status == BluetoothGatt.GATT_SUCCESS && mOnServiceDiscoverListener != null) {
                List<BluetoothGattService> services = gatt.getServices();
                // Every service is checked. Under serviceUUID the ffe4 characteristic becomes the
                // receive characteristic; under the ffe5 service the ffe9 characteristic becomes
                // the send characteristic.
                for (final BluetoothGattService ser : services) {
                    Log.d("INSTRUCT", "getUuid=" + ser.getUuid() + "  uuid:" + serviceUUID);
                    if (ser.getUuid().toString().equals(serviceUUID)) {
                        Log.d("INSTRUCT", "_________________________________________________ ");
                        for (final BluetoothGattCharacteristic characteristic : ser.getCharacteristics()) {
                            Log.d("INSTRUCT", "Characteristi=" + characteristic.getUuid().toString());
                            if (characteristic.getUuid().toString().equals("0000ffe4-0000-1000-8000-00805f9b34fb")) {
                                mReceiveCharacteristic = characteristic;
                                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                                // Stops at the first matching characteristic within this service.
                                break;
                            }
                        }
                    }
                    if (ser.getUuid().toString().equals("0000ffe5-0000-1000-8000-00805f9b34fb")) {
                        Log.d("INSTRUCT", "_________________________________________________ ");
                        for (final BluetoothGattCharacteristic characteristic : ser.getCharacteristics()) {
                            Log.d("INSTRUCT", "Characteristi=" + characteristic.getUuid().toString());
                            if (characteristic.getUuid().toString().equals("0000ffe9-0000-1000-8000-00805f9b34fb")) {
                                mSendCharacteristic = characteristic;
                                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                                break;
                            }
                        }
                    }
                }
                // Once a send characteristic exists, a local "InitializationDevice" broadcast goes
                // out. If MyApplication.isConn is set, TimeOrder is also sent through
                // MyApplication.bleManager, and its 200 ms sleep blocks this callback thread.
                if (mSendCharacteristic != null) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("InitializationDevice"));
                    if (MyApplication.isConn) {
                        MyApplication.bleManager.TimeOrder();
                    }
                }
                Log.d("device11", "" + mBluetoothGatt.getDevice().getUuids());
                // Called last, after both characteristic fields have been set.
                mOnServiceDiscoverListener.onServiceDiscover(gatt);
            } else {
                Log.w(TAG, "INSTRUCT received: " + status);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Forwards the result of a readCharacteristic request to the data listener, if one is
            // set.
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
            }
            Log.d("INSTRUCT", characteristic.getValue().toString());
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {


            // Each notification is appended to queue and also turned into a lowercase hex string,
            // two characters per byte; 0x0d becomes "0d".
            byte[] data = characteristic.getValue();
            for (int i = 0; i < data.length; i++) {
                queue += "," + data[i];
            }
            String str = "";
            for (int i = 0; i < data.length; i++) {
                if (Integer.toHexString(data[i] & 0xFF).length() == 1) {
                    str += "0" + Integer.toHexString(data[i] & 0xFF);
                } else {
                    str += Integer.toHexString(data[i] & 0xFF);
                }
            }

            System.out.println("收到下位机的信息：" + str + "--length:" + data.length);
            // Only 15-byte frames are handled, which gives 30 hex characters. Chars 2..25 are
            // bytes 1..12 (the command plus 11 payload bytes), and chars 26..27 are byte 13, the
            // CRC. Header byte 0 and tail byte 14 are not checked here. Frames of any other length
            // are only logged.
            if (data.length == 15) {

                // The CRC is padded to two characters and compared as text, so it must match the
                // lowercase hex from the frame exactly. A frame that fails the check is dropped
                // silently.
                String crc = Crc8.GetCRC8(str.substring(2, 26));
                if (crc.length() <= 1) {
                    crc = "0" + crc;
                }
                if (crc.equals(str.substring(26, 28))) {
                    // Chars 2..3 are the command byte. An f2 or f4 frame is stored whole, as its
                    // hex string, together with a local timestamp.
                    if (str.substring(2, 4).equals("f2") || str.substring(2, 4).equals("f4")) {
                        // 收到同步的数据
                        Log.i("存储数据", str);
                        // The timestamp uses the device's current time in the pattern
                        // yyyy-MM-dd_HH-mm-ss_SS.
                        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SS").format(new Timestamp(System.currentTimeMillis()));
                        DaoManager.getInstance().insertBleData(new BLEData(null, str, time));
                        // Fetches every stored row just to log how many there are.
                        Log.i("存储数据", "数据库里的数据条数：" + DaoManager.getInstance().searchAllBleData().size());


                    } else if (str.substring(2, 4).equals("f3")) {
                        // For f3, chars 10..11 (byte 5) select the phase: 00 shows the HUD and 01
                        // dismisses it and calls synchronousData(false). The HUD is a dialog, so it
                        // is made on the UI thread, not on this binder thread.
                        if (str.substring(10, 12).equals("00")) {
                            // 开始同步
                            AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Built inside the Runnable, so it attaches to whichever
                                    // activity is current when the UI thread runs it. It cannot be
                                    // cancelled by the user.
                                    syncHud = KProgressHUD.create(AppManager.getAppManager().currentActivity())
                                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                            .setCancellable(false).setLabel("同步数据过程中请勿关闭App");
                                    syncHud.show();
                                }
                            });
                        }
                        // synchronousData(false) runs right away on this thread, which can be
                        // before the posted dismiss has run.
                        if (str.substring(10, 12).equals("01")) {
                            // 同步结束
                            AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Covers an end frame that arrives with no start frame before
                                    // it, when no HUD was ever made.
                                    if (syncHud != null) {
                                        syncHud.dismiss();
                                    }
                                }
                            });
                            UserInfo.sharedUserInfo().synchronousData(false);
                        }
                    } else if (str.substring(2, 4).equals("f0") && MyApplication.getInstance().isTapMusic) {
                        MyApplication.getInstance().isTapMusic = false;
                        AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the application context; the current activity is only used
                                // to reach the UI thread.
                                Toast.makeText(MyApplication.mcontext, "请插入SD卡", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            }
        }

        // Each completed write empties queue and zeroes count, so queue only holds bytes received
        // since the last completed write.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            count = 0;
            queue = "";
        }

    };

    /**
     * When isLongCommand is true, the frame's lowercase hex is first added to a JSON list in
     * SharedPreferences, then the frame is written to the send characteristic. Every call then
     * sleeps 200 ms on the caller's thread, which spaces out consecutive writes but blocks that
     * thread.
     */
    public void writeValueByCharacteristic(byte[] frame, boolean isLongCommand) {
        if (isLongCommand) {
            String hex = "";

            for (int i = 0; i < frame.length; i++) {

                if (Integer.toHexString(frame[i] & 0xFF).length() == 1) {
                    hex += "0" + Integer.toHexString(frame[i] & 0xFF);
                } else {
                    hex += Integer.toHexString(frame[i] & 0xFF);
                }
            }
            // When nothing is stored yet, a new list is written with Gson; otherwise the stored
            // JSON is parsed with fastjson and the hex is appended. Entries build up in send
            // order, and nothing in this class removes them.
            SharedPreferences sp = mContext.getSharedPreferences("repeatDirective", Context.MODE_PRIVATE);
            String repeatDirectives = sp.getString("repeatDirective", "");
            if (repeatDirectives == "") {
                List<String> directives = new ArrayList<>();
                directives.add(hex);
                sp.edit().putString("repeatDirective", new Gson().toJson(directives)).commit();
            } else {
                JSONArray jsonArr = JSONObject.parseArray(repeatDirectives);
                jsonArr.add(hex);
                sp.edit().putString("repeatDirective", jsonArr.toJSONString()).commit();
            }

        }


        // Before discovery or after close there is no send characteristic, so the frame is dropped
        // with a toast. A long command is still recorded, because recording happens first.
        if (mSendCharacteristic != null) {
            mSendCharacteristic.setValue(frame);
            mBluetoothGatt.writeCharacteristic(mSendCharacteristic);
        } else {

            Toast.makeText(MyApplication.mcontext, "设备连接异常", Toast.LENGTH_SHORT).show();
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    // Frame: 0xcd header, command, 11 payload bytes, CRC8 over bytes 1..12, 0xef tail
    public void AlphaOrder(int off) {

        // Command d0; the argument goes into byte 2, truncated to its low 8 bits. With off = 1 the
        // frame is cd d0 01, then ten 00 bytes, then the CRC, then ef.
        byte[] b = new byte[15];
        b[0] = (byte) 0xcd;
        b[1] = (byte) 0xd0;

        b[2] = (byte) off;
        b[3] = (byte) 0x00;
        b[4] = (byte) 0x00;
        b[5] = (byte) 0x00;
        b[6] = (byte) 0x00;
        b[7] = (byte) 0x00;
        b[8] = (byte) 0x00;
        b[9] = (byte) 0x00;
        b[10] = (byte) 0x00;
        b[11] = (byte) 0x00;
        b[12] = (byte) 0x00;
        // Bytes 1..12 are copied for the CRC; these are the same bytes the receive side checks
        // with substring(2, 26).
        byte[] bb = new byte[]{b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9], b[10], b[11], b[12]};
        b[13] = CRC8(bb, 12);
        b[14] = (byte) 0xef;
        writeValueByCharacteristic(b, true);
        String str = "";
        for (int i = 0; i < b.length; i++)
            str += " " + Integer.toHexString(b[i] & 0xFF);
        // Bytes are logged without zero padding, so a zero byte shows as "0".
        Log.d("INSTRUCT", "Alpha播放指令: " + str);
    }

    /**
     * Same frame layout as AlphaOrder, with command d1 and the argument in byte 2.
     */
    public void MusicOrder(int off) {

        byte[] b = new byte[15];
        b[0] = (byte) 0xcd;
        b[1] = (byte) 0xd1;

        b[2] = (byte) off;
        b[3] = (byte) 0x00;
        b[4] = (byte) 0x00;
        b[5] = (byte) 0x00;
        b[6] = (byte) 0x00;
        b[7] = (byte) 0x00;
        b[8] = (byte) 0x00;
        b[9] = (byte) 0x00;
        b[10] = (byte) 0x00;
        b[11] = (byte) 0x00;
        b[12] = (byte) 0x00;
        byte[] bb = new byte[]{b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9], b[10], b[11], b[12]};
        // When off is 5, byte 13 is set to the fixed value 1 instead of the computed CRC.
        b[13] = off == 5 ? 1 : CRC8(bb, 12);
        b[14] = (byte) 0xef;
        writeValueByCharacteristic(b, true);
        String str = "";
        for (int i = 0; i < b.length; i++)
            str += " " + Integer.toHexString(b[i] & 0xFF);
        Log.d("INSTRUCT", "音乐播放指令: " + str);

    }

    /**
     * Formats the current time in Joda's default zone as "yy-MM-dd HH:mm:ss" and splits it into
     * six numbers, one byte each, in bytes 2..7. The values are plain binary, not BCD: 13:05:09
     * gives 0d 05 09. The year has two digits, so it fits in a byte.
     */
    public void TimeOrder() {
        DateTime dateTime = new DateTime();
        String[] times = dateTime.toString("yy-MM-dd HH:mm:ss").split(" ");
        Log.i("时间====", times[0].split("-")[0] + "==" + times[0].split("-")[1] + "==" + times[0].split("-")[2]);
        int year = Integer.parseInt(times[0].split("-")[0]);
        int month = Integer.parseInt(times[0].split("-")[1]);
        int day = Integer.parseInt(times[0].split("-")[2]);
        int hour = Integer.parseInt(times[1].split(":")[0]);
        int minute = Integer.parseInt(times[1].split(":")[1]);
        int second = Integer.parseInt(times[1].split(":")[2]);
        byte[] b = new byte[15];
        b[0] = (byte) 0xcd;
        b[1] = (byte) 0xd2;

        b[2] = (byte) year;
        b[3] = (byte) month;
        b[4] = (byte) day;
        b[5] = (byte) hour;
        b[6] = (byte) minute;
        b[7] = (byte) second;
        b[8] = (byte) 0x00;
        b[9] = (byte) 0x00;
        b[10] = (byte) 0x00;
        b[11] = (byte) 0x00;
        b[12] = (byte) 0x00;
        byte[] bb = new byte[]{b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9], b[10], b[11], b[12]};

        b[13] = CRC8(bb, 12);
        b[14] = (byte) 0xef;
        writeValueByCharacteristic(b, true);
        String str = "";
        for (int i = 0; i < b.length; i++)
            str += " " + Integer.toHexString(b[i] & 0xFF);
        Log.d("INSTRUCT", "时间指令: " + str);
    }

    /**
     * Turns the bytes into uppercase hex, passes that to Crc8.GetCRC8, pads the result to two
     * characters and parses it back into one byte. If the result has more than two characters,
     * only its first byte is kept.
     */
    public byte CRC8(byte[] bytes, int length) {
        String str = bytes2HexString(bytes);
        String crc8 = Crc8.GetCRC8(str);
        Log.i("crc8", crc8);
        if (crc8.length() == 1) {
            crc8 = "0" + crc8;
        }
        Log.i("crc8", String.valueOf(HexString2Bytes(crc8).length));
        return (HexString2Bytes(crc8)[0]);
    }

    /**
     * Turns each pair of characters into one byte. Because size / 2 rounds down, an odd trailing
     * character is ignored. For example, "3F" gives {0x3F}.
     */
    public static byte[] HexString2Bytes(String src) {
        int size = src.length();
        byte[] ret = new byte[size / 2];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < size / 2; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    /**
     * Each character is decoded as a hex digit through Byte.decode("0x" + c). The high digit is
     * shifted left by 4 and XORed with the low digit, which equals OR because the nibbles don't
     * overlap: '3','F' gives 0x30 ^ 0x0F = 0x3F. A character that is not a hex digit throws
     * NumberFormatException.
     */
    public static byte uniteBytes(byte src0, byte src1) {
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1}))
                .byteValue();
        return (byte) (b0 ^ b1);
    }


    /**
     * Produces uppercase, zero-padded hex, so {0x0d, 0xd2} becomes "0DD2". The frame strings
     * elsewhere in this class are lowercase.
     */
    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }


    /**
     * Only asks the stack to drop the link; cleanup happens once STATE_DISCONNECTED reaches
     * mGattCallback and runs close.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }


    /**
     * Clears state and listeners even when there is no GATT handle. Listeners therefore have to be
     * set again before the next connect if callbacks are wanted.
     */
    public void close() {
        count = 0;
        queue = "";
        mSendCharacteristic = null;
        mReceiveCharacteristic = null;
        mBluetoothDeviceAddress = null;
        mDeviceName = null;
        mDevicePwd = null;
        mOnConnectListener = null;
        mOnDisconnectListener = null;
        mOnServiceDiscoverListener = null;
        mOnDataAvailableListener = null;

        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }


    /**
     * The value arrives later in onCharacteristicRead, which forwards it to the data listener.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }



    /**
     * Sets notification on the open GATT handle; it returns early with a log before connect and
     * after close.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Empties queue and count before writing. The caller must set the characteristic's value
     * beforehand. This version records nothing and does not sleep.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic ch) {
        count = 0;
        queue = "";
        if (mBluetoothGatt != null) {
            mBluetoothGatt.writeCharacteristic(ch);
        }
    }

    /**
     * Written by writeCharacteristic(ch, kind) each time that method issues a write.
     */
    String characterKind = "";

    /**
     * Stores kind only when a write was actually issued. Unlike the one-argument version, it
     * leaves queue and count alone.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic ch, String kind) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.writeCharacteristic(ch);
            characterKind = kind;
        }
    }

    /**
     * Null before connect and after close; otherwise it returns the services found by discovery.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null)
            return null;
        return mBluetoothGatt.getServices();
    }

    public boolean isSupportBle() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * The adapter is non-null for any instance returned by getBleManager, because initialize
     * rejects a missing adapter.
     */
    public boolean isEnableBle() {
        return mBluetoothAdapter.isEnabled();
    }


    /**
     * Reflects only whether a device password is stored, not the GATT connection state.
     */
    public boolean isConnecting() {
        return mDevicePwd != null;
    }


    /**
     * The context must be an Activity, since the cast throws ClassCastException otherwise; the
     * result comes back with REQUEST_ENABLE_BT.
     */
    public void startBle(Context context) {
        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }


    /**
     * To start, it schedules a stop after SCAN_PERIOD on the handler's thread and then begins the
     * scan; to stop, it stops right away. Each start schedules its own delayed stop, so stopping
     * early still leaves that stop to fire later and send another MSG_SCANNING.
     */
    @SuppressWarnings("deprecation")
    public void scanLeDevice(final boolean enable, final Handler handler,
                             final BluetoothAdapter.LeScanCallback scanCallback) {
        if (enable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(scanCallback);
                    handler.sendEmptyMessage(MSG_SCANNING);
                }
            }, SCAN_PERIOD);

            mBluetoothAdapter.startLeScan(scanCallback);

        } else {
            mBluetoothAdapter.stopLeScan(scanCallback);
            handler.sendEmptyMessage(MSG_SCANNING);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void scanDevice(final boolean enable, final Handler handler,
                           final ScanCallback scanCallback) {
        // Same timing as scanLeDevice, with the adapter's LE scanner of this moment.
        bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (enable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops whichever scanner the field holds when this runs, which can be one
                    // fetched by a later scanDevice call.
                    bluetoothLeScanner.stopScan(scanCallback);
                    handler.sendEmptyMessage(MSG_SCANNING);
                }
            }, SCAN_PERIOD);

            bluetoothLeScanner.startScan(scanCallback);

        } else {
            bluetoothLeScanner.stopScan(scanCallback);
            handler.sendEmptyMessage(MSG_SCANNING);
        }
    }


    /**
     * Public field, set through setWriteCharacSuccListener.
     */
    public setCharacterSussCallBack successCallBack;

    /**
     * Callback taking an int status; stored in successCallBack.
     */
    public interface setCharacterSussCallBack {
        void setCharacterStatus(int status);
    }

    public setPressRadioCallBack mPressRadioCallBack;

    /**
     * Callback taking an int array; stored in mPressRadioCallBack by setPressRadioListener.
     */
    public interface setPressRadioCallBack {
        void getCharacterValue(int[] values);
    }

    public setPressMusicRadioCallBack mPressMusicRadioCallBack;

    /**
     * Has the same signature as setPressRadioCallBack but is kept separately, in
     * mPressMusicRadioCallBack.
     */
    public interface setPressMusicRadioCallBack {
        void getCharacterValue(int[] values);
    }


    /**
     * Each of these setters replaces the previous callback; passing null removes it.
     */
    public void setWriteCharacSuccListener(setCharacterSussCallBack successCallBack) {
        this.successCallBack = successCallBack;
    }

    public void setPressRadioListener(setPressRadioCallBack mPressRadioCallBack) {
        this.mPressRadioCallBack = mPressRadioCallBack;
    }

    public void setPressMusicRadioListener(setPressMusicRadioCallBack mPressMusicRadioCallBack) {
        this.mPressMusicRadioCallBack = mPressMusicRadioCallBack;
    }

}
