package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;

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
        manage.<TabLayout>findViewById(R.id.tab).getTabAt(2).select();
        waitUntil("polling orders", () -> rows.getAdapter().getItemCount() == 2);
        row(rows, 1).findViewById(R.id.content).performClick();
        assertTrue(waitForStarted(manage).getStringExtra("content").contains("GD20240520303"));
    }
}
