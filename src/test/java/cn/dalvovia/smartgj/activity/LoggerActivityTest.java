/*
 * Tests the event log screen for one box: the rows it loads newest first, the dial action behind a
 * row's phone icon, and the start/end time filter with its refusal toasts. Both tests begin with
 * open(), which signs in, starts the screen with a box id extra and waits for the asynchronous
 * load to reach three rows. It leaves the activity and its list in fields for the assertions.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.pickTime;
import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerActivityTest {

    /**
     * Set only by open(), so each test must call it before touching these fields.
     */
    private LoggerActivity activity;
    private RecyclerView list;

    /** DetailActivity's tv_log on box GJ0001, which has three events. */
    private void open() {
        signIn("engineer1", "eng123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoggerActivity.class).putExtra("boxId", "101");
        activity = Robolectric.buildActivity(LoggerActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // The load is asynchronous; asserting before this wait would see an empty adapter.
        waitUntil("the box's events", () -> list.getAdapter().getItemCount() == 3);
    }

    private static String text(View row, int id) {
        return row.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void listsTheBoxEventsNewestFirstAndThePhoneIconDialsTheOperator() {
        open();
        View row = row(list, 0);
        assertEquals("告警", text(row, R.id.tv_log_name));
        assertEquals("2024-06-04 20:00:00", text(row, R.id.tv_time));
        assertEquals("李工", text(row, R.id.tv_name));
        // Row 2 is the last of the three, so with newest-first order the unlock event is the
        // oldest.
        assertEquals("开锁", text(row(list, 2), R.id.tv_log_name));

        // The phone-state permission is granted before the tap so the click goes on to the dial
        // intent read below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        row.findViewById(R.id.iv_tel).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000004", dial.getDataString());
    }

    @Test
    public void filtersByTimeRangeOnceBothEndsArePicked() {
        open();
        // Search is tried first with no end picked, then with only the start; each refusal names
        // the missing end, and only with both set does the list filter.
        activity.findViewById(R.id.tv_search).performClick();
        waitForToast("请选择开始时间");
        activity.findViewById(R.id.tv_start_time).performClick();
        pickTime(2024, 6, 3, 9, 0);
        activity.findViewById(R.id.tv_search).performClick();
        waitForToast("请选择结束时间");
        activity.findViewById(R.id.tv_end_time).performClick();
        pickTime(2024, 6, 3, 9, 30);
        activity.findViewById(R.id.tv_search).performClick();
        // The half-hour window picked above holds just one of the three events, the unlock.
        waitUntil("the one event in range", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("开锁", text(row(list, 0), R.id.tv_log_name));

        // Moving the start past the chosen end is refused by a toast, and the start label keeps
        // its earlier value; the label is read through the decor view because it sits in the
        // activity layout, not in a row.
        activity.findViewById(R.id.tv_start_time).performClick();
        pickTime(2024, 6, 3, 10, 0);
        waitForToast("起始时间不可以晚于结束时间！");
        assertEquals("2024-06-03 09:00", text(activity.getWindow().getDecorView(), R.id.tv_start_time));
    }
}
