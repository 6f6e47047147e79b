/*
 * Wraps one Android GATT connection and turns its asynchronous callbacks into blocking calls. Each
 * operation records with initTimeFlag which callback should finish it, issues the GATT request,
 * then startTimeOut spins until the matching callback in mGattCallback sets work_ok_flag, the
 * Handler posts a timeout, or exit sets exit_flag. connect must succeed before getCharact,
 * setNotify, readData, sendCmd, sendData or getRssi, since they check connect_flag and use
 * mBluetoothGatt; disConnect and close clear both. The timeout only fires if the Handler's thread
 * keeps running its message queue while the caller spins.
 */
package com.mt.blesdk.mble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.UUID;

/**
 * Ble class for using ble function
 */
@SuppressLint("NewApi")
public class MTOADMBLE{
	
	private BluetoothManager  mBluetoothManager; ///< Handle of BluetoothManager
	private BluetoothAdapter  mBluetoothAdapter; ///< Handle of BluetoothAdapter
	private BluetoothDevice   device;
	private BluetoothGatt 	  mBluetoothGatt;	///< Handle of BluetoothGatt
	private Context context;
	/**
	 * Set only after connect's wait succeeds; isConnected reports it, and a disconnect callback or
	 * disConnect clears it.
	 */
	private boolean connect_flag=false;
	/**
	 * Compared in connect to choose between reconnecting the existing GATT object and opening a
	 * new one.
	 */
	private String last_mac;		///< The last MAC address which was connected successfully
	/**
	 * constructor
	 * @param context context
	 * @param mBluetoothManager Handle of BluetoothManager
	 * @param mBluetoothAdapter Handle of BluetoothAdapter
	 */
	public MTOADMBLE(Context context,BluetoothManager  mBluetoothManager,BluetoothAdapter  mBluetoothAdapter){
		super();
		this.context=context;
		this.mBluetoothManager=mBluetoothManager;
		this.mBluetoothAdapter=mBluetoothAdapter;
	}
	/**
	 * Message code posted by startTimeOut and handled by handl.
	 */
	private static final int HANDLE_TIMEOUT=0;	///< The handle: check time out
	/**
	 * Base pause in ms: connect sleeps five times this (100 ms) after success, and setNotify,
	 * sendCmd and sendData sleep it once.
	 */
	private static final int DELAY_TIME = 20;		///< A MS Delay time
	/**
	 * Each callback sets work_ok_flag only when work_witch names it, so an unrelated event cannot
	 * end a different pending wait.
	 */
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				System.out.println("STATE_CONNECTED");
				if (work_witch == WORK_onConnectionStateChange) {
					work_ok_flag = true;
				}
				// Discovery starts as soon as the link is up; connect waits on
				// WORK_onServicesDiscovered, so it returns only after discovery, not at link-up.
				mBluetoothGatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				System.out.println("STATE_DISCONNECTED");
				// Only clears the flag; mBluetoothGatt is kept, so connect can still call
				// connect() on it for the same MAC.
				if (connect_flag == true) {
					connect_flag = false;
				}
			}
		}
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				System.out.println("onServicesDiscovered");
				if (work_witch == WORK_onServicesDiscovered) {
					work_ok_flag = true;
				}
			}else {
				System.out.println("onServicesDiscovered fail-->" + status);
			}
		}
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (work_witch == WORK_onCharacteristicRead) {
					work_ok_flag = true;
				}
			}
		}
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			if (callback != null) {
				callback.onRecive(characteristic);
			}
			if(work_witch==WORK_onCharacteristicChanged){
				work_ok_flag=true;
			}
		}
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A failed write leaves work_ok_flag false, so the waiting caller runs into the
			// timeout.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (work_witch == WORK_onCharacteristicWrite) {
					work_ok_flag = true;
				}
			}else {
				System.out.println("write fail->" + status);
			}
			super.onCharacteristicWrite(gatt, characteristic, status);
		}
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if(work_witch==WORK_onDescriptorWrite){
					work_ok_flag=true;
				}
			}
		}
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if(work_witch==WORK_onReadRemoteRssi){
					work_ok_flag=true;
				}
				// Averages with the previous value, starting from 0: with rssi_value 0 and rssi
				// -60 the result is -30; a second read of -60 gives -45.
				rssi_value = (rssi_value+rssi)/2;
			}
		}
	};
	
	/**
	 * Tags stored in work_witch to select the callback that completes the pending wait; they only
	 * need to be distinct.
	 */
	private final int WORK_onConnectionStateChange = 0x01;
	private final int WORK_onServicesDiscovered = 0x02;
	private final int WORK_onCharacteristicRead = 0x04;
	private final int WORK_onCharacteristicChanged = 0x05;
	private final int WORK_onCharacteristicWrite = 0x06;
	private final int WORK_onDescriptorWrite = 0x07;
	private final int WORK_onReadRemoteRssi = 0x08;
	private int work_witch = 0;
	/**
	 * connect to ble device by mac address
	 * @param mac mac address
	 * @param sectime time out milli second
	 * @param reset_times number of connection attempts
	 * @return boolean
	 */
	@SuppressLint("NewApi")
	public boolean connect(String mac, int sectime, int reset_times) {
		boolean ret = false;
		if (mBluetoothAdapter.isEnabled()) {
			// Starting from a closed state leaves mBluetoothGatt null, so the first attempt opens
			// a new connection.
			disConnect();
			// reset_times is the number of attempts; 0 or less returns false without trying.
			for (int offset=0; offset<reset_times; offset++) {
				initTimeFlag(WORK_onServicesDiscovered);
				System.out.println("开始连接");
				if (mBluetoothGatt != null && mac.equals(last_mac)) {
					if (connect_flag) {
						ret = true;
						break;
					}else {
						System.out.println("重连");
						mBluetoothGatt.connect();
					}
				}else {
					System.out.println("新连接");
					disConnect();
					this.device = mBluetoothAdapter.getRemoteDevice(mac); // 通过MAC来获取得到蓝牙设备对象
					if (device == null) {
						System.out.println("device == null");
						break;
					}
					// autoConnect false asks for a direct connection; all results arrive on
					// mGattCallback.
					mBluetoothGatt = device.connectGatt(context, false, mGattCallback); // 三个参数：1,context;2,自动连接(boolean);3,BluetoothGattCallback
				}
				// The timeout covers both connecting and service discovery; on timeout the GATT
				// object is closed before the next attempt.
				if (startTimeOut(sectime)) {
					System.out.println("连接超时");
					disConnect();
				}else {
					ret = true;
					connect_flag = true;
					last_mac = mac;
					try {
						Thread.sleep(DELAY_TIME * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Looks up a characteristic among the services found during connect; returns null when
	 * Bluetooth is off, not connected, or either UUID is absent. UUID.fromString throws
	 * IllegalArgumentException on a malformed string.
	 */
	public BluetoothGattCharacteristic getCharact (String service_uuid_str,String charact_uuid_str) {
		BluetoothGattCharacteristic data_char=null;
		BluetoothGattService ble_service=null;
		
		if(mBluetoothAdapter.isEnabled()==false){
			return data_char;
		}
		if (isConnected()==false) {
			return data_char;
		}
		ble_service=mBluetoothGatt.getService(UUID.fromString(service_uuid_str));
		if (ble_service==null) {
			return data_char;
		}
		data_char=ble_service.getCharacteristic(UUID.fromString(charact_uuid_str));
    	if(data_char==null){ 
    		System.out.println("data_char == null");
    		return data_char;
    	}
		
		return data_char;
	}
    
	/**
	 * disconnect from ble device
	 * @return boolean
	 */
    public boolean disConnect(){
        if (mBluetoothGatt != null) {
        	System.out.println("断开连接");
        	mBluetoothGatt.disconnect();
        	mBluetoothGatt.close();  
        	mBluetoothGatt=null;
        	connect_flag=false;
        	return true;
        } else {
            return false;
        }
    }
    
    /**
     * Unlike disConnect, does not disconnect first; mBluetoothGatt must be non-null here.
     */
    public void close(){
    	mBluetoothGatt.close();
    	mBluetoothGatt = null;
    	connect_flag = false;
    }
    /**
     * check  whether is connected
     * @return boolean
     */
    public boolean isConnected(){
    	return connect_flag;
    }
    /**
     * Returns the services discovered during connect, or null when Bluetooth is off or not
     * connected.
     */
    public List<BluetoothGattService> getServiceList(){
		if (mBluetoothAdapter.isEnabled() == false) {
			return null;
		}
    	if (isConnected() == false) {
            return null;
		}
    	return mBluetoothGatt.getServices();
    }

	/**
     * set notification data characteristic
	 * @param data_char data characteristic
	 * @param milsec time out milli second
	 * @return bool
     */
    public boolean setNotify(BluetoothGattCharacteristic data_char,int milsec){
    	// Once exit has been called this always returns false.
    	if (exit_flag == true) {
			return false;
		}
    	if (mBluetoothAdapter.isEnabled() == false) {
			return false;
		}
        if ((data_char == null) || (!isConnected())) {
            return false;
        }
        initTimeFlag(WORK_onDescriptorWrite);
		// If the characteristic supports neither notify nor indicate, nothing is written, so the
		// wait ends only by timeout and the method returns false.
		if (((data_char.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
				|| (data_char.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
			mBluetoothGatt.setCharacteristicNotification(data_char, true);
			BluetoothGattDescriptor descriptor = data_char.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

			descriptor.setValue((data_char.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
					? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
		if (startTimeOut(milsec)) {
			System.out.println("startTimeOut");
		}else {
			try {
				Thread.sleep(DELAY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
    	return false;
    }
    /**
     * readData data from ble device
     * @param data_char data characteristic
     * @param mitsec time out milli second
     * @return boolean
     */
    public boolean readData(BluetoothGattCharacteristic data_char, int mitsec) {
    	if (mBluetoothAdapter.isEnabled() == false) {
			return false;
		}
    	if(data_char == null||!isConnected()){
            return false;
        }
    	initTimeFlag(WORK_onCharacteristicRead);
		mBluetoothGatt.readCharacteristic(data_char);
		if (startTimeOut(mitsec)) {
			System.out.println("startTimeOut");
		}else {
			return true;
		}
		return false;
    }
    
    /**
     * sendCmd
     * @param data_char data characteristic
     * @param mitsec time out milli second
     * @return boolean
     */
    public boolean sendCmd(BluetoothGattCharacteristic data_char, int mitsec) {
    	if (mBluetoothAdapter.isEnabled() == false) {
			return false;
		}
    	if(data_char == null||!isConnected()){
            return false;
        }
    	initTimeFlag(WORK_onCharacteristicChanged);
    	mBluetoothGatt.setCharacteristicNotification(data_char, true);   
     	mBluetoothGatt.writeCharacteristic(data_char);  	
		if (startTimeOut(mitsec)) {
			System.out.println("startTimeOut");
		}else {
			mBluetoothGatt.setCharacteristicNotification(data_char, false);  
			try {
				Thread.sleep(DELAY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
    	return false;
    }
    
	/**
	 * sendData
	 * @param data_char data characteristic
	 * @param mitsec time out milli second
	 * @return boolean
	 */
    public boolean sendData(BluetoothGattCharacteristic data_char, int mitsec) {
    	if (mBluetoothAdapter.isEnabled() == false) {
			return false;
		}
    	if(data_char == null||!isConnected()){
            return false;
        }
    	initTimeFlag(WORK_onCharacteristicWrite);
     	mBluetoothGatt.writeCharacteristic(data_char);  
		if (startTimeOut(mitsec)) {
		}else {
			try {
				Thread.sleep(DELAY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
    	return false;
    }
    
    /**
     * Updated by onReadRemoteRssi and never reset, so each reading blends with all earlier ones.
     */
    private int rssi_value = 0;

    /**
     * get RSSI
     * @param mitsec milli second
     * @return the rssi value
     */
    public int getRssi(int mitsec) {
    	if (mBluetoothAdapter.isEnabled() == false) {
			return 0;
		}
    	if (!isConnected()) {
    		return 0;
    	}
    	initTimeFlag(WORK_onReadRemoteRssi);
    	mBluetoothGatt.readRemoteRssi();
		if (startTimeOut(mitsec)) {
		}else {
			return rssi_value;
		}
    	return 0;
    }
    
	/**
	 * work_ok_flag is set by the callbacks and timeout_flag by handl, both cleared by
	 * initTimeFlag; exit_flag is set by exit and never cleared.
	 */
	private volatile boolean work_ok_flag = false;
	private volatile boolean timeout_flag = false;
	private volatile boolean exit_flag = false;
	/**
	 * A Handler built without a Looper argument binds to the thread that constructs this object;
	 * timeout messages are handled there.
	 */
	private Handler handl = new Handler() {
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	if (msg.what == HANDLE_TIMEOUT) {
        		System.out.println("超时");
        		timeout_flag = true;
        	}
        }
	};
	/**
	 * Must run before the GATT request is issued, so a fast callback is not wiped out by the
	 * reset.
	 */
	private void initTimeFlag(int work_index) {
		this.work_witch = work_index;
		this.timeout_flag = false;
		this.work_ok_flag = false;
	}
	/**
	 * Waits until the current work finishes, the time out fires or exit is called.
	 * @return true on time out or exit
	 */
	private boolean startTimeOut(int minsec){
		handl.sendEmptyMessageDelayed(HANDLE_TIMEOUT, minsec);
		while (true) {
			if (this.work_ok_flag) {
				handl.removeMessages(HANDLE_TIMEOUT);
				return false;
			}
			// After exit, every wait returns true at once.
			if (exit_flag || timeout_flag) {
				return true;
			}
		}
	}
	/**
	 * Disconnects, cancels any pending timeout and sets exit_flag, which ends a running wait and
	 * makes setNotify refuse from then on.
	 */
	public void exit() {
		disConnect();
		handl.removeMessages(HANDLE_TIMEOUT);
		exit_flag = true;
	}
	public interface MBLECallBack {
		void onGetMsg(BluetoothGattCharacteristic read_char_mode);
		void onRecive(BluetoothGattCharacteristic read_char_mode);
	}
	private MBLECallBack callback;
	/**
	 * Stores the listener, replacing any earlier one; its onRecive hears every notification.
	 */
	public void setCallback(MBLECallBack callback) {
		this.callback = callback;
	}
	public BluetoothDevice getDevice(){
		return this.device;
	}
	/**
	 * Always returns false.
	 */
	public boolean refreshGattStructure() {
		return false;
	}

}
