package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import cn.dalvovia.smartgj.R;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxSelectActivityTest {

    @Test
    public void searchesTicksRowsAndReturnsTheTickedBoxes() {
        signIn("maintainmanager", "mm123");
        Intent intent = new Intent().putExtra("districtId", "1");
        BoxSelectActivity select = Robolectric.buildActivity(BoxSelectActivity.class, intent).setup().get();
        RecyclerView rows = select.findViewById(R.id.recyclerView);
        CheckBox all = select.findViewById(R.id.cb_box);
        waitUntil("boxes of the district", () -> rows.getAdapter().getItemCount() == 2);
        select.findViewById(R.id.tv_allot).performClick();
        waitForToast("请选择一个光交箱");

        row(rows, 0).findViewById(R.id.item).performClick();
        assertFalse(all.isChecked());
        row(rows, 1).findViewById(R.id.item).performClick();
        assertTrue(all.isChecked());

        EditText serial = select.findViewById(R.id.et_serial);
        serial.setText("0002");
        serial.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("found box", () -> rows.getAdapter().getItemCount() == 1);
        select.findViewById(R.id.ll_check_all).performClick();
        select.findViewById(R.id.ll_check_all).performClick();
        select.findViewById(R.id.tv_allot).performClick();
        assertEquals(12, shadowOf(select).getResultCode());
        assertEquals(Collections.singletonMap("102", "GJ0002"), shadowOf(select).getResultIntent().getSerializableExtra("boxs"));
        assertTrue(select.isFinishing());
    }
}
