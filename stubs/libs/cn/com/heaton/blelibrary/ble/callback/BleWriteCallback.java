/*
 * Stands in for the BLE library's write callback (cn.com.heaton.blelibrary, no registry serves it); an
 * abstract class, as callers create it with a constructor call.
 */
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleWriteCallback<T> {

    /** Called when the device has acknowledged a write. */
    public abstract void onWriteSuccess(BluetoothGattCharacteristic characteristic);
}
