/*
 * Carries byte streams longer than one BLE packet to and from a beacon. MTOADMBLE opens the link,
 * enables notifications on the data and command characteristics and writes each 20-byte piece,
 * waiting for every write. A second GATT client on the same device listens: it reports data and
 * command notifications and the disconnect to MTLongDatasMBLECallBack, on the thread that delivers
 * the GATT callback.
 */
package com.mt.blesdk.mble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Arrays;
import java.util.UUID;

@SuppressLint("NewApi")
public class MTLongDatasMBLE {

	/**
	 * The beacon's service and its data and command characteristics.
	 */
	public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static final String DATA_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
	public static final String CMD_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
	/**
	 * Payload of one write with the default ATT MTU of 23.
	 */
	private static final int PACKET_SIZE = 20;
	private static final int WRITE_TIMEOUT = 1000;

	public interface MTLongDatasMBLECallBack {
		void onReviceDatas(BluetoothGattCharacteristic data_char);
		void onReviceCMD(BluetoothGattCharacteristic data_char);
		void onDisconnect();
	}

	private Context context;
	private MTOADMBLE mMTOADMBLE;
	private BluetoothGattCharacteristic data_char;
	/**
	 * The listening client, and whether it has found the characteristics and registered for their
	 * notifications.
	 */
	private BluetoothGatt mBluetoothGatt;
	private volatile boolean listen_ready = false;
	private MTLongDatasMBLECallBack callback;

	public MTLongDatasMBLE(Context context, BluetoothManager mBluetoothManager, BluetoothAdapter mBluetoothAdapter) {
		this.context = context;
		this.mMTOADMBLE = new MTOADMBLE(context, mBluetoothManager, mBluetoothAdapter);
	}

	public void setCallback(MTLongDatasMBLECallBack callback) {
		this.callback = callback;
	}

	/**
	 * Connects (sectime per attempt, reset_times attempts), enables both notifications, then waits
	 * up to sectime for the listening client. Any failure leaves the link closed.
	 */
	public boolean connect(String mac, int sectime, int reset_times) {
		disConnect();
		if (!mMTOADMBLE.connect(mac, sectime, reset_times)) {
			return false;
		}
		data_char = mMTOADMBLE.getCharact(SERVICE_UUID, DATA_UUID);
		if (!mMTOADMBLE.setNotify(data_char, sectime)
				|| !mMTOADMBLE.setNotify(mMTOADMBLE.getCharact(SERVICE_UUID, CMD_UUID), sectime)) {
			disConnect();
			return false;
		}
		listen_ready = false;
		mBluetoothGatt = mMTOADMBLE.getDevice().connectGatt(context, false, mGattCallback);
		for (int waited = 0; !listen_ready && waited < sectime; waited += 10) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!listen_ready) {
			disConnect();
		}
		return listen_ready;
	}

	/**
	 * Writes datas to the data characteristic in pieces of 20 bytes, each write awaited; false as
	 * soon as one fails or when not connected.
	 */
	public boolean sendLongData(byte[] datas) {
		if (data_char == null) {
			return false;
		}
		for (int start = 0; start < datas.length; start += PACKET_SIZE) {
			data_char.setValue(Arrays.copyOfRange(datas, start, Math.min(start + PACKET_SIZE, datas.length)));
			if (!mMTOADMBLE.sendData(data_char, WRITE_TIMEOUT)) {
				return false;
			}
		}
		return true;
	}

	public void disConnect() {
		listen_ready = false;
		data_char = null;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mMTOADMBLE.disConnect();
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && callback != null) {
				callback.onDisconnect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UUID.fromString(SERVICE_UUID));
			if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
				gatt.setCharacteristicNotification(service.getCharacteristic(UUID.fromString(DATA_UUID)), true);
				gatt.setCharacteristicNotification(service.getCharacteristic(UUID.fromString(CMD_UUID)), true);
				listen_ready = true;
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (callback == null) {
				return;
			}
			if (characteristic.getUuid().equals(UUID.fromString(DATA_UUID))) {
				callback.onReviceDatas(characteristic);
			} else {
				callback.onReviceCMD(characteristic);
			}
		}
	};
}
