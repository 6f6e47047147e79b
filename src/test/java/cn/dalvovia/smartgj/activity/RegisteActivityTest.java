/*
 * Tests lock registration reached the way the app reaches it. The test signs in as the producer,
 * scans for locks on EntryActivity with flag 1, taps the lock by name and builds RegisteActivity
 * from the intent that tap starts. FakeLock feeds the lock's serial lines, which are appended to
 * tv_message. Registering checks the typed or scanned ID and values taken from those lines, with
 * one toast per missing value. The controller kept in a static field lets one test drive the
 * screen's lifecycle.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.http;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import cn.com.heaton.blelibrary.ble.BluetoothLeService;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.stub.FakeLock;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegisteActivityTest {

    /** Connects the lock on EntryActivity with flag 1 (as FunctionFragment starts it) and opens what that starts. */
    private static ActivityController<RegisteActivity> controller;

    /**
     * Each call replaces the static controller, so only the latest screen can be paused or
     * restarted. The final wait needs a line starting with 86 in the message before any test reads
     * or registers.
     */
    private static RegisteActivity connectToRegister(String lockName) {
        signIn("produce", "pe123");
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString("flag", "1");
        EntryActivity entry = EntryActivityTest.start(new Intent(app, EntryActivity.class).putExtras(bundle));
        entry.findViewById(R.id.tv_refresh).performClick();
        EntryActivityTest.tapRow(entry, lockName);
        Intent intent = waitForStarted(entry);
        // Robolectric binds no service by itself: bindService hands over the library service's binder.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(intent));
        controller = Robolectric.buildActivity(RegisteActivity.class, intent).setup();
        RegisteActivity r = controller.get();
        waitUntil("the lock's lines", () -> message(r).contains("\n86"));
        return r;
    }

    private static String message(RegisteActivity r) {
        return ((TextView) r.findViewById(R.id.tv_message)).getText().toString();
    }

    private static void register(RegisteActivity r, String toast) {
        r.findViewById(R.id.tv_register).performClick();
        waitForToast(toast);
    }

    @Test
    public void linesFromTheLockAndATypedIdRegisterTheLock() {
        RegisteActivity r = connectToRegister("AWLNT-N0006");
        // The spaces around the typed ID are dropped before sending, since the server then knows
        // AWLNT-N0006 exactly.
        r.<EditText>findViewById(R.id.et_scan).setText(" AWLNT-N0006 ");
        register(r, "添加成功");
        assertTrue(r.isFinishing());
        assertTrue(http("lock/exists?serialNo=AWLNT-N0006").contains("true"));
    }

    @Test
    public void comingBackFromTheScannerBindsTheLockServiceAgain() {
        connectToRegister("AWLNT-N0006");
        Application app = RuntimeEnvironment.getApplication();
        // Stopping unbinds the lock service and restarting binds it again, exactly once, as
        // happens around a visit to the scanner.
        controller.pause().stop();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        controller.restart().resume();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void missingValuesAndAKnownScannedLockAreRefused() {
        String mac = "C1:02:03:04:05:07";
        // A second fake lock with its own MAC and values, so this test's lines can be sent to it
        // alone.
        FakeLock.add("AWLNT-N0007", mac, "460001234500007", "8612");
        RegisteActivity r = connectToRegister("AWLNT-N0007");
        register(r, "请输入智能锁ID");
        EditText id = r.findViewById(R.id.et_scan);
        id.setText("AWLNT-N0007");
        register(r, "86为空");

        RadioGroup operators = r.findViewById(R.id.rg_china);
        // Picking the second operator and sending another line is still refused, for a different
        // missing value. Going back to the first operator and resending appends the line after the
        // one ending in 7.
        operators.getChildAt(1).performClick();
        FakeLock.send(mac, "861234567800007\n");
        waitUntil("the IMEI line", () -> message(r).endsWith("861234567800007\n"));
        register(r, "sim为空");
        operators.getChildAt(0).performClick();
        FakeLock.send(mac, "861234567800007\n");
        waitUntil("one more line", () -> message(r).endsWith("7\n861234567800007\n"));

        // An ACTION_UP at the field's right edge counts as a tap on its end icon, which opens the
        // scanner for a result.
        id.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, id.getRight(), 1, 0));
        Intent scan = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A failed scan is toasted and leaves the field empty; a successful one fills it with the
        // decoded text.
        shadowOf(r).receiveResult(scan, Activity.RESULT_OK, qr(CodeUtils.RESULT_FAILED, ""));
        waitForToast("解析二维码失败");
        assertEquals("", id.getText().toString());
        shadowOf(r).receiveResult(scan, Activity.RESULT_OK, qr(CodeUtils.RESULT_SUCCESS, "ZALDERO-L0003"));
        assertEquals("ZALDERO-L0003", id.getText().toString());
        // The stub server already knows ZALDERO-L0003, so this attempt is refused.
        register(r, "当前智能锁已被添加");
    }

    /** The result CaptureActivity returns. */
    private static Intent qr(int type, String text) {
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, type);
        bundle.putString(CodeUtils.RESULT_STRING, text);
        return new Intent().putExtras(bundle);
    }
}
