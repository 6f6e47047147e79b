/*
 * Tests the warning list of box GJ0002 (id 102). It lists the box's warnings, filters them by
 * error type from a popup, and filters by a time range once both ends are picked. It also clears
 * ticked warnings. The type filter applies on the item click, while the time filter runs from
 * tv_search, which toasts until both ends are set. tv_choose toggles between 选择 and 清除告警, and in
 * selection mode a row tap ticks its check box.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.pickTime;
import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.http.MySubscriber;
import cn.dalvovia.smartgj.http.NetWorks;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class WarnRecordActivityTest {

    private WarnRecordActivity activity;
    private RecyclerView list;

    /** DetailActivity's tv_warn on box GJ0002, which has one warning (非法开箱, code 120). */
    private void open() {
        signIn("engineer1", "eng123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarnRecordActivity.class)
                .putExtra("boxName", "GJ0002").putExtra("boxId", "102");
        activity = Robolectric.buildActivity(WarnRecordActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        waitUntil("the box's warning", () -> list.getAdapter().getItemCount() == 1);
    }

    private void waitForRows(int count) {
        waitUntil(count + " rows", () -> list.getAdapter().getItemCount() == count);
    }

    private void pickType(int position) {
        activity.findViewById(R.id.et_errorType).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.hierachy_listview);
        // Picking position 1 empties the list and picking position 0 brings the one warning back,
        // so position 0 means no type filter.
        types.performItemClick(null, position, position);
    }

    @Test
    public void listsTheBoxWarningsAndFiltersByErrorType() {
        open();
        View row = row(list, 0);
        assertEquals("非法开箱", row.<TextView>findViewById(R.id.tv_box_note).getText().toString());
        assertEquals("故障位置：A门ZALDERO-L0003", row.<TextView>findViewById(R.id.tv_doorName_serial).getText().toString());
        // The error types load behind a progress dialog, and the type popup is only opened once
        // that dialog has closed.
        waitUntil("the error types", () -> !ShadowDialog.getLatestDialog().isShowing());

        pickType(1);
        waitForRows(0);
        pickType(0);
        waitForRows(1);
    }

    @Test
    public void filtersByTimeRangeOnceBothEndsArePicked() {
        open();
        activity.findViewById(R.id.tv_search).performClick();
        waitForToast("请选择开始时间");
        activity.findViewById(R.id.tv_start_time).performClick();
        pickTime(2024, 6, 5, 0, 0);
        activity.findViewById(R.id.tv_search).performClick();
        waitForToast("请选择结束时间");
        activity.findViewById(R.id.tv_end_time).performClick();
        // This one-hour window holds none of the box's warnings, so the search must empty the
        // list.
        pickTime(2024, 6, 5, 1, 0);
        activity.findViewById(R.id.tv_search).performClick();
        waitForRows(0);
    }

    @Test
    public void clearsTheTickedWarningsAndLeavesSelectionWhenNoneIsTicked() {
        open();
        // A second warning, code 121, is raised for the box through the API, and the list
        // refreshes when the reply arrives, giving two rows.
        NetWorks.warning("GJ0002", "121", new MySubscriber<Response<ResponseBody>>(activity, false) {
            @Override
            public void onNext(Response<ResponseBody> r) {
                activity.<SmartRefreshLayout>findViewById(R.id.refreshLayout).autoRefresh();
            }
        });
        waitForRows(2);
        TextView choose = activity.findViewById(R.id.tv_choose);
        choose.performClick();
        assertEquals("清除告警", choose.getText().toString());
        // Tapping again with nothing ticked leaves selection mode, and the check boxes are hidden
        // again.
        choose.performClick();
        assertEquals("选择", choose.getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.cb).getVisibility());

        choose.performClick();
        // In selection mode a row tap ticks that row, here row 1.
        row(list, 1).performClick();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.cb).getVisibility());
        choose.performClick();
        waitForToast("清除告警成功");
        waitForRows(1);
        assertEquals("选择", choose.getText().toString());
        // The row left is 电量过低, so row 1 was the 非法开箱 warning, and only the ticked warning was
        // cleared.
        assertEquals("电量过低", row(list, 0).<TextView>findViewById(R.id.tv_box_note).getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.cb).getVisibility());
    }
}
