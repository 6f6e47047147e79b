/*
 * Holds the two Bluetooth handles the beacon classes share. The caller fills both fields before
 * building an MTBeacon4MBLE, which hands them to its MTLongDatasMBLE.
 */
package com.mt.blesdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

public class MTBLEManager {
	public BluetoothManager mBluetoothManager;
	public BluetoothAdapter mBluetoothAdapter;
}
