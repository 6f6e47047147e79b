/*
 * Tests the order list screen: filtering by type tab and scope popup, controls that depend on the
 * user's role, the swipe menu that finishes an order, paging by twenty and a refused load. open()
 * builds the screen and waits for a given row count, scope() picks a popup entry and waits again,
 * and swipeFirstRow() fakes a right-to-left drag over the first row. Each of them relies on the
 * user the test signed in beforehand.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.stub.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /**
     * Set by open() and then used by scope() and swipeFirstRow().
     */
    private OrderListActivity list;
    private RecyclerView rows;

    private void open(int count) {
        list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        rows = list.findViewById(R.id.recyclerView);
        waitUntil(count + " orders", () -> rows.getAdapter().getItemCount() == count);
    }

    private void scope(String label, int count) {
        list.findViewById(R.id.tv_type).performClick();
        pickFromPopup(label);
        waitUntil(label, () -> rows.getAdapter().getItemCount() == count);
    }

    private View swipeFirstRow() {
        View swipe = row(rows, 0).findViewById(R.id.swipe);
        long t = SystemClock.uptimeMillis();
        // The four events drag from five pixels inside the right edge to x = 5 at a fixed y of 10,
        // 50 ms apart; a width of 100 gives x values of 95, 60, 5 and 5.
        float[] xs = {swipe.getWidth() - 5, swipe.getWidth() * 0.6f, 5, 5};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // The event times share one down time t and each event is 50 ms after the last, so the
            // touch is seen as one continuous gesture.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], 10, 0));
        }
        return swipe;
    }

    @Test
    public void managerFiltersByTypeAndScopeAndOpensAnOrder() {
        signIn("maintainmanager", "mm123");
        open(3);
        list.findViewById(R.id.iv_add).performClick();
        assertEquals(OrderStartActivity.class.getName(), waitForStarted(list).getComponent().getClassName());
        list.findViewById(R.id.iv_search).performClick();
        assertEquals(OrderSearchActivity.class.getName(), waitForStarted(list).getComponent().getClassName());

        // Tab 1 narrows the manager's three orders to one.
        list.<TabLayout>findViewById(R.id.tab).getTabAt(1).select();
        waitUntil("repair orders", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("任务编号：GD20240602302", text(row(rows, 0), R.id.tv_task_no));
        // The to-do scope leaves this manager with none, and the started scope leaves one.
        scope("我待办的", 0);
        scope("我发起的", 1);
        // In the started scope the swipe menu's action is hidden.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.right_change).getVisibility());
        row(rows, 0).findViewById(R.id.content).performClick();
        assertTrue(waitForStarted(list).getStringExtra("content").contains("GD20240602302"));
    }

    @Test
    public void managerFinishesAnOrderFromTheSwipeMenu() {
        signIn("maintainmanager", "mm123");
        open(3);
        // A positive scrollX shows that the drag opened the swipe menu; for the engineer the same
        // drag leaves it at 0.
        assertTrue(swipeFirstRow().getScrollX() > 0);
        row(rows, 0).findViewById(R.id.right_change).performClick();
        waitUntil("order finished", () -> "已完成".equals(text(row(rows, 0), R.id.tv_status)));
    }

    @Test
    public void engineerHasNoNewOrderNoStartedScopeAndNoSwipeMenu() {
        signIn("engineer1", "eng123");
        open(2);
        assertEquals(View.GONE, list.findViewById(R.id.iv_add).getVisibility());
        list.findViewById(R.id.tv_type).performClick();
        // The engineer's scope popup offers three entries.
        assertEquals(3, popupItems().getCount());
        assertEquals(0, swipeFirstRow().getScrollX());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfTwenty() {
        signIn("maintainmanager", "mm123");
        // Eighteen new orders on box 101 join the three that already exist, giving 21: a first
        // page of 20 and one more row on the next.
        createOrders("101,101,101,101,101,101,101,101,101,101,101,101,101,101,101,101,101,101", 4, "2030-12-31 23:59:59");
        open(20);
        // A very large scroll reaches the end of the list, which triggers loading the next page.
        rows.scrollBy(0, 100000);
        waitUntil("second page", () -> rows.getAdapter().getItemCount() == 21);
        row(rows, 20).findViewById(R.id.content).performClick();
        // A cancelled result coming back from the opened order reloads the list from its first
        // page, dropping the row that paging added.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitUntil("first page again", () -> rows.getAdapter().getItemCount() == 20);
    }

    @Test
    public void handledScopeListsOnlyOrdersWithTheUsersOwnSteps() {
        signIn("engineer2", "eng123");
        open(3);
        // For engineer2 the handled scope keeps only the one order holding that user's own steps;
        // admin, signed in afterwards, gets none.
        scope("我办过的", 1);
        assertEquals("任务编号：GD20240520303", text(row(rows, 0), R.id.tv_task_no));
        signIn("admin", "admin123");
        open(3);
        scope("我办过的", 0);
    }

    @Test
    public void refusedListShowsTheServerMessageAndCloses() {
        signIn("maintainmanager", "mm123");
        // The stub server is reset after the sign-in, so the list request is refused with a
        // login-timeout message that the screen shows as a toast before it finishes.
        StubServer.reset();
        list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        waitForToast("登录超时，请重新登录");
        assertTrue(list.isFinishing());
    }
}
