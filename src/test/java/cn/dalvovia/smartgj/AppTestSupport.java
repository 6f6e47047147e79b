package cn.dalvovia.smartgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cn.dalvovia.smartgj.activity.LoginActivity;
import cn.dalvovia.smartgj.activity.MainActivity;
import cn.dalvovia.smartgj.stub.StubServer;
import java.util.ArrayList;
import java.util.List;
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

    /** Serial numbers in a screen's box list (a BoxAdapter in R.id.recyclerView), each row bound as the list binds it. */
    public static List<String> boxSerials(View screen) {
        List<String> serials = new ArrayList<>();
        for (View row : boxRows(screen)) {
            serials.add(row.<TextView>findViewById(R.id.tv_box_name).getText().toString());
        }
        return serials;
    }

    /** Taps the row of that serial number in a screen's box list. */
    public static void tapBox(View screen, String serial) {
        boxRows(screen).get(boxSerials(screen).indexOf(serial)).findViewById(R.id.ll_item).performClick();
    }

    private static List<View> boxRows(View screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }
}
