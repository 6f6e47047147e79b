/*
 * Exercises the repair report list. Opened with a box name and id, it must show the seeded lock
 * report, fill the total line, and start RepairDetailActivity with the report as a parcelable
 * extra. Type and time filters are picked through the type popup and pickTime, and they only take
 * effect when tv_search is tapped. The search helper detects that through the tv_total text. The
 * last test reaches the list the way a box's detail screen does, to check that it holds only that
 * box's reports.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.pickTime;
import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.bean.RepairBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RepairListActivityTest {

    private RepairListActivity activity;
    private RecyclerView list;

    /** DetailActivity's tv_repairList; the seed holds one lock report (L0001 on GJ0001). */
    private void open() {
        signIn("engineer1", "eng123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairListActivity.class)
                .putExtra("boxName", "GJ0001").putExtra("boxId", "101");
        activity = Robolectric.buildActivity(RepairListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        waitUntil("the report", () -> list.getAdapter().getItemCount() == 1);
    }

    private String text(View view, int id) {
        return view.<TextView>findViewById(id).getText().toString();
    }

    private void search(int count) {
        activity.findViewById(R.id.tv_search).performClick();
        // The total line is the signal that the search reply has been applied. Only after it
        // matches is the adapter count compared; for example, count 0 waits for 共有0条相关报错记录.
        waitUntil("共有" + count, () -> text(activity.getWindow().getDecorView(), R.id.tv_total).equals("共有" + count + "条相关报错记录"));
        assertEquals(count, list.getAdapter().getItemCount());
    }

    private void pickType(String label) {
        activity.findViewById(R.id.tv_type).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.hierachy_listview);
        for (int i = 0; i < types.getCount(); i++) {
            // Items are compared by label, so a label missing from the popup clicks nothing, and
            // the tv_type assertion below then fails.
            if (label.equals(types.getItemAtPosition(i))) {
                types.performItemClick(null, i, i);
            }
        }
        assertEquals(label, text(activity.getWindow().getDecorView(), R.id.tv_type));
    }

    @Test
    public void listsTheReportsAndARowOpensItsDetailScreen() {
        open();
        assertEquals("共有1条相关报错记录", text(activity.getWindow().getDecorView(), R.id.tv_total));
        View row = row(list, 0);
        assertEquals("L0001", text(row, R.id.tv_name));
        assertEquals("报错类型：智能锁已开启，但应用显示关闭", text(row, R.id.error_type));

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepairDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra carries the whole report bean, and the lock serial L0001 shows it is the
        // tapped row's report.
        assertEquals("L0001", detail.<RepairBean.ContentBean>getParcelableExtra("detail").getLock().getSerialNo());
    }

    @Test
    public void typeAndTimeFiltersApplyOnSearch() {
        open();
        pickType("光交箱已开启，但应用显示关闭");
        // Picking a type alone does not filter: the list keeps its one row until search is tapped.
        assertEquals(1, list.getAdapter().getItemCount());
        search(0);

        pickType("全部");
        activity.findViewById(R.id.tv_startTime).performClick();
        pickTime(2024, 6, 3, 9, 0);
        activity.findViewById(R.id.tv_endTime).performClick();
        pickTime(2024, 6, 3, 10, 0);
        // The window from 09:00 to 10:00 finds the seeded report, but ending at 09:59 drops it. So
        // its time lies after 09:59 and no later than 10:00.
        search(1);
        activity.findViewById(R.id.tv_endTime).performClick();
        pickTime(2024, 6, 3, 9, 59);
        search(0);
    }

    /** The repair list as a box's detail screen (DetailActivity's 报修记录) opens it. */
    private int reportsFromDetail(String serial, String boxId) {
        Intent box = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("boxId", boxId).putExtra("serial", serial).putExtra("flag", "1");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, box).setup().get();
        // The serial field filling in shows that the box detail has loaded, so its repair list
        // link has the box data to pass on.
        waitUntil("box detail", () -> text(detail.getWindow().getDecorView(), R.id.tv_serial).length() > 0);
        detail.findViewById(R.id.tv_repairList).performClick();
        activity = Robolectric.buildActivity(RepairListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // The helper waits for any total text rather than a count, so it also works for boxes with
        // zero reports.
        waitUntil("the total", () -> text(activity.getWindow().getDecorView(), R.id.tv_total).length() > 0);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void aBoxsRepairListHoldsOnlyThatBoxsReports() {
        signIn("engineer1", "eng123");
        // Box 102 has no reports while box 101 has the seeded one, so a list that ignored the box
        // would show 1 both times.
        assertEquals(0, reportsFromDetail("GJ0002", "102"));
        assertEquals("共有0条相关报错记录", text(activity.getWindow().getDecorView(), R.id.tv_total));
        assertEquals(1, reportsFromDetail("GJ0001", "101"));
    }
}
