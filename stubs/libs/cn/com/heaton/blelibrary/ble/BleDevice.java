/*
 * Stands in for the BLE library's BleDevice (cn.com.heaton.blelibrary, no registry serves it): a scanned
 * Bluetooth LE device with a display name and its connection state.
 */
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    static final int DISCONNECT = 2503;
    static final int CONNECTING = 2504;
    static final int CONNECTED = 2505;

    private final BluetoothDevice mDevice;
    private String mBleName;
    private int mConnectionState = DISCONNECT;

    BleDevice(BluetoothDevice device) {
        mDevice = device;
        mBleName = device.getName() != null ? device.getName() : "";
    }

    BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getBleAddress() {
        return mDevice.getAddress();
    }

    public String getBleName() {
        return mBleName;
    }

    public void setBleName(String bleName) {
        mBleName = bleName;
    }

    public boolean isConnected() {
        return mConnectionState == CONNECTED;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    void setConnectionState(int connectionState) {
        mConnectionState = connectionState;
    }

    @Override
    public String toString() {
        return "BleDevice{name='" + mBleName + "', address='" + getBleAddress() + "', state=" + mConnectionState + "}";
    }
}
