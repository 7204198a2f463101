// Stand-in for the app's BLE smart mattress, a device (not a library), played on Robolectric's
// Bluetooth shadows. It advertises as the app's scan expects (a scan record holding 4530, and a
// name), accepts a GATT connection with services ffe0 (ffe4 notify) and ffe5 (ffe9 write), checks
// the CRC of each command through the app's Crc8, answers the clock command (D2) by sending the
// records it holds (F3 start, F2 environment and F4 pressure frames, F3 end), and keeps the sound
// state that the alpha (D0) and music (D1) commands set. Its answers come on its own thread, as a
// phone's GATT callbacks come on a binder thread.
package stubs.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fenmebex.kyy.Ble.Crc8;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MattressStandIn {
    private static final UUID NOTIFY_SERVICE = uuid("ffe0"), NOTIFY = uuid("ffe4"),
            WRITE_SERVICE = uuid("ffe5"), WRITE = uuid("ffe9");

    public final String address = "20:91:48:34:15:0A", name = "CC41";
    private final BluetoothDevice device;
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mattress radio");
        t.setDaemon(true);
        return t;
    });
    private final List<byte[]> records = new ArrayList<>();
    private volatile boolean refusing, card = true;
    private volatile Link link;

    // What the commands set.
    private volatile LocalDateTime clock;
    private volatile boolean alphaPlaying, musicPlaying;
    private volatile int track = 1, volume = 30, rejected;

    /** A mattress named as the app's BleManager names it, at an address of its own. */
    public MattressStandIn() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::connected);
    }

    /** Advertises, so that the phone's next LE scan finds it (Bluetooth must be on). */
    public MattressStandIn advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("the phone's Bluetooth is off");
        }
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.writeBytes(new byte[]{2, 0x01, 0x06});                               // flags
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        ad.write(text.length + 1);
        ad.write(0x09);                                                          // complete name
        ad.writeBytes(text);
        ad.writeBytes(new byte[]{5, (byte) 0xFF, 0x45, 0x30, 0x4D, 0x31});       // maker data 4530
        ScanRecord record = ScanRecord.parseFromBytes(ad.toByteArray());
        ((ShadowBluetoothLeScanner) Shadow.extract(scanner))
                .addScanResult(new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    /** Out of reach: connection attempts go unanswered. */
    public MattressStandIn refuseConnections() {
        refusing = true;
        return this;
    }

    /** Without an SD card, music play is answered with an F0 frame and nothing plays. */
    public void removeCard() {
        card = false;
    }

    // ---- records, sent on the next clock command ----

    /** An F2 environment record: temperature °C, the third environment value (hpa), noise dB. */
    public synchronized MattressStandIn environment(LocalDateTime t, int temperature, int hpa, int db) {
        records.add(frame(0xF2, temperature, hpa, db, t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(),
                t.getHour(), t.getMinute(), t.getSecond()));
        return this;
    }

    /** An F4 pressure record: the left and right values, 0 to 65535. */
    public synchronized MattressStandIn pressure(LocalDateTime t, int left, int right) {
        records.add(frame(0xF4, left >> 8, left & 0xFF, right >> 8, right & 0xFF, t.getYear() % 100,
                t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()));
        return this;
    }

    /** A record frame as it is, damaged or not. */
    public synchronized MattressStandIn record(byte[] frame) {
        records.add(frame.clone());
        return this;
    }

    /** A 15-byte frame: CD, cmd, payload (b2..b12), CRC-8 of b1..b12 through the app's Crc8, EF. */
    public static byte[] frame(int cmd, int... payload) {
        byte[] f = new byte[15];
        f[0] = (byte) 0xCD;
        f[1] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            f[2 + i] = (byte) payload[i];
        }
        f[13] = crc(f);
        f[14] = (byte) 0xEF;
        return f;
    }

    private static byte crc(byte[] f) {
        StringBuilder hex = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            hex.append(String.format("%02X", f[i] & 0xFF));
        }
        return (byte) Integer.parseInt(Crc8.GetCRC8(hex.toString()), 16);
    }

    // ---- the device's state ----

    public LocalDateTime clock() { return clock; }
    public boolean alphaPlaying() { return alphaPlaying; }
    public boolean musicPlaying() { return musicPlaying; }
    public int track() { return track; }
    public int volume() { return volume; }
    /** Commands dropped for a bad frame or CRC. */
    public int rejected() { return rejected; }
    public boolean linked() { return link != null && link.up; }

    /** Drops the link, as when the mattress is switched off or carried away. */
    public void dropLink() {
        Link l = link;
        if (l != null) {
            radio.execute(() -> ((ShadowBluetoothGatt) Shadow.extract(l.gatt)).notifyDisconnection(address));
        }
    }

    /** Waits until everything the mattress has sent so far has reached the app. */
    public void flush() {
        try {
            radio.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- the link ----

    /** A phone called connectGatt: serve the two services and come up once the call has returned. */
    private void connected(BluetoothGatt gatt) {
        if (refusing) {
            return;
        }
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Link l = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(l);
        BluetoothGattService notifyService = new BluetoothGattService(NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyService.addCharacteristic(l.notify);
        BluetoothGattService writeService = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writeService.addCharacteristic(l.write);
        shadow.addDiscoverableService(notifyService);
        shadow.addDiscoverableService(writeService);
        shadow.allowCharacteristicNotification(l.notify);
        link = l;
        new Handler(Looper.getMainLooper()).post(() -> radio.execute(() -> shadow.notifyConnection(address)));
    }

    /** Sits between the GATT shadow and the app's callback: sees the commands, sends frames. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        volatile boolean up;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_CONNECTED) {
                up = true;
                app.onConnectionStateChange(g, status, state);
            } else if (up) {
                // A disconnect is reported later, never inside the call that asked for it.
                up = false;
                radio.execute(() -> app.onConnectionStateChange(g, status, state));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            command(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }

        void send(byte[] frame) {
            radio.execute(() -> {
                if (up) {
                    notify.setValue(frame.clone());
                    app.onCharacteristicChanged(gatt, notify);
                }
            });
        }
    }

    private synchronized void command(byte[] f) {
        // The volume-up frame carries the fixed check byte 01, as the app's MusicOrder(5) sends it.
        boolean volumeUp = f.length == 15 && (f[1] & 0xFF) == 0xD1 && f[2] == 5 && f[13] == 1;
        if (f.length != 15 || (f[0] & 0xFF) != 0xCD || (f[14] & 0xFF) != 0xEF || (f[13] != crc(f) && !volumeUp)) {
            rejected++;
            return;
        }
        int arg = f[2] & 0xFF;
        switch (f[1] & 0xFF) {
            case 0xD2:
                link.send(frame(0xF3, 0, 0, 0, 0x00));
                for (byte[] r : records) {
                    link.send(r);
                }
                link.send(frame(0xF3, 0, 0, 0, 0x01));
                records.clear();
                clock = LocalDateTime.of(2000 + f[2], f[3], f[4], f[5], f[6], f[7]);
                break;
            case 0xD0:
                if (arg <= 1) {
                    alphaPlaying = arg == 0;
                }
                break;
            case 0xD1:
                if (arg == 0 && !card) {
                    link.send(frame(0xF0));
                } else if (arg <= 1) {
                    musicPlaying = arg == 0;
                } else if (arg == 3) {
                    track = Math.max(1, track - 1);
                } else if (arg == 4) {
                    track++;
                } else if (arg == 5) {
                    volume = Math.min(100, volume + 1);
                } else if (arg == 6) {
                    volume = Math.max(0, volume - 1);
                }
                break;
            default:
                rejected++;
        }
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
