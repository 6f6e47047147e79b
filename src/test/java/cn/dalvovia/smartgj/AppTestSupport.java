package cn.dalvovia.smartgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import cn.dalvovia.smartgj.activity.LoginActivity;
import cn.dalvovia.smartgj.activity.MainActivity;
import cn.dalvovia.smartgj.stub.StubServer;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the job tests: the server stand-in, waiting for replies, signing in through LoginActivity. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the server stand-in once and gives it fresh seed data. */
    public static void freshServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds; requests answer on Rx's io threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the latest toast shows the given text. */
    public static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent waitForStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitUntil("a started activity", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Signs in through the login screen, as a person does, and checks that it opens the main screen. */
    public static void signIn(String loginId, String password) {
        freshServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.<EditText>findViewById(R.id.edt_phone).setText(loginId);
        login.<EditText>findViewById(R.id.edt_pass).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    /** Signs in as signIn does with "remember" ticked, so the password and the display name are kept. */
    public static void signInRemembered(String loginId, String password) {
        freshServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.<android.widget.CheckBox>findViewById(R.id.cb_remeber).setChecked(true);
        login.<EditText>findViewById(R.id.edt_phone).setText(loginId);
        login.<EditText>findViewById(R.id.edt_pass).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }
}
