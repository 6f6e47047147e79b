/*
 * Checks the function tab of the main screen. Each test signs in as one role, opens the tab, then
 * taps its entries and asserts which activity each tap starts and with which extras, or which
 * toast appears instead. openTab must run first because tap reads the main and tab fields it sets.
 */
package cn.dalvovia.smartgj.fragment;

import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.activity.ConditionActivity;
import cn.dalvovia.smartgj.activity.EntryActivity;
import cn.dalvovia.smartgj.activity.MainActivity;
import cn.dalvovia.smartgj.activity.OrderListActivity;
import cn.dalvovia.smartgj.activity.OrderSelectActivity;
import cn.dalvovia.smartgj.activity.PermissionManagerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionFragmentTest {

    private MainActivity main;
    private View tab;

    private void openTab(String loginId, String password) {
        signIn(loginId, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_function).performClick();
        // The tab click commits the fragment asynchronously, so idling the main looper lets it
        // attach before the lookup by tag below.
        shadowOf(Looper.getMainLooper()).idle();
        tab = main.getSupportFragmentManager().findFragmentByTag("function").getView();
    }

    private Intent tap(int id, Class<?> opens) {
        tab.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call sees only what
        // this click started. If the click started nothing, the result is null and the next line
        // throws.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(opens.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void eachEntryOpensItsScreen() {
        openTab("boxmanager", "box123");
        tap(R.id.ll_order_mg, OrderListActivity.class);
        tap(R.id.ll_permission, PermissionManagerActivity.class);
        Intent local = tap(R.id.ll_localList, OrderSelectActivity.class);
        assertEquals("2", local.getStringExtra("flag"));
        assertEquals("", local.getStringExtra("box"));
        tap(R.id.ll_data, ConditionActivity.class);
        // For this role the entry item starts no activity, so it is clicked directly and only the
        // toast is awaited.
        tab.findViewById(R.id.ll_entry).performClick();
        waitForToast("您没有此权限");
    }

    @Test
    public void produceEngineerOpensTheWorkSheetButNotThePermissions() {
        openTab("produce", "pe123");
        assertEquals("1", tap(R.id.ll_entry, EntryActivity.class).getStringExtra("flag"));
        tab.findViewById(R.id.ll_permission).performClick();
        waitForToast("您没有管理权限的权限");
    }
}
