/*
 * Saves one maintenance order offline through the task screen, then checks that the local list
 * screen shows it as its only row. The local list is built only after the commit click, so it
 * reads whatever that click stored.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import cn.dalvovia.smartgj.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalListActivityTest {

    @Test
    public void listsTheOrdersTheTaskScreenSavedOffline() {
        signIn("engineer2", "eng123");
        Intent saving = conductFromSelect(bluetoothUnlock("GJ0002", "ZALDERO-L0003"), 0);
        TaskStartActivity task = Robolectric.buildActivity(TaskStartActivity.class, saving).setup().get();
        // The note text is filled before the commit so the saved record is complete; the list
        // check below reads only the task number, box id and requester fields.
        task.<EditText>findViewById(R.id.et_note).setText("待上传");
        task.findViewById(R.id.bt_commit).performClick();

        LocalListActivity local = Robolectric.buildActivity(LocalListActivity.class).setup().get();
        RecyclerView rows = local.findViewById(R.id.rv_task_list);
        // Exactly one row is expected, the single commit made above.
        assertEquals(1, rows.getAdapter().getItemCount());
        View saved = row(rows, 0);
        assertEquals("任务编号：GD20240602302 光交箱ID：GJ0002 申请人：孙代维", text(saved, R.id.tv_task_no) + " "
                + text(saved, R.id.tv_box_id) + " " + text(saved, R.id.tv_que_name));
    }
}
