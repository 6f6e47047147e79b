package cn.dalvovia.smartgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.EditText;
import android.widget.ListView;
import cn.dalvovia.smartgj.activity.LoginActivity;
import cn.dalvovia.smartgj.activity.MainActivity;
import cn.dalvovia.smartgj.stub.StubServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
        signIn(loginId, password, false);
    }

    /** Signs in as signIn does with "remember" ticked, so the password and the display name are kept. */
    public static void signInRemembered(String loginId, String password) {
        signIn(loginId, password, true);
    }

    private static void signIn(String loginId, String password, boolean remember) {
        freshServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.<android.widget.CheckBox>findViewById(R.id.cb_remeber).setChecked(remember);
        login.<EditText>findViewById(R.id.edt_phone).setText(loginId);
        login.<EditText>findViewById(R.id.edt_pass).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    /** The row view at the position of a list, after the list has laid out its rows. */
    public static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of the latest drop-down (a PopupWindow of layout_drop_down). */
    public static void pickInDropDown(int position) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.hierachy_listview);
        list.performItemClick(null, position, position);
    }

    /** Pulls a refresh layout's content up past its end, as a person does, and waits for the next page. */
    public static void loadMore(ViewGroup refreshLayout) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {400, 300, 50, 50};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0);
            refreshLayout.dispatchTouchEvent(e);
            e.recycle();
        }
        View footer = refreshLayout.getChildAt(refreshLayout.getChildCount() - 1);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitUntil("the next page", () -> footer.getVisibility() == View.GONE);
    }

    /** Sets the open time picker's wheels (year, month, day, hour, minute) and confirms it. */
    public static void pickTime(int... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup wheels = (ViewGroup) shadowOf(dialog).getView();
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
