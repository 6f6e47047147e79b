/*
 * Drives the order creation screen. Drop-downs are filled from the server, and boxes come back
 * from BoxSelectActivity as an id-to-serial map through an activity result. Start and end times
 * are set through the year picker of an AlertDialog. One test follows a full submission to success
 * and the finished screen; the other checks that each missing or inconsistent input is refused
 * with its own toast, in the order the screen validates them.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import cn.dalvovia.smartgj.R;
import java.util.Collections;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderStartActivityTest {

    private OrderStartActivity start;

    private void open() {
        signIn("maintainmanager", "mm123");
        start = Robolectric.buildActivity(OrderStartActivity.class).setup().get();
    }

    /** Opens the drop-down until the server's choices are in. */
    private void pick(int field, String label) {
        // Clicking again on each poll reopens the list, since the choices may still be loading
        // when it first opens.
        waitUntil("choices", () -> {
            start.findViewById(field).performClick();
            return popupItems().getCount() > 0;
        });
        pickFromPopup(label);
    }

    private void pickTime(int field, int yearsFromNow) {
        start.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first child is taken as the year picker. Raising its maximum first keeps
        // setValue from clamping: with yearsFromNow 1 and current year Y, the maximum and the
        // value both become Y+1.
        NumberPicker year = (NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        year.setMaxValue(year.getValue() + yearsFromNow);
        year.setValue(year.getValue() + yearsFromNow);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's callback store the chosen time before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void commitShows(String message) {
        start.findViewById(R.id.tv_commit).performClick();
        waitForToast(message);
    }

    @Test
    public void createsAnOrderForTheBoxesPickedInTheBoxScreen() {
        open();
        pick(R.id.tv_district, "东城片区");
        start.findViewById(R.id.tv_box_select).performClick();
        IntentForResult boxes = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(100, boxes.requestCode);
        BoxSelectActivity select = Robolectric.buildActivity(BoxSelectActivity.class, boxes.intent).setup().get();
        RecyclerView found = select.findViewById(R.id.recyclerView);
        // The district picked above has two boxes. Typing a serial and searching narrows the list
        // to one, and check-all then selects just that one.
        waitUntil("boxes of the district", () -> found.getAdapter().getItemCount() == 2);
        select.findViewById(R.id.tv_allot).performClick();
        waitForToast("请选择一个光交箱");
        EditText serial = select.findViewById(R.id.et_serial);
        serial.setText("0002");
        serial.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("found box", () -> found.getAdapter().getItemCount() == 1);
        select.findViewById(R.id.ll_check_all).performClick();
        select.findViewById(R.id.tv_allot).performClick();
        assertEquals(Collections.singletonMap("102", "GJ0002"), shadowOf(select).getResultIntent().getSerializableExtra("boxs"));
        // The select screen's result is handed back to the start screen by hand, which then shows
        // GJ0002 as its first chosen box.
        shadowOf(start).receiveResult(boxes.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("GJ0002", text(row(start.findViewById(R.id.rv_box), 0), R.id.tv_box_name));

        start.<EditText>findViewById(R.id.et_demand).setText("更换B门锁具");
        pick(R.id.tv_assinger, "李工");
        pickTime(R.id.tv_start_time, 0);
        // An end time one year after the start keeps the pair valid.
        pickTime(R.id.tv_end_time, 1);
        commitShows("工单提交成功！");
        assertTrue(start.isFinishing());
    }

    @Test
    public void eachMissingInputIsRefusedWithItsMessage() {
        open();
        commitShows("请先选择光交箱！");
        start.findViewById(R.id.tv_box_select).performClick();
        waitForToast("请先选择片区！");
        pick(R.id.tv_district, "东城片区");
        start.findViewById(R.id.tv_box_select).performClick();
        HashMap<String, String> boxs = new HashMap<>();
        boxs.put("101", "GJ0001");
        boxs.put("102", "GJ0002");
        // The result is given directly, with code 12 and two boxes, so the delete step can run
        // without driving BoxSelectActivity.
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(), 12, new Intent().putExtra("boxs", boxs));
        RecyclerView chosen = start.findViewById(R.id.rv_box);
        row(chosen, 0).findViewById(R.id.iv_del).performClick();
        assertEquals(1, chosen.getAdapter().getItemCount());
        commitShows("请输入用户要求！");
        start.<EditText>findViewById(R.id.et_demand).setText("巡检");
        commitShows("请先选择办理人！");
        pick(R.id.tv_assinger, "李工");
        pickTime(R.id.tv_end_time, 0);
        pickTime(R.id.tv_start_time, 1);
        // A start a year after the end is refused at once. The commit that follows still asks for
        // the time, so the refused start was not kept.
        waitForToast("起始时间不可以晚于结束时间！");
        commitShows("请选择授权时间！");
    }
}
