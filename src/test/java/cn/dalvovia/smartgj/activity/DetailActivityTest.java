/*
 * Exercises the box detail screen under Robolectric against the server and its WebSocket broker.
 * Each test signs in with a role, opens DetailActivity with the flag, serial and boxId extras its
 * callers use, and waits until the serial and work-order count are filled in. Actions are clicks
 * on the activity, on its per-door pages from getViewList, or on the latest shown dialog. Results
 * are read from view text, toasts, started intents, notifications and follow-up HTTP reads of
 * server state. Status changes arrive as STOMP frames sent over a raw WebSocket, and position
 * changes come through FakeLocation. Tests change server state as they go.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.bean.EventBean;
import cn.dalvovia.smartgj.stub.FakeLocation;
import cn.dalvovia.smartgj.stub.StubServer;
import cn.dalvovia.smartgj.util.OkHttp3Utils;
import cn.dalvovia.smartgj.view.AddLockDialog;
import cn.dalvovia.smartgj.view.BoxStatusDialog;
import cn.dalvovia.smartgj.view.ExitDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import java.net.URI;
import java.util.concurrent.locks.LockSupport;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /** Opens the screen as BoxFragment (flag 1, box serial) or MainActivity's scan (flag 0, lock code) does. */
    private static DetailActivity open(String flag, String serial, String boxId) {
        return start(flag, serial, boxId).get();
    }

    /**
     * Builds through setup, then blocks until both the serial and the order count show, since each
     * comes from a network reply. The controller is returned so a test can destroy the activity
     * later.
     */
    private static ActivityController<DetailActivity> start(String flag, String serial, String boxId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("boxId", boxId);
        intent.putExtra("serial", serial);
        intent.putExtra("flag", flag);
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity a = c.get();
        waitUntil("box detail", () -> !text(a, R.id.tv_serial).isEmpty() && !text(a, R.id.tv_count).isEmpty());
        return c;
    }

    private static String text(Object in, int id) {
        // Takes an activity, a dialog or a view, so one helper serves the screen, its dialogs and
        // the door pages; anything else is cast to View.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void click(Object in, int id) {
        (in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id)).performClick();
    }

    /**
     * Tests compare this before and after a click to tell whether a new dialog opened.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper one task at a time: the app reuses one Toast, so a later text replaces an earlier one. */
    private static void toast(String text) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Fails after 10 seconds. When the looper is idle it parks 20 ms so network threads can
        // post work, instead of spinning.
        for (long end = System.currentTimeMillis() + 10_000; !text.equals(ShadowToast.getTextOfLatestToast()); ) {
            assertTrue("timed out waiting for toast " + text, System.currentTimeMillis() < end);
            if (main.isIdle()) LockSupport.parkNanos(20_000_000); else main.runOneTask();
        }
    }

    private static int warnings() {
        // Counts WARNING entries for box 101 by splitting the reply on the quoted word: n
        // occurrences give n + 1 pieces, hence the minus 1. Only differences between two counts
        // are checked.
        return http("eventLog/alarm/latest?box.id=101").split("\"WARNING\"").length - 1;
    }

    /** Publishes a status frame on the broker (as the server does) until the screen shows its effect. */
    private static void publish(String topic, String status, String message, java.util.function.BooleanSupplier seen) throws Exception {
        // The endpoint comes from the smartgj.server.ws system property; the callbacks are empty
        // because this client only sends.
        WebSocketClient ws = new WebSocketClient(new URI(System.getProperty("smartgj.server.ws") + "/endpointWisely/websocket")) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String m) { }
            public void onClose(int c, String r, boolean remote) { }
            public void onError(Exception e) { }
        };
        ws.connectBlocking();
        // A STOMP SEND frame: command line, destination header, blank line, JSON body, then the
        // NUL byte that ends the frame.
        String frame = "SEND\ndestination:/topic/YOUR_API_UUID/broadcast/" + topic + "\n\n{\"status\":\"" + status
                + "\",\"responseMessage\":\"" + message + "\"}\0";
        long[] last = {0};
        // Resends at most every 500 ms until the screen shows the effect, since the app's
        // subscription may not be live when the first frame goes out. last starts at 0, so the
        // first poll sends at once.
        waitUntil(topic + " " + message, () -> {
            if (seen.getAsBoolean()) return true;
            if (System.currentTimeMillis() - last[0] > 500) {
                last[0] = System.currentTimeMillis();
                ws.send(frame);
            }
            return false;
        });
        ws.closeBlocking();
    }

    @Test
    public void boxSerialShowsDetailDoorsLatestDataAndCountAndPullRefreshes() {
        signIn("engineer1", "eng123");
        DetailActivity a = open("1", "GJ0001", "101");
        assertEquals("GJ0001", text(a, R.id.tv_serial));
        assertEquals("关闭", text(a, R.id.tv_openStatus));
        assertEquals("NB-IoT", text(a, R.id.tv_openType));
        assertEquals("30.274100,120.155100", text(a, R.id.tv_lon_lat));
        assertEquals("1条未处理工单", text(a, R.id.tv_count));
        TabLayout tab = a.findViewById(R.id.tab);
        assertEquals("A门", tab.getTabAt(0).getText());
        assertEquals("B门", tab.getTabAt(1).getText());
        assertEquals("智控锁：L0001", text(a.getViewList().get(0), R.id.tv_lock_serial));
        // Battery values come from a separate latest-data reply after the detail, so they are
        // waited for.
        waitUntil("latest data", () -> text(a.getViewList().get(0), R.id.tv_bat_voltage).equals("3.69V"));
        assertEquals("90.00%", text(a.getViewList().get(0), R.id.tv_power_percent));
        assertEquals("58.00%", text(a, R.id.tv_hum));
        tab.getTabAt(1).select();
        assertEquals(View.VISIBLE, a.getViewList().get(1).getVisibility());
        assertEquals("智控锁：L0002", text(a.getViewList().get(1), R.id.tv_lock_serial));
        assertEquals("3.55V", text(a.getViewList().get(1), R.id.tv_bat_voltage));

        // Moves the box on the server, then pull-to-refresh must show the new position. Door pages
        // and bound-lock rows must stay at two rather than being added again.
        http("box/location/modify", "boxId", "101", "longitude", "120.2", "latitude", "30.3");
        a.<SmartRefreshLayout>findViewById(R.id.refresh).autoRefresh();
        waitUntil("refreshed", () -> text(a, R.id.tv_lon_lat).equals("30.300000,120.200000"));
        assertEquals(2, a.getViewList().size());
        assertEquals(2, a.<ViewGroup>findViewById(R.id.ll_binded).getChildCount());
    }

    @Test
    public void scannedLockCodeUnlocksOnArrivalAndShowsItsBox() {
        signIn("engineer1", "eng123");
        // Flag 0 with a lock serial and no boxId: the screen unlocks as it opens, and the server
        // then reports the lock's box as open.
        DetailActivity a = open("0", "L0001", "");
        toast("智能锁已开启");
        assertEquals("GJ0001", text(a, R.id.tv_serial));
        assertTrue(http("box/find/one?serialNo=GJ0001").contains("\"openStatus\":\"开启\""));
    }

    @Test
    public void remoteUnlockWithAnExpiredSessionSaysSo() {
        signIn("engineer1", "eng123");
        // Resetting the server after sign-in leaves the app holding a session the server no longer
        // has; create alone is enough to send the unlock.
        StubServer.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("flag", "0").putExtra("serial", "L0001").putExtra("boxId", "");
        Robolectric.buildActivity(DetailActivity.class, intent).create();
        toast("登录已过期，请重新登录");
    }

    @Test
    public void remoteUnlockRefusedShowsTheReasonAndLeaves() {
        signIn("engineer1", "eng123");
        DetailActivity a = open("0", "L0004", "");
        toast("你没有操作权限");
        // A refused unlock also finishes the screen.
        waitUntil("finish", a::isFinishing);
    }

    @Test
    public void statusMessagesUpdateBoxAndLockOrToast() throws Exception {
        signIn("engineer1", "eng123");
        DetailActivity a = open("1", "GJ0001", "101");
        // Box status 0 with open or close updates the open-status text and the title of the
        // BoxStatusDialog.
        publish("box/status/GJ0001", "0", "open", () -> text(a, R.id.tv_openStatus).equals("开启"));
        assertTrue(dialog() instanceof BoxStatusDialog);
        assertEquals("开箱成功！", text(dialog(), R.id.tv_title));
        publish("box/status/GJ0001", "0", "close", () -> text(a, R.id.tv_openStatus).equals("关闭"));
        assertEquals("关箱成功！", text(dialog(), R.id.tv_title));
        // A lock frame changes only the door whose lock matches: door B turns OPEN and door A
        // keeps its text.
        publish("lock/status/L0002", "0", "open", () -> text(a.getViewList().get(1), R.id.tv_lock_status).equals("开启"));
        assertEquals("OPEN", a.getMDoorList().get(1).getLock().getOpenStatus());
        assertEquals("关闭", text(a.getViewList().get(0), R.id.tv_lock_status));
        // Status 1 shows the response message as a toast instead.
        publish("box/status/GJ0001", "1", "开箱失败", () -> ShadowToast.showedToast("开箱失败"));
        publish("lock/status/L0001", "1", "开锁失败", () -> ShadowToast.showedToast("开锁失败"));
    }

    @Test
    public void openDoorLockRemotelyOrByBluetoothOrRefuse() {
        signIn("engineer1", "eng123");
        DetailActivity nb = open("1", "GJ0001", "101");
        // GJ0001's lock opens through the server.
        click(nb.getViewList().get(0), R.id.tv_open_lock);
        toast("智能锁已开启");

        // GJ0002's door lock is handed to EntryActivity with flag 2 and the door bean, whose MAC
        // is lowercase without colons.
        DetailActivity bt = open("1", "GJ0002", "102");
        click(bt.getViewList().get(0), R.id.tv_open_lock);
        Intent entry = waitForStarted(bt);
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("2", entry.getStringExtra("flag"));
        EventBean door = entry.getParcelableExtra("doorBean");
        assertEquals("c4be84a10003", door.getMac());
        assertEquals("ZALDERO-L0003", door.getSerialNo());

        // On GJ0003 this user has no rights, so only a toast follows.
        DetailActivity none = open("1", "GJ0003", "103");
        click(none.getViewList().get(0), R.id.tv_open_lock);
        toast("您没有权限");
    }

    @Test
    public void unbindDoorLockAfterConfirm() {
        signIn("boxmanager", "box123");
        DetailActivity a = open("1", "GJ0001", "101");
        // Unbinding asks first; after confirming, door A shows the no-lock layout.
        click(a.getViewList().get(0), R.id.tv_lock_unbind);
        assertEquals("确定要解绑智能锁？", text(dialog(), R.id.tv_message));
        click(dialog(), R.id.tv_sure);
        toast("解绑智能锁成功");
        waitUntil("door A without lock", () -> a.findViewById(R.id.ll_unbind_lock).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addLockToEmptyBoxWithScannedNumber() {
        signIn("boxengineer", "be123");
        DetailActivity a = open("1", "GJ0004", "104");
        // GJ0004 has no doors, so the empty layout shows and offers to add a lock.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty).getVisibility());
        click(a, R.id.tv_empty_add_lock);
        Dialog d = dialog();
        assertTrue(d instanceof AddLockDialog);
        assertEquals("新增智能锁", text(d, R.id.tv_title));
        View scan = d.findViewById(R.id.et_scan);
        // A single ACTION_UP on the scan field must start the scanner for a result.
        scan.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100000, 1, 0));
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The scanner result, type 1 with L0005, must land in the scan field.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "L0005"));
        assertEquals("L0005", text(d, R.id.et_scan));
        ((TextView) d.findViewById(R.id.et_location)).setText("1号门");
        click(d, R.id.tv_sure);
        toast("新增智控锁成功");
        waitUntil("door added", () -> a.<TabLayout>findViewById(R.id.tab).getTabCount() == 1);
    }

    @Test
    public void addLockIsOnlyForBoxRoles() {
        signIn("engineer1", "eng123");
        DetailActivity a = open("1", "GJ0001", "101");
        // For the engineer role the button opens nothing, so the latest dialog is still the same
        // object.
        Dialog before = dialog();
        click(a, R.id.iv_add_lock);
        assertSame(before, dialog());
    }

    @Test
    public void bindLockToDoorWithTypedNumber() {
        signIn("boxmanager", "box123");
        DetailActivity a = open("1", "GJ0002", "102");
        a.<TabLayout>findViewById(R.id.tab).getTabAt(1).select();
        // Door B of GJ0002 has no lock, so its bind layout shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_unbind_lock).getVisibility());
        click(a, R.id.tv_bind_lock);
        Dialog d = dialog();
        assertEquals("绑定智能锁", text(d, R.id.tv_title));
        ((TextView) d.findViewById(R.id.et_scan)).setText("L0001");
        click(d, R.id.tv_sure);
        toast("智能锁已被绑定");
        ((TextView) d.findViewById(R.id.et_scan)).setText("L0005");
        click(d, R.id.tv_sure);
        toast("绑定智控锁成功");
        waitUntil("door B locked", () -> a.getMDoorList().size() == 2 && a.getMDoorList().get(1).getLock() != null);
    }

    @Test
    public void switchUnlockModeAfterConfirm() {
        signIn("boxmanager", "box123");
        DetailActivity a = open("1", "GJ0001", "101");
        click(a, R.id.tv_change);
        assertEquals("确定要切换开锁方式？", text(dialog(), R.id.tv_message));
        click(dialog(), R.id.tv_sure);
        toast("修改开锁方式成功");
        waitUntil("bluetooth", () -> text(a, R.id.tv_openType).equals("蓝牙"));
    }

    @Test
    public void correctPositionTypedOrFromAFix() {
        signIn("boxmanager", "box123");
        DetailActivity a = open("1", "GJ0001", "101");
        click(a, R.id.error_correct);
        Dialog d = dialog();
        // Confirming with empty fields is refused.
        click(d, R.id.tv_sure);
        toast("请获取经纬度");
        ((TextView) d.findViewById(R.id.et_lat)).setText("30.28");
        ((TextView) d.findViewById(R.id.et_lon)).setText("120.16");
        click(d, R.id.tv_sure);
        toast("经纬度纠正成功");
        waitUntil("typed position", () -> text(a, R.id.tv_lon_lat).equals("30.280000,120.160000"));

        click(a, R.id.error_correct);
        Dialog fix = dialog();
        // The fake fix must reach the app before choose is tapped. Fields and the screen show six
        // decimal places, as in 30.290000.
        FakeLocation.set(30.29, 120.17, 0);
        shadowOf(Looper.getMainLooper()).idle();
        click(fix, R.id.choose);
        waitUntil("fix", () -> text(fix, R.id.et_lat).equals("30.290000"));
        assertEquals("120.170000", text(fix, R.id.et_lon));
        click(fix, R.id.tv_sure);
        waitUntil("fixed position", () -> text(a, R.id.tv_lon_lat).equals("30.290000,120.170000"));
    }

    @Test
    public void backLeavesAClosedBoxAndAsksForAnOpenOne() {
        signIn("engineer1", "eng123");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ActivityController<DetailActivity> closed = start("1", "GJ0001", "101");
        // A closed box leaves on back without asking, once the service is bound; destroy ends it
        // before the next screen opens.
        waitUntil("service bound", () -> closed.get().isBind());
        closed.get().dispatchKeyEvent(back);
        assertTrue(closed.get().isFinishing());
        closed.destroy();

        // GJ0003 is open, so other keys do nothing, back shows an ExitDialog without finishing,
        // and confirming it finishes.
        DetailActivity opened = open("1", "GJ0003", "103");
        assertEquals("开启", text(opened, R.id.tv_openStatus));
        opened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(dialog() instanceof ExitDialog);
        opened.dispatchKeyEvent(back);
        assertTrue(dialog() instanceof ExitDialog);
        assertFalse(opened.isFinishing());
        click(dialog(), R.id.tv_sure);
        assertTrue(opened.isFinishing());
    }

    @Test
    public void leavingTheRadiusWarnsOnceAndReArmsOnReturn() {
        signIn("engineer1", "eng123");
        // The third FakeLocation argument differs from the later calls (12, then 0 once the radius
        // reply is in); its meaning is left to FakeLocation.
        FakeLocation.set(30.2741, 120.1551, 12);
        DetailActivity a = open("1", "GJ0001", "101");
        // No HTTP call running is taken as the box's radius reply having arrived.
        waitUntil("radius asked", () -> OkHttp3Utils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        FakeLocation.set(30.2741, 120.1551, 0);
        waitUntil("service bound", () -> a.isBind());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = warnings();
        FakeLocation.set(30.2756, 120.1551, 0); // 167 m out: inside the box's 200 m radius, past the default 100
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(1));
        // 30.2841 is 0.01 degrees of latitude, about 1.1 km, north of the box, past its 200 m
        // radius, so notification 1 and one WARNING event must follow.
        FakeLocation.set(30.2841, 120.1551, 0);
        waitUntil("warning", () -> shadowOf(nm).getNotification(1) != null);
        assertEquals("光交箱：GJ0001还未关闭!!", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
        waitUntil("warning posted", () -> warnings() == before + 1);
        nm.cancelAll();
        // A further move while still outside must not warn again.
        FakeLocation.set(30.2851, 120.1551, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(1));
        // Coming back inside re-arms the check, so the next exit gives a second notification and a
        // second WARNING event.
        FakeLocation.set(30.2741, 120.1551, 0);
        shadowOf(Looper.getMainLooper()).idle();
        FakeLocation.set(30.2841, 120.1551, 0);
        waitUntil("second warning", () -> shadowOf(nm).getNotification(1) != null);
        waitUntil("second warning posted", () -> warnings() == before + 2);

        nm.cancelAll();
        // The geofence broadcast with event 2 posts the same notification; event 1 shows a toast.
        a.sendBroadcast(new Intent("com.location.apis.geofencedemo.broadcast").putExtra("event", 2));
        waitUntil("fence warning", () -> shadowOf(nm).getNotification(1) != null);
        a.sendBroadcast(new Intent("com.location.apis.geofencedemo.broadcast").putExtra("event", 1));
        toast("进入围栏");
    }

    @Test
    public void workOrdersFromTheBox() {
        signIn("engineer2", "eng123");
        // engineer2 has no orders on this box, but the record button still opens
        // OrderManageActivity.
        DetailActivity none = open("1", "GJ0001", "101");
        click(none, R.id.tv_order_start);
        toast("没有可办理的工单");
        click(none, R.id.tv_order_record);
        assertEquals(OrderManageActivity.class.getName(), waitForStarted(none).getComponent().getClassName());

        signIn("engineer1", "eng123");
        DetailActivity a = open("1", "GJ0001", "101");
        // engineer1 must open the box first. After unlocking and refreshing, start opens
        // OrderSelectActivity with flag 1 and the box serial.
        click(a, R.id.tv_order_start);
        toast("请先开箱");
        click(a.getViewList().get(0), R.id.tv_open_lock);
        toast("智能锁已开启");
        a.<SmartRefreshLayout>findViewById(R.id.refresh).autoRefresh();
        waitUntil("box open", () -> text(a, R.id.tv_openStatus).equals("开启"));
        click(a, R.id.tv_order_start);
        Intent select = waitForStarted(a);
        assertEquals(OrderSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("1", select.getStringExtra("flag"));
        assertEquals("GJ0001", select.getStringExtra("box"));
    }
}
