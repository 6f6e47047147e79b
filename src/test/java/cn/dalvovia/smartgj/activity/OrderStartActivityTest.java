package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.pickFromPopup;
import static cn.dalvovia.smartgj.AppTestSupport.popupItems;
import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import java.util.LinkedHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class OrderStartActivityTest {

    private OrderStartActivity start;

    private void open() {
        signIn("maintainmanager", "mm123");
        start = Robolectric.buildActivity(OrderStartActivity.class).setup().get();
    }

    /** Opens a drop-down until the server's choices have arrived, then picks one. */
    private void pick(int field, String label) {
        waitUntil("choices", () -> {
            start.findViewById(field).performClick();
            return popupItems().getCount() > 0;
        });
        pickFromPopup(label);
    }

    /** Picks a time in the picker, yearsAhead years from now. */
    private void pickTime(int field, int yearsAhead) {
        start.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker year = (NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        year.setMaxValue(year.getValue() + yearsAhead);
        year.setValue(year.getValue() + yearsAhead);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return start.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void createsAnOrderForTheBoxesPickedInTheBoxScreen() {
        open();
        pick(R.id.tv_district, "东城片区");
        start.findViewById(R.id.tv_box_select).performClick();
        IntentForResult boxes = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(100, boxes.requestCode);
        assertEquals("1", boxes.intent.getStringExtra("districtId"));
        BoxSelectActivity select = Robolectric.buildActivity(BoxSelectActivity.class, boxes.intent).setup().get();
        waitUntil("boxes", () -> select.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount() == 2);
        select.findViewById(R.id.ll_check_all).performClick();
        select.findViewById(R.id.tv_allot).performClick();
        shadowOf(start).receiveResult(boxes.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        RecyclerView chosen = start.findViewById(R.id.rv_box);
        assertEquals("GJ0002", row(chosen, 1).<TextView>findViewById(R.id.tv_box_name).getText().toString());

        start.<EditText>findViewById(R.id.et_demand).setText("更换B门锁具");
        pick(R.id.tv_assinger, "李工");
        pickTime(R.id.tv_start_time, 0);
        pickTime(R.id.tv_end_time, 1);
        start.findViewById(R.id.tv_commit).performClick();
        waitForToast("工单提交成功！");
        assertTrue(start.isFinishing());
    }

    @Test
    public void eachMissingInputIsRefusedWithItsMessage() {
        open();
        start.findViewById(R.id.tv_commit).performClick();
        waitForToast("请先选择光交箱！");
        start.findViewById(R.id.tv_box_select).performClick();
        waitForToast("请先选择片区！");

        pick(R.id.tv_district, "东城片区");
        start.findViewById(R.id.tv_box_select).performClick();
        LinkedHashMap<String, String> boxs = new LinkedHashMap<>();
        boxs.put("101", "GJ0001");
        boxs.put("102", "GJ0002");
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(), 12, new Intent().putExtra("boxs", boxs));
        RecyclerView chosen = start.findViewById(R.id.rv_box);
        row(chosen, 0).findViewById(R.id.iv_del).performClick();
        assertEquals(1, chosen.getAdapter().getItemCount());
        start.findViewById(R.id.tv_commit).performClick();
        waitForToast("请输入用户要求！");

        start.<EditText>findViewById(R.id.et_demand).setText("巡检");
        start.findViewById(R.id.tv_commit).performClick();
        waitForToast("请先选择办理人！");

        pick(R.id.tv_assinger, "李工");
        pickTime(R.id.tv_end_time, 0);
        pickTime(R.id.tv_start_time, 1);
        waitForToast("起始时间不可以晚于结束时间！");
        assertEquals("", text(R.id.tv_start_time));
        start.findViewById(R.id.tv_commit).performClick();
        waitForToast("请选择授权时间！");
    }
}
