/*
 * Tests the order management screen: the full list and a type tab, opening an order, coming back
 * from an order after a second page has loaded, and the to-do scope. Each test signs in, builds
 * the screen and waits for the asynchronous load to reach an expected count before acting.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import cn.dalvovia.smartgj.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderManageActivityTest {

    @Test
    public void listsAllOrdersByTypeAndOpensOne() {
        signIn("maintainmanager", "mm123");
        OrderManageActivity manage = Robolectric.buildActivity(OrderManageActivity.class).setup().get();
        RecyclerView rows = manage.findViewById(R.id.recyclerView);
        waitUntil("all orders", () -> rows.getAdapter().getItemCount() == 3);
        // Tab 2 narrows the list to two orders, and the second row's order then reaches the detail
        // intent's content extra.
        manage.<TabLayout>findViewById(R.id.tab).getTabAt(2).select();
        waitUntil("polling orders", () -> rows.getAdapter().getItemCount() == 2);
        row(rows, 1).findViewById(R.id.content).performClick();
        assertTrue(waitForStarted(manage).getStringExtra("content").contains("GD20240520303"));
    }

    @Test
    public void comingBackFromADetailAfterLoadMoreShowsTheFirstPageAgain() {
        signIn("maintainmanager", "mm123");
        // Eighteen added orders plus the three existing give 21: a full first page of twenty and
        // one more row after the scroll.
        createOrders("101,101,101,101,101,101,101,101,101,101,101,101,101,101,101,101,101,101", 4, "2030-12-31 23:59:59");
        OrderManageActivity manage = Robolectric.buildActivity(OrderManageActivity.class).setup().get();
        RecyclerView rows = manage.findViewById(R.id.recyclerView);
        waitUntil("first page", () -> rows.getAdapter().getItemCount() == 20);
        rows.scrollBy(0, 100000);
        waitUntil("second page", () -> rows.getAdapter().getItemCount() == 21);
        row(rows, 20).findViewById(R.id.content).performClick();
        // A cancelled result from the detail reloads from the first page, so the count falls back
        // from 21 to 20.
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitUntil("first page again", () -> rows.getAdapter().getItemCount() == 20);
    }

    @Test
    public void pickingToDoListsOnlyTheUsersToDoOrders() {
        signIn("engineer1", "eng123");
        OrderManageActivity manage = Robolectric.buildActivity(OrderManageActivity.class).setup().get();
        RecyclerView rows = manage.findViewById(R.id.recyclerView);
        waitUntil("all orders", () -> rows.getAdapter().getItemCount() == 2);
        manage.findViewById(R.id.tv_type).performClick();
        pickFromPopup("我待办的");
        // The type label is read through the content root to show that it took on the chosen
        // scope.
        assertEquals("我待办的", text(manage.findViewById(android.R.id.content), R.id.tv_type));
        waitUntil("to-do orders", () -> rows.getAdapter().getItemCount() == 1);
        // engineer1 sees two orders, and only one of them is to do.
        assertEquals("任务编号：GD20240601301", text(row(rows, 0), R.id.tv_task_no));
    }
}
