/*
 * Stands in for the Bluetooth smart locks (names holding ZALDERO or AWLNT) that these machines lack. A
 * Robolectric shadow of BluetoothLeScanner: every LE scan sees the locks in range, and each lock accepts GATT
 * connections on Robolectric's device and GATT shadows, offering service 0000fff0 with characteristic 0000fff6
 * (write, notify). Once notifications are on, the lock sends its IMSI and IMEI, one line per notification. An
 * unlock frame written to 0000fff6 (0x78 0x68 0x6B 0x79 0x03, 4 random bytes, 4 key bytes derived from the MAC,
 * 0x77 0x88 0x55 0xAA) is answered by the notification 0x78 0x68 0x6B 0x79 0x03 status 0x77 0x88 0x55 0xAA,
 * status 0 when the key fits the lock's MAC and 2 when it does not; other writes get no answer.
 * Each run (each test) starts with two locks in range: ZALDERO-L0003 C4:BE:84:A1:00:03 (the seed's lock ZALDERO-L0003)
 * and AWLNT-N0006 C1:02:03:04:05:06 (not yet registered).
 * Input: FakeLock.add(name, mac, imsi, imei), FakeLock.remove(mac), FakeLock.send(mac, text) (the connected lock
 * sends more text); FakeLock.unlocks(mac) counts openings.
 */
package cn.dalvovia.smartgj.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@Implements(BluetoothLeScanner.class)
public class FakeLock extends ShadowBluetoothLeScanner {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final Map<String, Lock> LOCKS = new LinkedHashMap<>();
    private static Application sRun;

    /** Each run (each test has its own Application) starts with the seed's Bluetooth lock ZALDERO-L0003 and a new lock. */
    private static synchronized void sameRun() {
        if (sRun != RuntimeEnvironment.getApplication()) {
            sRun = RuntimeEnvironment.getApplication();
            LOCKS.clear();
            put("ZALDERO-L0003", "C4:BE:84:A1:00:03", "460001234500003", "861234567800003");
            put("AWLNT-N0006", "C1:02:03:04:05:06", "460001234500006", "861234567800006");
        }
    }

    private static void put(String name, String mac, String imsi, String imei) {
        LOCKS.put(mac.toUpperCase(), new Lock(name, mac.toUpperCase(), imsi, imei));
    }

    /** Puts a lock in range (replacing the one with the same MAC); IMSI and IMEI are what it reports. */
    public static synchronized void add(String name, String mac, String imsi, String imei) {
        sameRun();
        put(name, mac, imsi, imei);
    }

    /** Takes a lock out of range: later scans no longer see it. */
    public static synchronized void remove(String mac) {
        sameRun();
        LOCKS.remove(mac.toUpperCase());
    }

    /** The connected lock sends the text as one more notification (when notifications are on). */
    public static synchronized void send(String mac, String text) {
        sameRun();
        Lock lock = LOCKS.get(mac.toUpperCase());
        if (lock != null && lock.connection != null) {
            lock.connection.send(text);
        }
    }

    /** How many unlock frames with the right key the lock has accepted. */
    public static synchronized int unlocks(String mac) {
        sameRun();
        Lock lock = LOCKS.get(mac.toUpperCase());
        return lock != null ? lock.unlocks : 0;
    }

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, final ScanCallback callback) {
        super.startScan(filters, settings, callback);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Lock[] locks;
        synchronized (FakeLock.class) {
            sameRun();
            locks = LOCKS.values().toArray(new Lock[0]);
        }
        for (Lock lock : locks) {
            final ScanResult result = lock.advertise(adapter);
            boolean wanted = filters == null || filters.isEmpty();
            for (int i = 0; !wanted && i < filters.size(); i++) {
                wanted = filters.get(i).matches(result);
            }
            if (wanted) {
                main(new Runnable() {
                    @Override
                    public void run() {
                        if (getScanCallbacks().contains(callback)) {
                            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                        }
                    }
                });
            }
        }
    }

    private static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The key bytes of reqUnlockNew: (MAC[i] + rand[i] + MAC[i+1]) ^ rand[(i+1) % 4], on signed bytes. */
    private static boolean keyFits(String mac, byte[] frame) {
        String[] parts = mac.split(":");
        for (int i = 0; i < 4; i++) {
            int key = (Integer.parseInt(parts[i], 16) + frame[5 + i] + Integer.parseInt(parts[i + 1], 16))
                    ^ frame[5 + (i + 1) % 4];
            if ((byte) key != frame[9 + i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isUnlockFrame(byte[] f) {
        return f != null && f.length == 17 && f[0] == 0x78 && f[1] == 0x68 && f[2] == 0x6B && f[3] == 0x79
                && f[4] == 0x03 && f[13] == 0x77 && f[14] == (byte) 0x88 && f[15] == 0x55 && f[16] == (byte) 0xAA;
    }

    /** The lock's side of its current GATT connection. */
    private abstract static class Link extends BluetoothGattCallback {
        abstract void send(String line);
    }

    private static class Lock {
        final String name;
        final String mac;
        final String imsi;
        final String imei;
        int unlocks;
        Link connection;

        Lock(String name, String mac, String imsi, String imei) {
            this.name = name;
            this.mac = mac;
            this.imsi = imsi;
            this.imei = imei;
        }

        /** Its advertisement: flags, complete local name, 16-bit service UUID 0xfff0. */
        ScanResult advertise(BluetoothAdapter adapter) {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            shadowOf(device).setName(name);
            shadowOf(device).setGattConnectionInterceptor(this::attach);
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            byte[] record = new byte[n.length + 9];
            System.arraycopy(new byte[] {2, 1, 6, (byte) (n.length + 1), 9}, 0, record, 0, 5);
            System.arraycopy(n, 0, record, 5, n.length);
            System.arraycopy(new byte[] {3, 3, (byte) 0xf0, (byte) 0xff}, 0, record, n.length + 5, 4);
            return new ScanResult(device, ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
        }

        /** Serves one GATT connection; the link comes up after connectGatt has returned. */
        void attach(final BluetoothGatt gatt) {
            final ShadowBluetoothGatt link = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            final BluetoothGattCharacteristic port = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            port.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(port);
            link.addDiscoverableService(service);
            link.allowCharacteristicNotification(port);
            final BluetoothGattCallback app = link.getGattCallback();
            final boolean[] notifying = new boolean[1];
            link.setGattCallback(new Link() {
                {
                    Lock.this.connection = this;
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                    if (CLIENT_CONFIG.equals(d.getUuid()) && d.getCharacteristic() == port) {
                        notifying[0] = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        if (notifying[0]) {
                            send(imsi + "\n");
                            send(imei + "\n");
                        }
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    app.onCharacteristicWrite(g, c, status);
                    byte[] frame = c.getValue();
                    if (c != port || !isUnlockFrame(frame)) {
                        return;
                    }
                    boolean fits = keyFits(mac, frame);
                    if (fits) {
                        synchronized (FakeLock.class) {
                            unlocks++;
                        }
                    }
                    send(new byte[] {0x78, 0x68, 0x6B, 0x79, 0x03, (byte) (fits ? 0 : 2), 0x77, (byte) 0x88, 0x55,
                            (byte) 0xAA});
                }

                @Override
                void send(String line) {
                    send(line.getBytes(StandardCharsets.UTF_8));
                }

                void send(final byte[] value) {
                    main(new Runnable() {
                        @Override
                        public void run() {
                            if (notifying[0] && link.isConnected() && !link.isClosed()) {
                                port.setValue(value);
                                app.onCharacteristicChanged(gatt, port, value);
                            }
                        }
                    });
                }
            });
            main(new Runnable() {
                @Override
                public void run() {
                    link.notifyConnection(mac);
                }
            });
        }
    }
}
