/*
 * Covers the permission manager screen, from its entry on the main screen's Function tab through
 * box search, district filter, multi-selection for allotting, and opening one box's detail. An
 * engineer is refused at the entry. An admin's tap starts the manager, which the test then builds
 * from that same intent. Lists are checked by polling the adapter count and then reading each
 * row's serial. A reset stub server shows that a failed page leaves the rows in place.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.loadMore;
import static cn.dalvovia.smartgj.AppTestSupport.pickInDropDown;
import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.stub.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerActivityTest {

    /** Signs in, opens the Function tab of the main screen and taps its permission entry. */
    private static MainActivity tapPermissionEntry(String loginId, String password) {
        signIn(loginId, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_function).performClick();
        // Idling runs the work posted by the tab switch before the entry is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes one queued intent per call. The empty loop drains the
        // queue, so only the entry's start can follow.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's own starts (its permission requests) are not the entry's
        }
        main.findViewById(R.id.ll_permission).performClick();
        return main;
    }

    private static String serial(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_box_name)).getText().toString();
    }

    private static void shows(RecyclerView list, String... serials) {
        waitUntil(serials.length + " boxes", () -> list.getAdapter().getItemCount() == serials.length);
        for (int i = 0; i < serials.length; i++) {
            assertEquals(serials[i], serial(list, i));
        }
    }

    @Test
    public void engineersMayNotOpenIt() {
        MainActivity main = tapPermissionEntry("engineer1", "eng123");
        waitForToast("您没有管理权限的权限");
        // The refusal starts nothing, so the queue drained earlier stays empty.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void managerFindsBoxesAndAllotsTheChosenOnes() {
        Intent started = waitForStarted(tapPermissionEntry("admin", "admin123"));
        assertEquals(PermissionManagerActivity.class.getName(), started.getComponent().getClassName());
        PermissionManagerActivity screen = Robolectric.buildActivity(PermissionManagerActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        shows(list, "GJ0001", "GJ0002", "GJ0003", "GJ0004");
        // The four boxes make up one page, so loading more adds nothing.
        loadMore(screen.findViewById(R.id.refreshLayout));
        shows(list, "GJ0001", "GJ0002", "GJ0003", "GJ0004");

        EditText serial = screen.findViewById(R.id.et_serial);
        // The surrounding spaces are trimmed, so the search still finds GJ0003. An empty search
        // afterwards brings back all four.
        serial.setText(" 0003 ");
        serial.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(list, "GJ0003");
        serial.setText("");
        serial.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(list, "GJ0001", "GJ0002", "GJ0003", "GJ0004");

        TextView district = screen.findViewById(R.id.tv_district);
        district.performClick();
        // Position 1 of the drop-down filters to one district with two boxes; position 0 clears
        // the filter.
        pickInDropDown(1);
        assertEquals("东城片区", district.getText().toString());
        shows(list, "GJ0001", "GJ0002");
        district.performClick();
        pickInDropDown(0);
        shows(list, "GJ0001", "GJ0002", "GJ0003", "GJ0004");

        TextView choose = screen.findViewById(R.id.tv_choose);
        // tv_choose toggles selection mode. When on, it shows the bottom bar with allot and
        // check-all; when off, row taps open the detail instead of selecting.
        choose.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bottom).getVisibility());
        screen.findViewById(R.id.tv_allot).performClick();
        waitForToast("请选择一个光交箱");
        row(list, 1).performClick();
        // Rows 1 and 3 are GJ0002 and GJ0004, so their ids 102 and 104 are joined by a comma in
        // list order.
        row(list, 3).performClick();
        screen.findViewById(R.id.tv_allot).performClick();
        Intent allot = shadowOf(screen).getNextStartedActivity();
        assertEquals(AllotActivity.class.getName(), allot.getComponent().getClassName());
        assertEquals("102,104", allot.getStringExtra("boxIds"));
        CheckBox all = screen.findViewById(R.id.cb_box);
        // Selecting rows one by one does not tick the check-all box. Ticking it selects every row,
        // giving all four ids.
        assertFalse(all.isChecked());
        screen.findViewById(R.id.ll_check_all).performClick();
        assertTrue(all.isChecked());
        screen.findViewById(R.id.tv_allot).performClick();
        assertEquals("101,102,103,104", shadowOf(screen).getNextStartedActivity().getStringExtra("boxIds"));

        choose.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom).getVisibility());
        row(list, 0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // The detail intent carries the box id and its location, which PermissionDetailActivity
        // then shows.
        assertEquals(PermissionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("boxId"));
        assertEquals("东城路1号", detail.getStringExtra("location"));
    }

    @Test
    public void aRefusedPageEndsTheLoadMoreSpinner() {
        PermissionManagerActivity screen = Robolectric.buildActivity(PermissionManagerActivity.class,
                waitForStarted(tapPermissionEntry("admin", "admin123"))).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        shows(list, "GJ0001", "GJ0002", "GJ0003", "GJ0004");
        // Resetting the stub server makes the next page request fail. Loading more must then stop
        // and leave the same four rows.
        StubServer.reset();
        loadMore(screen.findViewById(R.id.refreshLayout));
        shows(list, "GJ0001", "GJ0002", "GJ0003", "GJ0004");
    }
}
