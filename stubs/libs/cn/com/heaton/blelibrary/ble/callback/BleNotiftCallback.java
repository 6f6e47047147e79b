/*
 * Stands in for the BLE library's notification callback (cn.com.heaton.blelibrary, no registry serves it).
 * The device parameters are BleDevice (not T), so Kotlin overrides with BleDevice or BleDevice? both match.
 */
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import cn.com.heaton.blelibrary.ble.BleDevice;

public abstract class BleNotiftCallback<T> {

    /** Called for each notification; the characteristic holds the received value. */
    public abstract void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic);

    /** Called once notifications are on and the device can be written to. */
    public void onReady(BleDevice device) {
    }

    public void onServicesDiscovered(BluetoothGatt gatt) {
    }

    public void onNotifySuccess(BluetoothGatt gatt) {
    }
}
