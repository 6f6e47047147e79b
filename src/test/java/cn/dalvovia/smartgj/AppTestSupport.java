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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import cn.dalvovia.smartgj.activity.LoginActivity;
import cn.dalvovia.smartgj.activity.MainActivity;
import cn.dalvovia.smartgj.activity.OrderListActivity;
import cn.dalvovia.smartgj.activity.OrderSelectActivity;
import cn.dalvovia.smartgj.bean.LocalBean;
import cn.dalvovia.smartgj.bean.WorkOrderBean;
import cn.dalvovia.smartgj.http.MySubscriber;
import cn.dalvovia.smartgj.http.NetWorks;
import cn.dalvovia.smartgj.stub.StubServer;
import java.time.Duration;
import cn.dalvovia.smartgj.util.SharedpreferencesUtil;
import com.google.gson.Gson;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import cn.dalvovia.smartgj.util.OkHttp3Utils;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.ResponseBody;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Response;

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

    /** The server as another party sees it, over the app's own session client. */
    public static String http(String path, String... form) {
        Request.Builder b = new Request.Builder().url(System.getProperty("smartgj.server") + "/" + path);
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
            b.post(body.build());
        }
        try {
            return OkHttp3Utils.getOkHttpClient().newCall(b.build()).execute().body().string();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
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

    /** Creates orders through the app's request as the signed-in user: one per box id (ids may repeat). */
    public static void createOrders(String boxIds, int handlerId, String endTime) {
        int[] code = {0};
        NetWorks.orderCreate(boxIds, "REPAIR", "测试", "1", "" + handlerId, "2024-01-01 00:00:00", endTime,
                new MySubscriber<Response<ResponseBody>>(RuntimeEnvironment.getApplication(), false) {
                    @Override
                    public void onNext(Response<ResponseBody> r) {
                        code[0] = r.code();
                    }
                });
        waitUntil("orders created", () -> code[0] == 200);
    }

    /** The list of the latest drop-down popup (layout_drop_down). */
    public static ListView popupItems() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.hierachy_listview);
    }

    /** Taps a row of the latest drop-down (a PopupWindow of layout_drop_down). */
    public static void pickInDropDown(int position) {
        popupItems().performItemClick(null, position, position);
    }

    public static void pickFromPopup(String label) {
        ListView items = popupItems();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + label + " in the drop-down");
    }

    /** The row view at the position of a list, after the list has laid out its rows. */
    public static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View in, int id) {
        return in.<TextView>findViewById(id).getText().toString();
    }

    /** The detail intent that the row at position of the order list (newest first) builds. */
    public static Intent orderDetailIntent(int position) {
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("order list", () -> rows.getAdapter().getItemCount() > position);
        row(rows, position).findViewById(R.id.content).performClick();
        return waitForStarted(list);
    }

    /**
     * Keeps the user's orders of a box under its lock in pref macList, as MainActivity does for Bluetooth boxes,
     * and returns the extras with which EntryActivity opens OrderSelectActivity after unlocking that lock.
     */
    public static Intent bluetoothUnlock(String boxSerial, String lockSerial) {
        LocalBean bean = new LocalBean();
        NetWorks.orderTodo("0", "1000", boxSerial, "", new MySubscriber<Response<WorkOrderBean>>(RuntimeEnvironment.getApplication(), false) {
            @Override
            public void onNext(Response<WorkOrderBean> r) {
                bean.setWorkOrderBeanList(r.body().getContent());
            }
        });
        waitUntil("orders of " + boxSerial, () -> !bean.getWorkOrderBeanList().isEmpty());
        bean.setSerialNo(lockSerial);
        SharedpreferencesUtil.saveToSharedpre("macList", new Gson().toJson(Collections.singletonList(bean)), RuntimeEnvironment.getApplication());
        return new Intent().putExtra("flag", "0").putExtra("openType", "蓝牙").putExtra("lock", lockSerial);
    }

    /** Opens OrderSelectActivity with the caller's extras, presses "conduct" on a row; returns what it started. */
    public static Intent conductFromSelect(Intent extras, int position) {
        OrderSelectActivity select = Robolectric.buildActivity(OrderSelectActivity.class, extras).setup().get();
        RecyclerView rows = select.findViewById(R.id.recyclerView);
        waitUntil("orders to select", () -> rows.getAdapter().getItemCount() > position);
        row(rows, position).findViewById(R.id.bt_conduct).performClick();
        return shadowOf(select).getNextStartedActivity();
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
