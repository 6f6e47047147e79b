/*
 * Stands in for the BLE library's scan callback (cn.com.heaton.blelibrary, no registry serves it). The
 * device parameter is BleDevice (not T), so Kotlin overrides with BleDevice or BleDevice? both match.
 */
package cn.com.heaton.blelibrary.ble.callback;

import cn.com.heaton.blelibrary.ble.BleDevice;

public abstract class BleScanCallback<T> {

    /** Called for each advertisement seen; scanRecord is empty when the result carries none. */
    public abstract void onLeScan(BleDevice device, int rssi, byte[] scanRecord);

    public void onStart() {
    }

    public void onStop() {
    }
}
