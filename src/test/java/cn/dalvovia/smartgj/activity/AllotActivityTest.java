package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.loadMore;
import static cn.dalvovia.smartgj.AppTestSupport.pickInDropDown;
import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AllotActivityTest {

    /** Signs in as the engineers' manager and opens the grant screen for box 104, as the box screens do. */
    private static AllotActivity open() {
        signIn("maintainmanager", "mm123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllotActivity.class).putExtra("boxIds", "104");
        // setup() runs the activity through create and resume, so the first account request is
        // already sent when open returns.
        return Robolectric.buildActivity(AllotActivity.class, intent).setup().get();
    }

    private static void shows(RecyclerView list, String... names) {
        waitUntil(names.length + " accounts", () -> list.getAdapter().getItemCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.tv_box_name)).getText().toString());
        }
    }

    /**
     * Depth-first: returns the first NumberPicker under the view, or null when there is none.
     */
    private static NumberPicker firstWheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = firstWheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a time label and picks the current date and time in the given year. */
    private static String pickYear(AllotActivity screen, int labelId, int year) {
        screen.findViewById(labelId).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the first wheel found is set; the other wheels keep the values the picker opened
        // with.
        firstWheel(picker.getWindow().getDecorView()).setValue(year);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the button's handler finish, so the label holds the picked time when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(labelId)).getText().toString();
    }

    @Test
    public void grantsTheChosenAccountForATime() {
        AllotActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        shows(list, "李工", "周工");
        loadMore(screen.findViewById(R.id.refreshLayout));
        // After pulling past the end, the list holds the same two names, so the next page adds no
        // rows.
        shows(list, "李工", "周工");
        screen.findViewById(R.id.tv_role).performClick();
        // Role row 1 gives an empty list; row 2, checked below by its label, brings both accounts
        // back.
        pickInDropDown(1);
        shows(list);
        screen.findViewById(R.id.tv_role).performClick();
        pickInDropDown(2);
        assertEquals("代维工程师", ((TextView) screen.findViewById(R.id.tv_role)).getText().toString());
        shows(list, "李工", "周工");
        EditText name = screen.findViewById(R.id.et_role);
        // The padded text still matches only 周工, so surrounding spaces do not spoil the search.
        name.setText(" 周 ");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(list, "周工");

        row(list, 0).performClick();
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_box)).isChecked());
        // Temporary mode shows the time fields, and from then on the grant needs a start and an
        // end.
        screen.findViewById(R.id.tv_temporary).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_temporary).getVisibility());
        String start = pickYear(screen, R.id.tv_startTime, 2030);
        String end = pickYear(screen, R.id.tv_endTime, 2031);
        // Only the years are checked, since the rest of each label is the current date and time.
        assertTrue(start.startsWith("2030-") && end.startsWith("2031-"));
        screen.findViewById(R.id.tv_allot).performClick();
        waitForToast("授权成功");
        assertTrue(screen.isFinishing());

        Intent holders = new Intent(screen, PermissionDetailActivity.class).putExtra("boxId", "104").putExtra("location", "");
        PermissionDetailActivity detail = Robolectric.buildActivity(PermissionDetailActivity.class, holders).setup().get();
        // The holder row gives the name, then each picked label with :00 seconds added, with the
        // end on a second line after 至.
        PermissionDetailActivityTest.shows(detail.findViewById(R.id.recyclerView), "周工 " + start + ":00\n至" + end + ":00");
    }

    @Test
    public void eachMissingInputGivesItsToast() {
        AllotActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        shows(list, "李工", "周工");
        screen.findViewById(R.id.tv_allot).performClick();
        waitForToast("请选择人员");

        // ll_check_all ticks every row, which passes the people check.
        screen.findViewById(R.id.ll_check_all).performClick();
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.cb)).isChecked());
        screen.findViewById(R.id.tv_temporary).performClick();
        screen.findViewById(R.id.tv_allot).performClick();
        waitForToast("请选择开始时间");
        pickYear(screen, R.id.tv_startTime, 2031);
        screen.findViewById(R.id.tv_allot).performClick();
        waitForToast("请选择结束时间");
        // An end earlier than the start is refused: the end label stays empty and the toast
        // follows.
        assertEquals("", pickYear(screen, R.id.tv_endTime, 2030));
        waitForToast("起始时间不可以晚于结束时间！");
    }
}
