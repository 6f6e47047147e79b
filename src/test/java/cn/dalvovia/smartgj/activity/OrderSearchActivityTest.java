/*
 * Drives the order search screen through Robolectric against the stub backend. A box number is
 * typed and sent with the keyboard's search action, and the rows are polled until the server's
 * answer is shown. The tests then act on a row or scroll for the next page. Both tests sign in as
 * the same manager first, since the search runs under that session.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import cn.dalvovia.smartgj.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderSearchActivityTest {

    @Test
    public void searchListsTheTypedBoxsOrdersAndReloadsAfterFinishingOne() {
        signIn("maintainmanager", "mm123");
        OrderSearchActivity search = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        RecyclerView rows = search.findViewById(R.id.recyclerView);
        EditText text = search.findViewById(R.id.et_search);
        text.setText("0002");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("orders of GJ0002", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("任务编号：GD20240602302", text(row(rows, 0), R.id.tv_task_no));
        // Tapping the row's right_change action finishes the order, and the list reloads until the
        // first row's status reads 已完成.
        row(rows, 0).findViewById(R.id.right_change).performClick();
        waitUntil("order finished", () -> "已完成".equals(text(row(rows, 0), R.id.tv_status)));
        row(rows, 0).findViewById(R.id.content).performClick();
        assertTrue(waitForStarted(search).getStringExtra("content").contains("GD20240602302"));
    }

    @Test
    public void searchOverMoreThanOnePageLoadsTheRestOnScrolling() {
        signIn("maintainmanager", "mm123");
        // Twenty more orders for box 102 join the one the first test finds, so 21 match. The first
        // page stops at 20 and scrolling must fetch the 21st.
        createOrders("102,102,102,102,102,102,102,102,102,102,102,102,102,102,102,102,102,102,102,102", 4, "2030-12-31 23:59:59");
        OrderSearchActivity search = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        RecyclerView rows = search.findViewById(R.id.recyclerView);
        EditText text = search.findViewById(R.id.et_search);
        text.setText("0002");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("first page", () -> rows.getAdapter().getItemCount() == 20);
        // Scrolling far past the end reaches the last row, which is what starts the next page
        // load.
        rows.scrollBy(0, 100000);
        waitUntil("second page", () -> rows.getAdapter().getItemCount() == 21);
    }
}
