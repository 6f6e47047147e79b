/*
 * Drives EntryActivity's Bluetooth flow under Robolectric. Permissions are granted through the
 * shadow application, FakeLock supplies the devices a scan finds and counts unlocks per address,
 * and the device list is read by laying out the RecyclerView by hand. A typical test opens the
 * screen for a door as the detail screen does, taps refresh to scan, taps a row by name, waits for
 * the connected panel and taps open. It then checks the toast, FakeLock's unlock count and where
 * the screen went. Refusals cover wrong devices, locks the user may not use and a second
 * connection.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.bean.EventBean;
import cn.dalvovia.smartgj.stub.FakeLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /**
     * The lock's address with colons; the door bean carries the same address lowercase without
     * them.
     */
    static final String LOCK = "C4:BE:84:A1:00:03";
    /**
     * Granted together before setup when the screen should scan without asking.
     */
    private static final String[] PERMS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION};

    /** EntryActivity as CheckAndDoSubscriber starts it for the door of the seed's Bluetooth lock. */
    private static ActivityController<EntryActivity> forDoor(boolean granted) {
        EventBean door = new EventBean();
        door.setMac("c4be84a10003");
        door.setSerialNo("ZALDERO-L0003");
        Bundle bundle = new Bundle();
        bundle.putString("flag", "2");
        bundle.putParcelable("doorBean", door);
        // With granted false the screen starts without permissions, so the request path runs.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        }
        return Robolectric.buildActivity(EntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class).putExtras(bundle)).setup();
    }

    static EntryActivity start(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    /** The names of the listed devices. */
    static List<String> rows(EntryActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_available);
        // Robolectric does no layout by itself; measuring to 1080 wide and laying out 4000 tall
        // makes the adapter bind rows as children. Only rows that fit are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Waits until the scan lists the device, then taps its row. */
    static void tapRow(EntryActivity a, String name) {
        waitUntil("row " + name, () -> rows(a).contains(name));
        RecyclerView rv = a.findViewById(R.id.rv_available);
        // A row's child index equals its place in rows, because rows reads the children in order.
        rv.getChildAt(rows(a).indexOf(name)).performClick();
    }

    private static String text(EntryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitConnected(EntryActivity a) {
        waitUntil("connected", () -> a.findViewById(R.id.ll_connected).getVisibility() == View.VISIBLE);
    }

    @Test
    public void switchTurnsBluetoothOnAndOffAndTheScanNamesKnownLocksBySerial() {
        signIn("engineer1", "eng123");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off so the switch has to turn it on after permissions.
        adapter.disable();
        EntryActivity a = forDoor(false).get();
        a.findViewById(R.id.bt_switch).performClick();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // All four results are 0, PERMISSION_GRANTED, as the framework would deliver after the
        // dialog.
        a.onRequestPermissionsResult(1111, PERMS, new int[] {0, 0, 0, 0});
        assertTrue(adapter.isEnabled());

        FakeLock.remove(LOCK);
        // Adding the lock afresh gives a known record; the scan names it ZALDERO-L0003, next to
        // AWLNT-N0006.
        FakeLock.add("ZALDERO", LOCK, "460001234500003", "861234567800003");
        a.findViewById(R.id.tv_refresh).performClick();
        waitUntil("two devices", () -> rows(a).size() == 2);
        assertEquals(Arrays.asList("AWLNT-N0006", "ZALDERO-L0003"), rows(a));
        assertEquals("停止搜索", text(a, R.id.tv_refresh));

        // Turning Bluetooth off must also empty the list and reset the search button.
        a.findViewById(R.id.bt_switch).performClick();
        assertFalse(adapter.isEnabled());
        assertEquals(0, rows(a).size());
        assertEquals("开始搜索", text(a, R.id.tv_refresh));
    }

    @Test
    public void scanTurnsBluetoothOnFirstAndNeedsLocation() {
        signIn("engineer1", "eng123");
        BluetoothAdapter.getDefaultAdapter().disable();
        EntryActivity a = forDoor(true).get();
        a.findViewById(R.id.tv_refresh).performClick();
        // Refresh with Bluetooth off turns it on, and nothing is listed yet.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(0, rows(a).size());

        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // With both location providers off, the scan is refused with a toast.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        a.findViewById(R.id.tv_refresh).performClick();
        waitForToast("Android6.0以上需打开定位");
    }

    @Test
    public void doorLockConnectsUnlocksAndTheScreenCloses() {
        signIn("engineer1", "eng123");
        EntryActivity a = forDoor(true).get();
        a.findViewById(R.id.tv_refresh).performClick();
        tapRow(a, "ZALDERO-L0003");
        waitConnected(a);
        assertEquals("ZALDERO-L0003", text(a, R.id.tv_connected));
        a.findViewById(R.id.tv_open).performClick();
        waitForToast("开锁成功");
        // Exactly one unlock reached the lock, and the screen closes after it.
        assertEquals(1, FakeLock.unlocks(LOCK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLockConnectedBeforeLeavingStillOpensOnReturn() {
        signIn("engineer1", "eng123");
        ActivityController<EntryActivity> c = forDoor(true);
        EntryActivity a = c.get();
        a.findViewById(R.id.tv_refresh).performClick();
        tapRow(a, "ZALDERO-L0003");
        waitConnected(a);
        // Stopping the search and then leaving and returning must keep the connection usable.
        a.findViewById(R.id.tv_refresh).performClick();
        c.pause().stop().restart().resume();
        a.findViewById(R.id.tv_open).performClick();
        waitForToast("开锁成功");
        assertEquals(1, FakeLock.unlocks(LOCK));
    }

    @Test
    public void boxLockFromTheMainScreenUnlocksToAnOrderThenDisconnects() {
        signIn("engineer1", "eng123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's open button needs its Bluetooth box list first; the intent it starts is
        // used to build EntryActivity.
        waitUntil("Bluetooth boxes", () -> !main.getMBtList().isEmpty());
        main.findViewById(R.id.tv_open_left).performClick();
        ActivityController<EntryActivity> c = Robolectric.buildActivity(EntryActivity.class, waitForStarted(main));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        EntryActivity a = c.setup().get();
        a.findViewById(R.id.tv_refresh).performClick();
        tapRow(a, "AWLNT-N0006");
        waitForToast("你暂无连接此蓝牙锁权限!");
        tapRow(a, "ZALDERO-L0003");
        waitConnected(a);
        a.findViewById(R.id.tv_open).performClick();
        // Started from the main screen, an unlock opens OrderSelectActivity with flag 0 and the
        // lock serial.
        Intent order = waitForStarted(a);
        assertEquals(OrderSelectActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("0", order.getStringExtra("flag"));
        assertEquals("ZALDERO-L0003", order.getStringExtra("lock"));
        assertEquals(1, FakeLock.unlocks(LOCK));

        // Cancel disconnects, with a toast, and hides the connected panel.
        a.findViewById(R.id.tv_cancel).performClick();
        waitForToast("ZALDERO-L0003已断开连接");
        assertEquals(View.GONE, a.findViewById(R.id.ll_connected).getVisibility());

        a.findViewById(R.id.tv_refresh).performClick();
        assertTrue(Ble.getInstance().isScanning());
        // Pausing and stopping must end a running scan.
        c.pause().stop();
        assertFalse(Ble.getInstance().isScanning());
    }

    @Test
    public void refusesWrongDevicesAndUnlockWithoutAReadyLock() {
        signIn("engineer1", "eng123");
        // A device with an unrelated name and empty codes, which the screen must refuse.
        FakeLock.add("Phone", "11:22:33:44:55:66", "", "");
        EntryActivity a = forDoor(true).get();
        a.findViewById(R.id.tv_open).performClick();
        waitForToast("请先连接智能锁");
        a.findViewById(R.id.tv_refresh).performClick();
        tapRow(a, "Phone");
        waitForToast("请连接正确的智能锁!");
        tapRow(a, "AWLNT-N0006");
        waitForToast("你暂无连接此蓝牙锁权限!");
        tapRow(a, "ZALDERO-L0003");
        // Runs tasks only until the panel shows, unlike waitConnected, so open is tapped before
        // the lock is ready and must fail with no unlock counted.
        while (a.findViewById(R.id.ll_connected).getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        a.findViewById(R.id.tv_open).performClick();
        waitForToast("开锁失败!");
        assertEquals(0, FakeLock.unlocks(LOCK));
        // While one lock is connected, tapping another device is refused.
        tapRow(a, "AWLNT-N0006");
        waitForToast("已有智能锁连接，请先删除连接!");
    }
}
