/*
 * Stands in for the BLE library's connection callback (cn.com.heaton.blelibrary, no registry serves it).
 * The device parameters are BleDevice (not T), so Kotlin overrides with BleDevice or BleDevice? both match.
 */
package cn.com.heaton.blelibrary.ble.callback;

import cn.com.heaton.blelibrary.ble.BleDevice;

public abstract class BleConnCallback<T> {

    /** Called when the device becomes connected, and when a connection ends. */
    public abstract void onConnectionChanged(BleDevice device);

    /** Called when a connection attempt fails or times out; errorCode is the GATT status (-1: timeout). */
    public void onConnectException(BleDevice device, int errorCode) {
    }
}
