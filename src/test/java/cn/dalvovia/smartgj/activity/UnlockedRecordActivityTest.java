/*
 * Tests a box's unlock record list, which reads its box id from a sticky EventBus event posted
 * before the screen is built. Rows show the unlocker's name, phone, open and close times, and the
 * open duration. The duration reads minutes and seconds, adds hours at an hour or more, and shows
 * 异常 for a lock without a close time. Load more and a refused refresh are checked against the list
 * and the refresh header. Each test removes the sticky events at its end so a box id does not
 * carry into the next test.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.stub.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnlockedRecordActivityTest {

    /** DetailActivity's tv_record: the box id as a sticky event, then the screen. */
    private static UnlockedRecordActivity open(String boxId) {
        signIn("engineer1", "eng123");
        // The sticky post comes before setup, so the event is already there when the screen is
        // created.
        EventBus.getDefault().postSticky(boxId);
        return Robolectric.buildActivity(UnlockedRecordActivity.class).setup().get();
    }

    private static String text(View row, int id) {
        return row.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void listsTheBoxUnlocksWithOpenCloseTimesAndDurationAndLoadMoreKeepsThem() {
        UnlockedRecordActivity activity = open("101");
        RecyclerView list = activity.findViewById(R.id.rv_record);
        waitUntil("the box's record", () -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("李工", text(row, R.id.tv_name));
        assertEquals("13800000004", text(row, R.id.tv_tel));
        assertEquals("2024-06-03 09:10:00", text(row, R.id.tv_open_time));
        assertEquals("2024-06-03 09:40:00", text(row, R.id.tv_close_time));
        // From 09:10:00 to 09:40:00 is 1800 seconds, shown as 30分0秒.
        assertEquals("30分0秒", text(row, R.id.tv_long));

        activity.onLoadMore(activity.<SmartRefreshLayout>findViewById(R.id.refreshLayout));
        // The second page is empty, so loading is known to be over when the progress dialog closes
        // rather than from a row count.
        waitUntil("the empty second page", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getItemCount());
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void aRefusedRefreshEndsItsSpinner() {
        UnlockedRecordActivity activity = open("101");
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // The header is taken by position, as the second-to-last child of the refresh layout.
        View header = refresh.getChildAt(refresh.getChildCount() - 2);
        waitUntil("the first page", () -> header.getVisibility() == View.GONE);
        StubServer.reset();
        // autoRefresh shows the header at once; the refused reply must then hide it again rather
        // than leave it spinning.
        refresh.autoRefresh();
        assertEquals(View.VISIBLE, header.getVisibility());
        waitUntil("the refused refresh to end", () -> header.getVisibility() == View.GONE);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void aLockOpenForAnHourOrMoreShowsTheHours() {
        UnlockedRecordActivity activity = open("102");
        RecyclerView list = activity.findViewById(R.id.rv_record);
        waitUntil("the box's record", () -> list.getAdapter().getItemCount() == 1);
        // 65 minutes of opening is shown with hours: 1小时5分0秒.
        assertEquals("1小时5分0秒", text(row(list, 0), R.id.tv_long));
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void aLockNotClosedYetShowsAbnormalDuration() {
        UnlockedRecordActivity activity = open("103");
        RecyclerView list = activity.findViewById(R.id.rv_record);
        waitUntil("the box's record", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("异常", text(row(list, 0), R.id.tv_long));
        EventBus.getDefault().removeAllStickyEvents();
    }
}
