/*
 * Stands in for the BLE library's Ble facade (cn.com.heaton.blelibrary, no registry serves it), over
 * android.bluetooth: LE scan through BluetoothLeScanner for Options.scanPeriod, GATT connections with a
 * timeout, notifications on the first notifying characteristic of Options.uuid_service (its CCC descriptor
 * written), and writes to Options.uuid_write_cha. Callbacks run on the main thread.
 */
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.com.heaton.blelibrary.ble.callback.BleConnCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;

public class Ble<T extends BleDevice> {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CONNECT_TIMEOUT = -1;
    private static Ble<?> sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> mConnections = new HashMap<>();
    private Context mContext;
    private Options mOptions;
    private BluetoothAdapter mAdapter;
    private boolean mScanning;
    private BleScanCallback<T> mScanCallback;

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        @SuppressWarnings("unchecked")
        public void onScanResult(int callbackType, ScanResult result) {
            if (!mScanning) {
                return;
            }
            byte[] scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            mScanCallback.onLeScan((T) new BleDevice(result.getDevice()), result.getRssi(),
                    scanRecord != null ? scanRecord : new byte[0]);
        }

        @Override
        public void onScanFailed(int errorCode) {
            stopScan();
        }
    };

    @SuppressWarnings("unchecked")
    public static synchronized <T extends BleDevice> Ble<T> getInstance() {
        if (sInstance == null) {
            sInstance = new Ble<T>();
        }
        return (Ble<T>) sInstance;
    }

    public void init(Context context, Options options) {
        if (mContext != context.getApplicationContext()) {
            // a new process (a new test run): nothing scans and nothing is connected yet
            mScanning = false;
            mConnections.clear();
        }
        mContext = context.getApplicationContext();
        mOptions = options;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBleEnable() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /** Switches Bluetooth on without asking the user. */
    public void turnOnBlueToothNo() {
        if (mAdapter != null) {
            mAdapter.enable();
        }
    }

    public void turnOffBlueTooth() {
        if (mAdapter != null) {
            mAdapter.disable();
        }
    }

    public boolean isScanning() {
        return mScanning;
    }

    /** Scans for Options.scanPeriod ms (or until stopScan); does nothing while Bluetooth is off. */
    public void startScan(BleScanCallback<T> callback) {
        BluetoothLeScanner scanner = mAdapter != null ? mAdapter.getBluetoothLeScanner() : null;
        if (mScanning || scanner == null) {
            return;
        }
        mScanCallback = callback;
        mScanning = true;
        scanner.startScan(mLeScanCallback);
        callback.onStart();
        mHandler.postDelayed(mScanTimeout, mOptions.scanPeriod);
    }

    public void stopScan() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        mHandler.removeCallbacks(mScanTimeout);
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mLeScanCallback);
        }
        mScanCallback.onStop();
    }

    public void connect(T device, BleConnCallback<T> callback) {
        Connection connection = new Connection(device, callback);
        mConnections.put(device.getBleAddress(), connection);
        BluetoothLeService.clearReceived();
        device.setConnectionState(BleDevice.CONNECTING);
        connection.gatt = device.getDevice().connectGatt(mContext, mOptions.autoConnect, connection);
        mHandler.postDelayed(connection.timeout, mOptions.connectTimeout);
    }

    /** Ends the device's connection; callback then hears onConnectionChanged with the DISCONNECT state. */
    public void disconnect(T device, BleConnCallback<T> callback) {
        Connection connection = mConnections.get(device.getBleAddress());
        if (connection != null) {
            connection.connCallback = callback;
            connection.gatt.disconnect();
        }
    }

    /** Turns notifications on once the device's services are discovered; callback hears them. */
    public void startNotify(T device, BleNotiftCallback<T> callback) {
        Connection connection = mConnections.get(device.getBleAddress());
        if (connection == null) {
            return;
        }
        connection.notifyCallback = callback;
        if (connection.servicesDiscovered) {
            callback.onServicesDiscovered(connection.gatt);
            connection.enableNotify();
        }
    }

    /** Writes data to Options.uuid_write_cha; false when the device is not ready or the write is refused. */
    public boolean write(T device, byte[] data, BleWriteCallback<T> callback) {
        Connection connection = mConnections.get(device.getBleAddress());
        if (connection == null || !connection.servicesDiscovered) {
            return false;
        }
        BluetoothGattService service = connection.gatt.getService(mOptions.uuid_service);
        BluetoothGattCharacteristic characteristic =
                service != null ? service.getCharacteristic(mOptions.uuid_write_cha) : null;
        if (characteristic == null) {
            return false;
        }
        connection.writeCallback = callback;
        characteristic.setValue(data);
        return connection.gatt.writeCharacteristic(characteristic);
    }

    /** Stops the scan and closes every connection. */
    public void destory(Context context) {
        stopScan();
        for (Connection connection : new ArrayList<>(mConnections.values())) {
            connection.close();
        }
    }

    public static class Options {
        public boolean logBleExceptions;
        public boolean throwBleException;
        public boolean autoConnect;
        public long scanPeriod = 10000;
        public long connectTimeout = 10000;
        public UUID uuid_service;
        public UUID uuid_write_cha;
    }

    /** One GATT connection; framework callbacks are handed to the main thread. */
    private class Connection extends BluetoothGattCallback {
        final T device;
        BluetoothGatt gatt;
        BleConnCallback<T> connCallback;
        BleNotiftCallback<T> notifyCallback;
        BleWriteCallback<T> writeCallback;
        boolean servicesDiscovered;

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (device.getConnectionState() == BleDevice.CONNECTING) {
                    close();
                    connCallback.onConnectException(device, CONNECT_TIMEOUT);
                }
            }
        };

        Connection(T device, BleConnCallback<T> connCallback) {
            this.device = device;
            this.connCallback = connCallback;
        }

        void close() {
            mHandler.removeCallbacks(timeout);
            if (mConnections.get(device.getBleAddress()) == this) {
                mConnections.remove(device.getBleAddress());
            }
            gatt.disconnect();
            gatt.close();
            device.setConnectionState(BleDevice.DISCONNECT);
        }

        /** Turns on notifications of the first notifying characteristic of Options.uuid_service. */
        void enableNotify() {
            BluetoothGattService service = gatt.getService(mOptions.uuid_service);
            if (service == null) {
                return;
            }
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
                    continue;
                }
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    notifyReady();
                    return;
                }
                descriptor.setValue((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                return;
            }
        }

        void notifyReady() {
            notifyCallback.onNotifySuccess(gatt);
            notifyCallback.onReady(device);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mConnections.get(device.getBleAddress()) != Connection.this) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        mHandler.removeCallbacks(timeout);
                        device.setConnectionState(BleDevice.CONNECTED);
                        gatt.discoverServices();
                        connCallback.onConnectionChanged(device);
                    } else if (newState != BluetoothProfile.STATE_CONNECTED) {
                        boolean wasConnected = device.isConnected();
                        close();
                        if (wasConnected) {
                            connCallback.onConnectionChanged(device);
                        } else {
                            connCallback.onConnectException(device, status);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS || !device.isConnected()) {
                        return;
                    }
                    servicesDiscovered = true;
                    if (notifyCallback != null) {
                        notifyCallback.onServicesDiscovered(gatt);
                        enableNotify();
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS && notifyCallback != null
                            && CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                        notifyReady();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            final String text = value != null ? new String(value, Charset.forName("UTF-8")) : "";
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (notifyCallback != null) {
                        notifyCallback.onChanged(device, characteristic);
                    }
                    BluetoothLeService.received(text);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic characteristic,
                                          final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS && writeCallback != null) {
                        writeCallback.onWriteSuccess(characteristic);
                    }
                }
            });
        }
    }
}
