/*
 * Lets a user scan for BLE smart locks, connect to one permitted lock and send it an unlock
 * packet, with the permission rule chosen by the "flag" extra. onCreate reads the extras, sets up
 * the shared Ble instance with a fixed service and write characteristic, then wires the switch,
 * the list and the buttons. Scan results pass through scanCallback into mList, which backs the
 * RecyclerView. Tapping a row runs connectLock, and connectCallback then moves the device into
 * mListPaired. tv_open writes the packet from reqUnlockNew to the first paired device, tv_cancel
 * disconnects it, and scanning and the library are released in onStop and onDestroy.
 */
package cn.dalvovia.smartgj.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton

import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.BleDevice
import cn.com.heaton.blelibrary.ble.callback.BleConnCallback
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.BlueToothAdapter
import cn.dalvovia.smartgj.bean.EventBean
import cn.dalvovia.smartgj.bean.LocalBean
import cn.dalvovia.smartgj.bean.StatusBean
import cn.dalvovia.smartgj.help.ProtocolUtils
import cn.dalvovia.smartgj.http.WaitDialog
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.PermissionListener
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils

import kotlinx.android.synthetic.main.activity_entry.*

import java.util.Arrays
import java.util.UUID

/**
 * Holds the scan list, the paired list and the flag-dependent lock data as activity state, shared
 * by the click handler and both BLE callbacks.
 */
class EntryActivity : BaseActivity(), View.OnClickListener {
    private var defaultAdapter: BluetoothAdapter? = null
    private var mBle: Ble<BleDevice>? = null
    var mBluetoothAdapter: BlueToothAdapter? = null
    private var mDoorBean: EventBean? = null
    private var mWaitDialog: WaitDialog? = null
    private var proUtil: ProtocolUtils? = null
    private var role = ""
    /**
     * Rows shown by rv_available; scanCallback appends to it, and a device is removed from it once
     * it connects.
     */
    var mList = ArrayList<BleDevice>()
    /**
     * Holds the connected lock; connectLock refuses a second connection while it is non-empty, so
     * every action reads index 0.
     */
    private var mListPaired = ArrayList<BleDevice>()
    private val mListmac = ArrayList<LocalBean>()
    /**
     * Set only for flag "2". mMac is compared with a device address after its colons are removed,
     * ignoring case, and mSerial replaces the matching device's displayed name.
     */
    var mMac = ""
    var mSerial = ""
    /**
     * Set only for flag "0"; each door lock's mac and serialNo drive both the renaming during
     * scans and checkMacPermission.
     */
    var mBtList = ArrayList<StatusBean.ContentBean>()
    var flag = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entry)
        setStatusBar(true, false, R.color.white)
        // Both getExtras and the "flag" string are required, and a missing one throws here; flag
        // "1" reads nothing further.
        val extras: Bundle = intent.getExtras()!!
        flag = extras.getString("flag")!!
        when (flag) {
            "2" -> {
                mDoorBean = extras.getParcelable<EventBean>("doorBean")
                mMac = mDoorBean!!.mac
                mSerial = mDoorBean!!.serialNo
                Logger.e("mDoorBean", mDoorBean.toString())
            }
            "0" -> {
                mBtList = extras.getParcelableArrayList<StatusBean.ContentBean>("btList")!!
                Logger.e("wj", mBtList.toString())
            }
        }
        // initBle must run first. It calls bt_switch.setChecked before initView installs the
        // switch listener, so setting the starting state does not turn Bluetooth on or off.
        initBle()
        initView()
    }

    private fun initView() {
        iv_return.setOnClickListener {
            finish()
        }
        role = SharedpreferencesUtil.getValueFromShared("role", this)
        defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        // Turning the switch on asks for permissions from Android 6.0 (M) upwards. Turning it off
        // stops any scan, empties both lists and the connected label, then switches the adapter
        // off.
        bt_switch.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    turnOnBleWithPermission()
                } else {
                    mBle!!.turnOnBlueToothNo()
                }
            } else {
                if (mBle!!.isScanning) {
                    mBle!!.stopScan()
                }
                mList.clear()
                mBluetoothAdapter!!.notifyDataSetChanged()
                mListPaired.clear()
                tv_connected.text = ""
                if (mBle!!.isBleEnable) {
                    mBle!!.turnOffBlueTooth()
                }
            }
        }
        proUtil = ProtocolUtils()
        rv_available.setLayoutManager(LinearLayoutManager(this))
        rv_available.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        mBluetoothAdapter = BlueToothAdapter(mList)
        rv_available.setAdapter(mBluetoothAdapter)
        // A tap passes the row index to connectLock, which reads mList at that index.
        mBluetoothAdapter!!.setOnItemClick(BlueToothAdapter.OnItemClick { position: Int -> connectLock(position) })
        tv_refresh.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_connected.setOnClickListener(this)
        tv_open.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.tv_cancel -> {
                if (mListPaired.size != 0) {
                    val bleDevice = mListPaired[0]
                    // The disconnect result arrives in connectCallback, whose disconnect branch
                    // removes the device from mListPaired and hides the connected row.
                    mBle!!.disconnect(bleDevice, connectCallback)
                }
            }
            R.id.tv_open -> {
                if (mListPaired.size == 0) {
                    ToastUtils.showToast("请先连接智能锁")
                } else {
                    try {
                        mWaitDialog = WaitDialog(this)
                        mWaitDialog!!.setCancelable(true)
                        mWaitDialog!!.setMessage("正在连接，请稍后...")
                        mWaitDialog!!.show()
                        val bleDevice = mListPaired[0]
                        val bleAddress = bleDevice.bleAddress
                        // write returns false at once when the packet cannot be sent, which is
                        // handled below. Success arrives later in onWriteSuccess, which routes by
                        // flag: "0" opens OrderSelectActivity with the shown lock name, "2" closes
                        // this screen, and "1" stays here.
                        val result = mBle!!.write(bleDevice, reqUnlockNew(bleAddress), object : BleWriteCallback<BleDevice?>() {
                            override fun onWriteSuccess(characteristic: BluetoothGattCharacteristic) {
                                mWaitDialog!!.dismiss()
                                Logger.e("sfy", "开锁成功")
                                ToastUtils.showToast("开锁成功")
                                when (flag) {
                                    "0" -> {
                                        val intent = Intent(this@EntryActivity, OrderSelectActivity::class.java)
                                        intent.putExtra("flag", "0")
                                        intent.putExtra("openType", "蓝牙")
                                        intent.putExtra("lock", tv_connected.getText().toString())
                                        startActivity(intent)
                                        if (mBle!!.isScanning) {
                                            mBle!!.stopScan()
                                        }
                                    }
                                    "2" -> {
                                        if (mBle!!.isScanning) {
                                            mBle!!.stopScan()
                                        }
                                        finish()
                                    }
                                }
                            }

                        })
                        if (!result) {
                            mWaitDialog!!.dismiss()
                            ToastUtils.showToast("开锁失败!")
                            Logger.e("sfy", "changeLevelInner: 发送数据失败!")
                        }
                    } catch (e: Exception) {
                        // Reached, for example, when reqUnlockNew cannot parse the address; the
                        // dialog was already shown, so it is dismissed here.
                        Logger.e("sfy", e.toString())
                        mWaitDialog!!.dismiss()
                        ToastUtils.showToast("开锁失败!")
                    }
                }
            }

            R.id.tv_refresh -> {
                // The label is also set by scanCallback's onStart and onStop, so it returns to
                // 开始搜索 when the timed scan ends by itself.
                if (mBle!!.isScanning) {
                    mBle!!.stopScan()
                    tv_refresh.text = "开始搜索"
                } else {
                    tv_refresh.text = "停止搜索"
                    startScanWithPermission()
                }
            }
        }
    }

    /**
     * Returns true when any door lock in any box has a mac equal to the device address with its
     * colons removed and lowercased. The comparison itself is case-sensitive, so
     * "AA:BB:CC:DD:EE:FF" matches only a stored "aabbccddeeff". The break leaves only the door
     * loop, and found stays true.
     */
    private fun checkMacPermission(boxList: List<StatusBean.ContentBean>, bleDevice: BleDevice): Boolean {
        var found = false
        for (box in boxList) {
            val address = bleDevice.bleAddress.replace(":", "")
            val mac = address.toLowerCase()
            for (door in box.doorList) {
                if (door.lock != null && door.lock.mac == mac) {
                    found = true
                    break
                }
            }
        }
        return found
    }

    /**
     * connect lock
     */
    private fun connectLock(position: Int) {
        // The checks run in order: an existing connection blocks, then the name must contain one
        // of two markers, then the flag rule applies. Flag "1" connects any such device, "2" only
        // the one whose address matches mMac, and "0" only one listed in mBtList. The wait dialog
        // shown after connect is dismissed in connectCallback.
        val bleDevice = mList[position]
        if (mBle!!.isScanning) {
            mBle!!.stopScan()
        }
        if (mListPaired.size != 0) {
            ToastUtils.showToast("已有智能锁连接，请先删除连接!")
        } else if (!bleDevice.bleName.contains("ZALDERO") && !bleDevice.bleName.contains("AWLNT")) {
            ToastUtils.showToast("请连接正确的智能锁!")
        } else {
            when (flag) {
                "1" -> {
                    mBle!!.connect(bleDevice, connectCallback)
                    mWaitDialog = WaitDialog(this)
                    mWaitDialog!!.setCancelable(true)
                    mWaitDialog!!.setMessage("正在连接，请稍后...")
                    mWaitDialog!!.show()
                }
                "2" -> {
                    // For example, an mMac of "aabbccddeeff" matches a device at
                    // "AA:BB:CC:DD:EE:FF".
                    if (mMac.equals(bleDevice.bleAddress.replace(":", ""), ignoreCase = true)) {
                        mBle!!.connect(bleDevice, connectCallback)
                        mWaitDialog = WaitDialog(this)
                        mWaitDialog!!.setCancelable(true)
                        mWaitDialog!!.setMessage("正在连接，请稍后...")
                        mWaitDialog!!.show()
                    } else {
                        ToastUtils.showToast("你暂无连接此蓝牙锁权限!")
                    }
                    Logger.e("mDoorBean", mDoorBean.toString())
                }
                "0" -> {                        //平台锁
                    if (checkMacPermission(mBtList, bleDevice)) {
                        mBle!!.connect(bleDevice, connectCallback)
                        mWaitDialog = WaitDialog(this)
                        mWaitDialog!!.setCancelable(true)
                        mWaitDialog!!.setMessage("正在连接，请稍后...")
                        mWaitDialog!!.show()
                    } else {
                        ToastUtils.showToast("你暂无连接此蓝牙锁权限!")
                    }
                    Logger.e("wj", mBtList.toString())
                }
            }
        }
    }

    private val connectCallback: BleConnCallback<BleDevice?> = object : BleConnCallback<BleDevice?>() {
        override fun onConnectionChanged(device: BleDevice) {
            // On connect, the device moves from the visible list into mListPaired and its name
            // fills the connected row that tv_open and tv_cancel act on.
            if (device.isConnected) {
                if (mWaitDialog!!.isShowing) {
                    mWaitDialog!!.dismiss()
                }
                mList.remove(device)
                mBluetoothAdapter!!.notifyDataSetChanged()
                mListPaired.add(device)
                tv_connected.text = device.bleName
                ll_connected.visibility = View.VISIBLE
                // Flag "1" opens RegisteActivity. Only if a scan is still running does it stop the
                // scan and destroy the library instance.
                if ("1" == flag) {
                    val intent = Intent(this@EntryActivity, RegisteActivity::class.java)
                    startActivity(intent)
                    if (mBle!!.isScanning) {
                        mBle!!.stopScan()
                        mBle!!.destory(this@EntryActivity)
                    }
                }
                // Notification callbacks only log what they receive; no reply from the lock is
                // parsed.
                mBle!!.startNotify(device, object : BleNotiftCallback<BleDevice?>() {
                    override fun onChanged(device: BleDevice?, characteristic: BluetoothGattCharacteristic?) {
                        Logger.e("sfy", "onChanged: " + Arrays.toString(characteristic!!.value) + device.toString())
                    }

                    override fun onReady(device: BleDevice?) {
                        Logger.e("sfy", "onReady: ")
                    }

                    override fun onServicesDiscovered(gatt: BluetoothGatt) {
                        Logger.e("sfy", "onServicesDiscovered is success ")
                    }

                    override fun onNotifySuccess(gatt: BluetoothGatt) {
                        Logger.e("sfy", "onNotifySuccess is success ")
                    }

                })
            } else if (device.connectionState == 2503) {
                // connection state reported by the BLE library after a disconnect
                mListPaired.remove(device)
                // Clearing the label and hiding the row mirrors the connect branch, and emptying
                // mListPaired lets connectLock accept a new lock.
                tv_connected.text = ""
                ll_connected.visibility = View.GONE
                ToastUtils.showToast(device.bleName + "已断开连接")
            }
        }

        // Every connection error shows the same wrong-lock toast, whatever the errorCode.
        override fun onConnectException(device: BleDevice?, errorCode: Int) {
            super.onConnectException(device, errorCode)
            ToastUtils.showToast("请连接正确的智能锁!")
        }
    }
    var scanCallback: BleScanCallback<BleDevice?> = object : BleScanCallback<BleDevice?>() {
        // Runs on the UI thread because it changes mList and the adapter. Each sighting renames
        // matching rows, then either drops the device as a duplicate or appends it.
        override fun onLeScan(device: BleDevice, rssi: Int, scanRecord: ByteArray) {
            runOnUiThread {
                // Iterates a copy of mList with the new device appended, so the renaming reaches
                // both the existing rows and the newcomer.
                for (bleDevice in mList + device) {
                    Logger.e("ble", bleDevice.bleAddress)
                    if (flag == "0") {
                        for (btBean in mBtList){
                            for (door in btBean.doorList) {
                                if (door.lock != null) {
                                    val lock = door.lock
                                    if (bleDevice.bleAddress.replace(":", "").equals(lock.mac, ignoreCase = true)) {
                                        bleDevice.setBleName(lock.serialNo);
                                    }
                                }
                            }
                        }
                    }else {
                        if (bleDevice.bleAddress.replace(":", "").equals(mMac, ignoreCase = true)) {
                            bleDevice.setBleName(mSerial)
                        }
                    }
                    Logger.e("bleDevice", bleDevice.toString())
                    // An earlier row with the same address means the device is already listed, and
                    // returning from the lambda skips the add. The new device is last and is
                    // excluded by the identity check, so a first sighting reaches the add below.
                    if (bleDevice !== device && bleDevice.bleAddress == device.bleAddress) {
                        return@runOnUiThread
                    }
                }
                mList.add(device)
                mBluetoothAdapter!!.notifyDataSetChanged()
            }
        }

        override fun onStop() {
            super.onStop()
            tv_refresh.text = "开始搜索"
        }

        override fun onStart() {
            super.onStart()
            tv_refresh.text = "停止搜索"
        }
    }

    /**
     * Builds a 17-byte packet: fixed bytes 0–4, four random bytes at 5–8, four derived key bytes
     * at 9–12 and fixed bytes 13–16. The address must be colon-separated hex with at least five
     * parts, because key[3] reads part 4; a shorter or non-hex address throws.
     */
    fun reqUnlockNew(mac: String): ByteArray {
        val addrArr: Array<String?> = mac.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val randKey = ByteArray(4)
        for (i in randKey.indices) {
            // Each random byte is an integer from 0 to 8.
            randKey[i] = (Math.random() * 9).toInt().toByte()
        }
        val key = ByteArray(4)
        for (i in key.indices) {
            val tmpA0: Int = Integer.parseInt(addrArr[i], 16)
            val tmpA1: Int = Integer.parseInt(addrArr[i + 1], 16)
            // xor is an infix function and binds more loosely than +, so key[i] = (rand[i] +
            // part[i] + part[i+1]) xor rand[i+1], wrapping to rand[0] when i is 3. For address
            // 01:02:03:04:05:06 and rand [1,2,3,4], key[0] = (1+1+2) xor 2 = 6 and key[3] =
            // (4+4+5) xor 1 = 12.
            key[i] = if (i == 3) {
                (randKey[i].toInt() + tmpA0 + tmpA1 xor randKey[0].toInt()).toByte()
            } else {
                (randKey[i].toInt() + tmpA0 + tmpA1 xor randKey[i + 1].toInt()).toByte()
            }
        }
        val sendInfo = ByteArray(17)
        sendInfo[0] = 120.toByte() // x
        sendInfo[1] = 104.toByte() // h
        sendInfo[2] = 107.toByte() // k
        sendInfo[3] = 121.toByte() // y
        sendInfo[4] = 3.toByte()   // ?cmd 锁命令
        for (i in 5..8) {
            sendInfo[i] = randKey[i - 5]
        }
        for (i in 9..12) {
            sendInfo[i] = key[i - 9]
        }
        sendInfo[13] = 119.toByte() // w
        // Values above 127 keep only their low eight bits, so this byte reads as -120 in Kotlin.
        sendInfo[14] = 136.toByte()
        sendInfo[15] = 85.toByte()  // 0x55
        sendInfo[16] = 170.toByte() // 0xAA
        return sendInfo
    }

    /**
     * 初始化蓝牙BLE
     */
    private fun initBle() {
        // Options must be set before init. Scans stop after 12000 ms, connections time out after
        // 10000 ms, and writes go to the fixed characteristic under the fixed service UUID.
        try {
            mBle = Ble.getInstance()
            val options = Ble.Options()
            options.logBleExceptions = true //设置是否输出打印蓝牙日志
            options.throwBleException = true //设置是否抛出蓝牙异常
            options.autoConnect = false //设置是否自动连接
            options.scanPeriod = 12000 //设置扫描时长
            options.connectTimeout = 10000 //设置连接超时时长
            options.uuid_service = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
            options.uuid_write_cha = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb")
            mBle!!.init(this, options)
        } catch (e: Exception) {
            Logger.e("sfy", "ble exception" + e.toString())
        }
        bt_switch.setChecked(mBle!!.isBleEnable)
    }

    /**
     * Requests coarse and fine location plus the Bluetooth permissions. When they are granted,
     * Bluetooth is enabled only if it is off; a denial is only logged.
     */
    private fun turnOnBleWithPermission() {
        val perms = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION
        )
        requestRuntimePermission(perms, object : PermissionListener {
            override fun onGranted() {
                if (!mBle!!.isBleEnable) {
                    mBle!!.turnOnBlueToothNo()
                }
            }

            override fun onDenied(deniedPermission: List<String>) {
                Logger.e("list", deniedPermission.toString())
            }
        })
    }

    private fun startScanWithPermission() {
        val perms = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Scanning starts only when Bluetooth is already on and a location provider is enabled;
        // otherwise the grant turns Bluetooth on or shows a toast instead.
        requestRuntimePermission(perms, object : PermissionListener {
            override fun onGranted() {
                if (!mBle!!.isBleEnable) {
                    mBle!!.turnOnBlueToothNo()
                } else {
                    if (isLocationOpen(this@EntryActivity)) {
                        // The list is emptied before each scan, so rows from an earlier scan are
                        // dropped.
                        mList.clear()
                        mBluetoothAdapter!!.notifyDataSetChanged()
                        mBle!!.startScan(scanCallback)
                    } else {
                        ToastUtils.showToast("Android6.0以上需打开定位")
                    }
                }
            }

            override fun onDenied(deniedPermission: List<String>) {
                Logger.e("list", deniedPermission.toString())
            }
        })
    }

    /**
     * Returns true when either the GPS provider or the network provider is enabled.
     */
    fun isLocationOpen(context: Context): Boolean {
        val locationManager = context.getSystemService(LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // 通过WLAN或移动网络确定的位置
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    // Leaving only ends the scan; the library and a connected lock are released when the screen closes.
    override fun onStop() {
        super.onStop()
        if (mBle!!.isScanning) {
            mBle!!.stopScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any scan before the shared Ble instance is destroyed.
        if (mBle!!.isScanning) {
            mBle!!.stopScan()
        }
        mBle!!.destory(this)
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key finishes the activity. false is returned for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return false
    }
}
