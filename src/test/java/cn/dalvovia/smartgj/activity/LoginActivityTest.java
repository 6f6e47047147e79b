/*
 * Tests the login screen: the session values a successful sign-in stores in shared preferences,
 * restoring a remembered login and switching Bluetooth on at start, the toasts for empty fields
 * and a wrong password, and the update dialog shown when the stub server reports a newer version.
 * Tests that build LoginActivity by hand reset the stub server first with freshServer.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.freshServer;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.signInRemembered;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.stub.StubServer;
import cn.dalvovia.smartgj.util.SharedpreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void goodPasswordStoresTheSessionAndOpensTheMainScreen() {
        // signIn runs the whole login through the support helper; the checks below read back what
        // it stored, each with an empty default so a missing key fails.
        signIn("engineer1", "eng123");
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("engineer1", SharedpreferencesUtil.getValueFromSharedMy("loginId", ctx, ""));
        // contains rather than equals: only the presence of the engineer role is checked, not the
        // whole stored string.
        assertTrue(SharedpreferencesUtil.getValueFromSharedMy("role", ctx, "").contains("maintainEngineer"));
        assertEquals("4", SharedpreferencesUtil.getValueFromSharedMy("id", ctx, ""));
        // Likewise only one district needs to appear in the stored districts value.
        assertTrue(SharedpreferencesUtil.getValueFromSharedMy("districts", ctx, "").contains("东城片区"));
    }

    @Test
    public void startFillsTheRememberedLoginAndSwitchesBluetoothOn() {
        signInRemembered("engineer1", "eng123");
        // Bluetooth is switched off just before the screen is built, so the enabled check below
        // can pass only if starting the screen turned it back on.
        BluetoothAdapter.getDefaultAdapter().disable();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("engineer1", login.<EditText>findViewById(R.id.edt_phone).getText().toString());
        assertEquals("eng123", login.<EditText>findViewById(R.id.edt_pass).getText().toString());
        assertTrue(login.<CheckBox>findViewById(R.id.cb_remeber).isChecked());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        freshServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each click comes after filling one more field, so the refusals appear in turn: missing
        // user name, missing password, then the server's wrong-credentials message.
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("请输入用户名!");
        login.<EditText>findViewById(R.id.edt_phone).setText("engineer1");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("请输入用户密码!");
        login.<EditText>findViewById(R.id.edt_pass).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("用户名或密码错误");
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() {
        freshServer();
        // Set before the screen is built so the version check it makes on start already sees the
        // newer version.
        StubServer.setLatestVersion("v2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog appears only after the asynchronous version check answers, so it is polled
        // for.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", dialog.<TextView>findViewById(R.id.tv_title).getText().toString());
        // Confirming the dialog sends a view intent for the download page; waitForStarted polls
        // for it.
        dialog.findViewById(R.id.tv_sure).performClick();
        Intent view = waitForStarted(login);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.pgyer.com/ielN", view.getDataString());
    }
}
