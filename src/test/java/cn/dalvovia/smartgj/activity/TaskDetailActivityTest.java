package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.createOrders;
import static cn.dalvovia.smartgj.AppTestSupport.orderDetailIntent;
import static cn.dalvovia.smartgj.AppTestSupport.pickFromPopup;
import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    private TaskDetailActivity detail;

    /** Opens the order at this position of the signed-in user's order list (newest first). */
    private void open(int position) {
        detail = Robolectric.buildActivity(TaskDetailActivity.class, orderDetailIntent(position)).setup().get();
    }

    private String text(View in, int id) {
        return in.<TextView>findViewById(id).getText().toString();
    }

    /** Both buttons refuse with the same message. */
    private void bothRefuse(String message) {
        for (int button : new int[] {R.id.bt_redeploy, R.id.bt_conduct}) {
            ShadowToast.reset();
            detail.findViewById(button).performClick();
            waitForToast(message);
        }
    }

    @Test
    public void showsAFinishedOrderWithItsTimelineNewestFirst() {
        signIn("engineer2", "eng123");
        open(2);
        View page = detail.getWindow().getDecorView();
        assertEquals("GJ0003", text(page, R.id.tv_box_id));
        assertEquals("任务编号：GD20240520303", text(page, R.id.tv_task_no));
        assertEquals("已完成", text(page, R.id.tv_status));
        assertEquals("任务类型：巡检", text(page, R.id.tv_type));
        assertEquals("地址：西城片区", text(page, R.id.tv_addr));
        RecyclerView steps = detail.findViewById(R.id.rv_time_line);
        assertEquals("完结", text(row(steps, 0), R.id.txt_left));
        assertEquals(View.GONE, row(steps, 0).findViewById(R.id.bt_detail).getVisibility());
        assertEquals("办理人：周工", text(row(steps, 1), R.id.tv_message));
        assertEquals("下一步办理人：周工", text(row(steps, 2), R.id.tv_message));
        row(steps, 1).findViewById(R.id.bt_detail).performClick();
        Intent conduct = waitForStarted(detail);
        assertEquals(ConductDetailActivity.class.getName(), conduct.getComponent().getClassName());
        assertTrue(conduct.getStringExtra("contentBean").contains("巡检完成，一切正常"));
        bothRefuse("当前工单已完成");
    }

    @Test
    public void expiredOrdersAndOrdersOfAnotherAssigneeAreRefused() {
        signIn("engineer1", "eng123");
        createOrders("101", 4, "2024-02-01 00:00:00");
        open(0);
        assertEquals("已过期", detail.<TextView>findViewById(R.id.tv_status).getText().toString());
        bothRefuse("当前工单已过期");
        open(1);
        bothRefuse("您没有权限");
    }

    @Test
    public void theAssigneeRedeploysTheOrder() {
        signIn("engineer2", "eng123");
        open(0);
        detail.findViewById(R.id.bt_redeploy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        waitForToast("请选择转派人！");
        dialog.findViewById(R.id.tv_assigner).performClick();
        waitUntil("assignees", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        pickFromPopup("李工");
        dialog.findViewById(R.id.tv_sure).performClick();
        waitForToast("转派成功！");
        assertEquals(1, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theAssigneeConductsTheOrderOnItsBox() {
        signIn("engineer2", "eng123");
        open(0);
        detail.findViewById(R.id.bt_conduct).performClick();
        Intent box = waitForStarted(detail);
        assertEquals(DetailActivity.class.getName(), box.getComponent().getClassName());
        assertEquals("1", box.getStringExtra("flag"));
        assertEquals("GJ0002", box.getStringExtra("serial"));
        assertEquals("102", box.getStringExtra("boxId"));
        assertTrue(detail.isFinishing());
    }
}
