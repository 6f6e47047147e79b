/*
 * Tests the main screen: tab switching, the fan-out open button, loading the boxes a user may
 * unlock into the macList preference, the scanner flow for opening a box, the location client's
 * lifecycle and exiting on a second back press. The main() helper signs in, seeds macList, builds
 * the activity and drops the permission request it starts. openScanner and returnResult play the
 * system's part: they grant the permissions, switch GPS on, build the scanner from the recorded
 * for-result intent and deliver its result back. typeSerial chains them with a serial typed by
 * hand instead of a camera scan.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.bean.BaseBean;
import cn.dalvovia.smartgj.http.MySubscriber;
import cn.dalvovia.smartgj.http.NetWorks;
import cn.dalvovia.smartgj.stub.FakeCamera;
import cn.dalvovia.smartgj.stub.FakeLocation;
import cn.dalvovia.smartgj.util.SharedpreferencesUtil;
import cn.dalvovia.smartgj.zxing.CaptureActivity;
import java.security.Permission;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The five permissions the right icon needs; the same array is granted in openScanner and
     * denied in scanningNeedsThePermissionsAndGps, where its length sizes the denial array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    private static ActivityController<MainActivity> main(String loginId, String password, String macList) {
        signIn(loginId, password);
        // A seed such as "stale" lets the later waits tell the screen's refreshed value from what
        // the test wrote.
        SharedpreferencesUtil.saveToSharedpre("macList", macList, RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clearNextStartedActivities(); // the home tab's permission request
        return main;
    }

    private static String macList(MainActivity main) {
        // Read with an empty default, so a wait keeps polling until the screen writes the list.
        return SharedpreferencesUtil.getValueFromSharedMy("macList", main, "");
    }

    private static void gps(MainActivity main, boolean on) {
        // Toggles the GPS provider through Robolectric's location manager shadow; the right icon
        // checks this provider before opening the scanner.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Taps the right arc icon with every permission granted and GPS on, and returns the opened scanner. */
    private static CaptureActivity openScanner(MainActivity main) {
        shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
        gps(main, true);
        main.findViewById(R.id.tv_open_right).performClick();
        // The plain started-activity entry is dropped so that only the scanner's for-result
        // launch, with request code 0, is taken.
        shadowOf(main).getNextStartedActivity();
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, scan.requestCode);
        return Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
    }

    /** Hands the finished scanner's result back to the main screen, as the system does. */
    private static void returnResult(MainActivity main, CaptureActivity capture) {
        // The scanner must have finished with a result; its own intent, result code and result
        // intent are passed so the main screen matches the result to the request it made.
        assertTrue(capture.isFinishing());
        shadowOf(main).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    private static void typeSerial(MainActivity main, String serial) {
        CaptureActivity capture = openScanner(main);
        capture.<EditText>findViewById(R.id.et_sn).setText(serial);
        // bt_sn submits the typed serial in place of a camera scan.
        capture.findViewById(R.id.bt_sn).performClick();
        returnResult(main, capture);
    }

    @Test
    public void tabsSwitchWithTheirCheckedIconsAndTheOpenButtonFansOut() {
        MainActivity main = main("engineer1", "eng123", "").get();
        int[] tabs = {R.id.tv_main, R.id.tv_box, R.id.tv_function, R.id.tv_mine};
        String[] tags = {"main", "box", "function", "mine"};
        int[] checked = {R.mipmap.icons_home_checked, R.mipmap.icons_box_checked, R.mipmap.icons_functions_checked, R.mipmap.icons_me_checked};
        // Each pass taps one tab and runs the main looper so the fragment change commits, then
        // checks all four tabs: only the tapped one is selected, has a visible fragment under its
        // tag and shows its checked top drawable (index 1 of the compound drawables).
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < tabs.length; j++) {
                TextView label = main.findViewById(tabs[j]);
                assertEquals(i == j, label.isSelected());
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tags[j]);
                assertEquals(i == j, fragment != null && fragment.isVisible());
                assertEquals(i == j, shadowOf(label.getCompoundDrawables()[1]).getCreatedFromResId() == checked[j]);
            }
        }
        View left = main.findViewById(R.id.tv_open_left);
        View right = main.findViewById(R.id.tv_open_right);
        main.findViewById(R.id.tv_open).performClick();
        // One second of looper time lets the fan-out animation end: the left icon moves left and
        // up, the right icon right and up, and both become opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(left.getTranslationX() < 0 && left.getTranslationY() < 0 && left.getAlpha() == 1f);
        assertTrue(right.getTranslationX() > 0 && right.getTranslationY() < 0 && right.getAlpha() == 1f);
        // A second tap reverses the animation, returning the icons to their start and fading them
        // out.
        main.findViewById(R.id.tv_open).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(left.getTranslationX() == 0 && right.getTranslationY() == 0 && right.getAlpha() == 0f);
    }

    @Test
    public void managerBoxesGoToMacListTheLeftIconAndAScannedQrOpenTheirScreens() {
        MainActivity main = main("boxmanager", "box123", "stale").get();
        // The stale seed must be replaced by the manager's box list; the wait looks for one known
        // identifier in it.
        waitUntil("macList", () -> macList(main).contains("c4be84a10003"));
        main.findViewById(R.id.tv_open_left).performClick();
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        // flag "0" and a one-entry Bluetooth list are what the left icon hands the entry screen
        // for this user's single box.
        assertEquals("0", entry.getStringExtra("flag"));
        assertEquals(1, entry.getParcelableArrayListExtra("btList").size());

        CaptureActivity capture = openScanner(main);
        // The QR text ends in a newline, and the detail intent's serial extra below has it
        // removed.
        FakeCamera.showQr("ZALDERO-L0003\n");
        waitUntil("the scan", capture::isFinishing);
        returnResult(main, capture);
        Intent detail = waitForStarted(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ZALDERO-L0003", detail.getStringExtra("serial"));
        assertEquals("0", detail.getStringExtra("flag"));
    }

    @Test
    public void engineerBoxesGoToMacListWithTheirPendingOrders() {
        ActivityController<MainActivity> controller = main("engineer1", "eng123", "stale");
        MainActivity main = controller.get();
        // With no order assigned yet, the engineer's list is written as the literal [].
        waitUntil("macList without orders", () -> macList(main).equals("[]"));
        boolean[] assigned = new boolean[1];
        // The order is assigned through the real network call to the stub server; the subscriber
        // only flags success so the wait can see it.
        NetWorks.assign("302", "engineer1", new MySubscriber<BaseBean>(main, false) {
            @Override
            public void onNext(BaseBean baseBean) {
                assigned[0] = true;
            }
        });
        waitUntil("the assignment", () -> assigned[0]);
        // Pausing and resuming makes the screen load macList again, which now holds order 302 and
        // its box.
        controller.pause().resume();
        waitUntil("macList with order 302", () -> macList(main).contains("GD20240602302") && macList(main).contains("c4be84a10003"));
    }

    @Test
    public void closingTheMainScreenStopsItsLocationClient() {
        ActivityController<MainActivity> controller = main("engineer2", "eng123", "");
        // started() counts the running fake location clients: above zero after setup and zero once
        // the activity is destroyed.
        assertTrue(FakeLocation.started() > 0);
        controller.pause().stop().destroy();
        assertEquals(0, FakeLocation.started());
    }

    @Test
    public void withoutBoxesTheLeftIconToasts() {
        MainActivity main = main("engineer2", "eng123", "stale").get();
        waitUntil("empty macList", () -> macList(main).equals("[]"));
        main.findViewById(R.id.tv_open_left).performClick();
        waitForToast("没有可以开锁的");
    }

    @Test
    public void maintenanceScansAreCheckedOnTheServer() {
        MainActivity main = main("engineer1", "eng123", "").get();
        // Three serials give three outcomes: a permitted one opens the detail screen, another is
        // refused by the server, and a blank one finds nothing.
        typeSerial(main, "ZALDERO-L0003");
        Intent detail = waitForStarted(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ZALDERO-L0003", detail.getStringExtra("serial"));
        typeSerial(main, "L0004");
        waitForToast("您没有权限");
        typeSerial(main, "  ");
        waitForToast("没有结果");
    }

    @Test
    public void scanningNeedsThePermissionsAndGps() {
        MainActivity main = main("engineer2", "eng123", "").get();
        main.findViewById(R.id.tv_open_right).performClick();
        int[] denied = new int[PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The screen's own request code and the permissions it last asked for are fed back with
        // every one denied, as if the user refused them all.
        main.onRequestPermissionsResult(1111, shadowOf(main).getLastRequestedPermission().requestedPermissions, denied);
        waitForToast("必须打开定位和拍照才可进行开箱");
        shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
        // With every permission granted but GPS off, the tap is refused with the GPS toast
        // instead.
        gps(main, false);
        main.findViewById(R.id.tv_open_right).performClick();
        waitForToast("必须打开GPS才能进行开箱操作");
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = main("engineer2", "eng123", "").get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a warning toast; the second one calls System.exit(0).
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitForToast("再按一次退出页面");
        SecurityManager before = System.getSecurityManager();
        // This security manager turns System.exit into a catchable exception that carries the
        // status, lets every other permission check pass so the test keeps running, and is swapped
        // back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The second press also finished the activity, not just asked to exit.
        assertTrue(main.isFinishing());
    }
}
