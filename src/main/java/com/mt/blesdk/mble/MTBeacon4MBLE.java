/*
 * Wraps a beacon's BLE link in blocking request/response calls. Each public operation asks
 * MTBeacon4Protocol to build a command, sends it through MTLongDatasMBLE, then polls until a reply
 * sets work_ok_flag or a delayed Handler message sets timeout_flag. Incoming characteristic bytes
 * go to mMTBeacon4Protocol.reviceDatas, and replies are reported to mMTBeacon4ProtocolCallBack,
 * which stores results in the _tmp fields. Because work_witch, both flags and the _tmp fields are
 * shared, only one operation may be pending at a time.
 */
package com.mt.blesdk.mble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mt.blesdk.MTBLEManager;
import com.mt.model.PrivateBeaconParams;
import com.mt.model.PublicBeaconParams;
import com.mt.protocol.MTBeacon4Protocol;

@SuppressLint("NewApi")
public class MTBeacon4MBLE{
	private MTLongDatasMBLE mMTLongDatasMBLE;
	private MTBLEManager mMTBLEManager;
	
	/**
	 * Results of the last get call. Each is reset to null before its request and filled only on a
	 * successful matching reply, so null means no command, send failure, failed reply or timeout.
	 */
	private PrivateBeaconParams mPrivateBeaconParams_tmp;
	private PublicBeaconParams mPublicBeaconParams_tmp;
	private String version_tmp;
	
	/**
	 * Feeds data characteristic values to the protocol parser; command notifications and
	 * disconnects are ignored.
	 */
	private MTLongDatasMBLE.MTLongDatasMBLECallBack mMTLongDatasMBLECallBack = new MTLongDatasMBLE.MTLongDatasMBLECallBack() {
		@Override
		public void onReviceDatas(BluetoothGattCharacteristic data_char) {
			// The null check skips bytes that arrive before the constructor has created the
			// parser.
			if(mMTBeacon4Protocol != null)
						mMTBeacon4Protocol.reviceDatas(data_char.getValue());
		}

		@Override
		public void onReviceCMD(BluetoothGattCharacteristic data_char) {
			
		}

		@Override
		public void onDisconnect() {
			
		}
	};
	
	/**
	 * Each handler acts only when work_witch names its own operation, so unsolicited or late
	 * replies are dropped. Resetting to WORK_nop makes a duplicate reply a no-op. work_ok_flag is
	 * set only when statues is true, so a failed reply does not end the wait: startTimeOut keeps
	 * polling until the timeout.
	 */
	private MTBeacon4Protocol.MTBeacon4ProtocolCallBack mMTBeacon4ProtocolCallBack  = new MTBeacon4Protocol.MTBeacon4ProtocolCallBack() {
		
		
		@Override
		public void unKnowDatas(byte[] cmd) {
			
		}
		
		
		@Override
		public void onSetPrivateBeaconParams(boolean statues, int reason) {
			if(work_witch == WORKTYPE.WORK_setPrivateBeaconParams){
				work_witch = WORKTYPE.WORK_nop;
				if(statues){
					work_ok_flag = true;
				}
			}
		}
		
		@Override
		public void onSetPublicBeaconParams(boolean statues, int reason) {
			if(work_witch == WORKTYPE.WORK_setPublicBeaconParams){
				work_witch = WORKTYPE.WORK_nop;
				if(statues){
					work_ok_flag = true;
				}
			}
		}
		
		@Override
		public void onGetPrivateBeaconParams(PrivateBeaconParams params,
				boolean statues, int reason) {
			if(work_witch == WORKTYPE.WORK_getPrivateBeaconParams){
				work_witch = WORKTYPE.WORK_nop;
				if(statues){
					// The result is stored before the flag is raised, so the polling thread finds
					// it once the loop ends.
					mPrivateBeaconParams_tmp = params;
					work_ok_flag = true;
				}
			}
		}
		
		@Override
		public void onGetPublicBeaconParams(PublicBeaconParams params,
				boolean statues, int reason) {
			if(work_witch == WORKTYPE.WORK_getPublicBeaconParams){
				work_witch = WORKTYPE.WORK_nop;
				if(statues){
					mPublicBeaconParams_tmp = params;
					work_ok_flag = true;
				}
			}
		}
		
		@Override
		public void onSetDeverlop(boolean statues,int reason) {
			if(work_witch == WORKTYPE.WORK_setDeverlop){
				work_witch = WORKTYPE.WORK_nop;
				if(statues){
					work_ok_flag = true;
				}
			}
		}
		
		@Override
		public void onVerifyPwd(boolean statues, int reason) {
			if(work_witch == WORKTYPE.WORK_verifyPwd){
				work_witch = WORKTYPE.WORK_nop;
				if(statues){
					work_ok_flag = true;
				}
			}
		}
		
		@Override
		public void onGetVersion(String version, boolean statues, int reason) {
			if(work_witch == WORKTYPE.WORK_getVersion){
				work_witch = WORKTYPE.WORK_nop;
				if(statues){
					version_tmp = version;
					work_ok_flag = true;
				}
			}
		}
	};
	
	
	private MTBeacon4Protocol mMTBeacon4Protocol;
	
    /**
     * Names the single operation awaiting a reply; WORK_nop means none.
     */
    private enum WORKTYPE{
    	WORK_nop,
    	WORK_getPrivateBeaconParams,
    	WORK_setPrivateBeaconParams,
    	WORK_getPublicBeaconParams,
    	WORK_setPublicBeaconParams,
    	WORK_setDeverlop,
    	WORK_verifyPwd,
    	WORK_getVersion
    }
	private WORKTYPE work_witch = WORKTYPE.WORK_nop;
	/**
	 * Message code that handl turns into timeout_flag.
	 */
	private final int HANDLE_TIMEOUT = 2;
	private volatile boolean timeout_flag = false;
	private volatile boolean work_ok_flag = false;
	
	/**
	 * Builds the chain transport → parser → callbacks, using the manager's mBluetoothManager and
	 * mBluetoothAdapter.
	 */
	public MTBeacon4MBLE(Context context,MTBLEManager mMTBLEManager) {
		this.mMTLongDatasMBLE = new MTLongDatasMBLE(context,mMTBLEManager.mBluetoothManager,mMTBLEManager.mBluetoothAdapter);
		this.mMTBLEManager = mMTBLEManager;
		mMTLongDatasMBLE.setCallback(mMTLongDatasMBLECallBack);
		mMTBeacon4Protocol = new MTBeacon4Protocol();
		mMTBeacon4Protocol.setCallback(mMTBeacon4ProtocolCallBack);
	}
	
	/**
	 * @return 0 success, 1 connect failed, 2 password command could not be built, 3 sending the password failed, 4 password reply timed out
	 */
	public int connect(String mac,boolean pwd_enable,String pwd){
		if(!mMTLongDatasMBLE.connect(mac, 10000, 2)){
			return 1;
		}
		else{
			if(!pwd_enable)
				return 0;
			else{
				// The password is verified only after the link is up, and the reply is awaited for
				// 1000 ms.
				byte[] datas = mMTBeacon4Protocol.verifyPwd(pwd);
				if(datas == null)
					return 2;
				else{
					// The wait is armed before sending so that a fast reply is not wiped by the
					// flag reset.
					initTimeFlag(WORKTYPE.WORK_verifyPwd);
					if(mMTLongDatasMBLE.sendLongData(datas)){
						if(startTimeOut(1000)){
							return 4;
						}
						else{
							return 0;
						}
					}
					else{
						return 3;
					}
				}
			}
		}
	}
	
	public boolean disconnect(){
		// Always returns true, whatever disConnect does.
		mMTLongDatasMBLE.disConnect();
		return true;
	}
	
	/**
	 * Both timeout branches return the same field, which is non-null only if
	 * onGetPublicBeaconParams stored a successful reply within about 1000 ms.
	 */
	public PublicBeaconParams getPublicBeaconParams(){
		mPublicBeaconParams_tmp = null;
		byte[] datas = mMTBeacon4Protocol.getPublicBeaconParams();
		if(datas == null){
			return mPublicBeaconParams_tmp;
		}
		else{
			initTimeFlag(WORKTYPE.WORK_getPublicBeaconParams);
			if(!mMTLongDatasMBLE.sendLongData(datas)){
				return mPublicBeaconParams_tmp;
			}
			else{
				if(startTimeOut(1000)){
					return mPublicBeaconParams_tmp;
				}
				else{
					return mPublicBeaconParams_tmp;
				}
			}
		}
	}
	
	/**
	 * Same flow as getPublicBeaconParams, with id passed to the command builder.
	 */
	public PrivateBeaconParams getPrivateBeaconParams(int id){
		mPrivateBeaconParams_tmp = null;
		byte[] datas = mMTBeacon4Protocol.getPrivateBeaconParams(id);
		if(datas == null){
			return mPrivateBeaconParams_tmp;
		}
		else{
			initTimeFlag(WORKTYPE.WORK_getPrivateBeaconParams);
			if(!mMTLongDatasMBLE.sendLongData(datas)){
				return mPrivateBeaconParams_tmp;
			}
			else{
				if(startTimeOut(1000)){
					return mPrivateBeaconParams_tmp;
				}
				else{
					return mPrivateBeaconParams_tmp;
				}
			}
		}
	}
	
	/**
	 * Returns true only on a successful reply before the timeout; a timeout falls through to
	 * false.
	 */
	public boolean setDeverlop(int mode,String pwd){
		boolean res = false;
		byte[] datas = mMTBeacon4Protocol.setDeverlop(mode, pwd);
		if(datas == null){
			return res;
		}
		else{
			initTimeFlag(WORKTYPE.WORK_setDeverlop);
			if(!mMTLongDatasMBLE.sendLongData(datas)){
				return res;
			}
			else{
				if(startTimeOut(1000)){
					
				}
				else{
					res = true;
					return res;
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns null unless a successful version reply arrives in time.
	 */
	public String getVersion(){
		version_tmp = null;
		byte[] datas = mMTBeacon4Protocol.getVersion();
		if(datas == null){
			return version_tmp;
		}
		else{
			initTimeFlag(WORKTYPE.WORK_getVersion);
			if(!mMTLongDatasMBLE.sendLongData(datas)){
				return version_tmp;
			}
			else{
				if(startTimeOut(1000)){
					return version_tmp;
				}
				else{
					return version_tmp;
				}
			}
		}
	}
	
	/**
	 * Same success rule as setDeverlop.
	 */
	public boolean setPublicBeaconParams(PublicBeaconParams mPublicBeaconParams){
		boolean res = false;
		byte[] datas = mMTBeacon4Protocol.setPublicBeaconParams(mPublicBeaconParams);
		if(datas == null){
			return res;
		}
		else{
			initTimeFlag(WORKTYPE.WORK_setPublicBeaconParams);
			if(!mMTLongDatasMBLE.sendLongData(datas)){
				return res;
			}
			else{
				if(startTimeOut(1000)){
					
				}
				else{
					res = true;
					return res;
				}
			}
		}
		return res;
	}
	
	/**
	 * Same success rule as setDeverlop.
	 */
	public boolean setPrivateBeaconParams(PrivateBeaconParams mPrivateBeaconParams){
		boolean res = false;
		byte[] datas = mMTBeacon4Protocol.setPrivateBeaconParams(mPrivateBeaconParams);
		if(datas == null){
			return res;
		}
		else{
			initTimeFlag(WORKTYPE.WORK_setPrivateBeaconParams);
			if(!mMTLongDatasMBLE.sendLongData(datas)){
				return res;
			}
			else{
				if(startTimeOut(1000)){
					
				}
				else{
					res = true;
					return res;
				}
			}
		}
		return res;
	}
	
	/**
	 * Arms a new wait by recording the expected reply type and clearing both flags; it must run
	 * before the command is sent.
	 */
	private void initTimeFlag(WORKTYPE work_index){
		work_witch = work_index;
		timeout_flag = false;
		work_ok_flag = false;
	}
   
	// Waits for a successful reply; returns true if none arrived before the timeout.
	private boolean startTimeOut(int minsec){
		boolean res = false;
		// The loop checks timeout_flag only after each 100 ms sleep. With minsec 1000, a wait
		// without a reply therefore ends roughly 1000–1100 ms after it starts.
		handl.sendEmptyMessageDelayed(HANDLE_TIMEOUT, minsec);
		while (true) {
			if(work_ok_flag){
				res = false;
				// The pending timeout is cancelled so that it cannot fire during a later wait and
				// cut that wait short.
				handl.removeMessages(HANDLE_TIMEOUT);
				break;
			}
			else{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(timeout_flag){
					System.out.println("回复超时");
					res = true;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that constructs
	 * this object. The timeout can only be delivered while that Looper runs.
	 */
	private Handler handl = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == HANDLE_TIMEOUT){
				timeout_flag = true;
			}
		}
	};
	
}
