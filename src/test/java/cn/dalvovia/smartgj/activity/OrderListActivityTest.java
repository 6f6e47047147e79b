package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.createOrders;
import static cn.dalvovia.smartgj.AppTestSupport.pickFromPopup;
import static cn.dalvovia.smartgj.AppTestSupport.popupItems;
import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.stub.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    private OrderListActivity list;
    private RecyclerView rows;

    private void open(int count) {
        list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        rows = list.findViewById(R.id.recyclerView);
        waitUntil(count + " orders", () -> rows.getAdapter().getItemCount() == count);
    }

    private String text(int position, int id) {
        return row(rows, position).<TextView>findViewById(id).getText().toString();
    }

    private static void swipeLeft(View swipe) {
        long t = SystemClock.uptimeMillis();
        int w = swipe.getWidth();
        float y = swipe.getHeight() / 2f;
        float[] xs = {w - 5, w * 0.7f, w * 0.4f, 5};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, xs[i], y, 0));
        }
    }

    @Test
    public void managerFiltersByTypeAndScopeAndOpensAnOrder() {
        signIn("maintainmanager", "mm123");
        open(3);
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_add).getVisibility());
        list.findViewById(R.id.iv_add).performClick();
        assertEquals(OrderStartActivity.class.getName(), waitForStarted(list).getComponent().getClassName());
        list.findViewById(R.id.iv_search).performClick();
        assertEquals(OrderSearchActivity.class.getName(), waitForStarted(list).getComponent().getClassName());

        list.<TabLayout>findViewById(R.id.tab).getTabAt(1).select();
        waitUntil("repair orders", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("任务编号：GD20240602302", text(0, R.id.tv_task_no));
        list.findViewById(R.id.tv_type).performClick();
        pickFromPopup("我待办的");
        waitUntil("no order to do", () -> rows.getAdapter().getItemCount() == 0);
        list.findViewById(R.id.tv_type).performClick();
        pickFromPopup("我发起的");
        waitUntil("started orders", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.right_change).getVisibility());

        row(rows, 0).findViewById(R.id.content).performClick();
        Intent detail = waitForStarted(list);
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("content").contains("GD20240602302"));
    }

    @Test
    public void managerFinishesAnOrderFromTheSwipeMenu() {
        signIn("maintainmanager", "mm123");
        open(3);
        assertEquals("进行中", text(0, R.id.tv_status));
        View swipe = row(rows, 0).findViewById(R.id.swipe);
        swipeLeft(swipe);
        waitUntil("menu open", () -> swipe.getScrollX() > 0);
        row(rows, 0).findViewById(R.id.right_change).performClick();
        waitUntil("order finished", () -> "已完成".equals(text(0, R.id.tv_status)));
    }

    @Test
    public void engineerHasNoNewOrderNoStartedScopeAndNoSwipeMenu() {
        signIn("engineer1", "eng123");
        open(2);
        assertEquals(View.GONE, list.findViewById(R.id.iv_add).getVisibility());
        list.findViewById(R.id.tv_type).performClick();
        assertEquals(3, popupItems().getCount());
        View swipe = row(rows, 0).findViewById(R.id.swipe);
        swipeLeft(swipe);
        waitUntil("touch handled", () -> true);
        assertEquals(0, swipe.getScrollX());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextFullPage() {
        signIn("maintainmanager", "mm123");
        createOrders("101,101,101,101,101,101,101,101,101,101,101,101,101,101,101,101,101,101", 4, "2030-12-31 23:59:59");
        open(20);
        rows.scrollBy(0, 100000);
        waitUntil("second page", () -> rows.getAdapter().getItemCount() == 21);
    }

    @Test
    public void refusedListShowsTheServerMessageAndCloses() {
        signIn("maintainmanager", "mm123");
        StubServer.reset();
        list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        waitForToast("登录超时，请重新登录");
        assertTrue(list.isFinishing());
    }
}
