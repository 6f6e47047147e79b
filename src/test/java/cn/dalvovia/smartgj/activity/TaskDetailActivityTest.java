/*
 * Tests the work order detail screen. open builds it from orderDetailIntent for a position in the
 * signed-in user's order list, and the tests read its header texts and timeline rows.
 * bothButtonsRefuse taps redeploy and conduct in turn and expects the same refusal toast from
 * each. That covers finished, expired and foreign orders, plus an order whose workDetails field is
 * removed from the JSON extra. The last two tests follow the allowed paths: redeploying through
 * the assignee dialog, and conducting, which opens the order's box.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import cn.dalvovia.smartgj.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

    /** Opens the order at this position of the user's order list, newest first (seed: 302, 301, 303). */
    private View open(int position) {
        detail = Robolectric.buildActivity(TaskDetailActivity.class, orderDetailIntent(position)).setup().get();
        return detail.getWindow().getDecorView();
    }

    private void bothButtonsRefuse(String message) {
        for (int button : new int[] {R.id.bt_redeploy, R.id.bt_conduct}) {
            // Clearing toasts before each tap stops the first button's toast from satisfying the
            // wait for the second.
            ShadowToast.reset();
            detail.findViewById(button).performClick();
            waitForToast(message);
        }
    }

    @Test
    public void showsAFinishedOrderAndItsTimelineWhoseHandlingStepOpensItsDetail() {
        signIn("engineer2", "eng123");
        View page = open(2);
        assertEquals("GJ0003 任务编号：GD20240520303 已完成 任务类型：巡检 地址：西城片区", text(page, R.id.tv_box_id) + " "
                + text(page, R.id.tv_task_no) + " " + text(page, R.id.tv_status) + " " + text(page, R.id.tv_type) + " " + text(page, R.id.tv_addr));
        RecyclerView steps = detail.findViewById(R.id.rv_time_line);
        assertEquals("完结", text(row(steps, 0), R.id.txt_left));
        // Row 0 is the final step and has no detail button; row 1's button opens the handling step
        // and its note.
        assertEquals(View.GONE, row(steps, 0).findViewById(R.id.bt_detail).getVisibility());
        assertEquals("下一步办理人：周工", text(row(steps, 2), R.id.tv_message));
        row(steps, 1).findViewById(R.id.bt_detail).performClick();
        View step = Robolectric.buildActivity(ConductDetailActivity.class, waitForStarted(detail)).setup().get().getWindow().getDecorView();
        assertEquals("周工 巡检完成，一切正常", text(step, R.id.tv_addr) + " " + text(step, R.id.tv_demand));
        bothButtonsRefuse("当前工单已完成");
    }

    @Test
    public void expiredOrdersAndOrdersOfAnotherAssigneeAreRefused() {
        signIn("engineer1", "eng123");
        // Four new orders for box 101 with a deadline already passed put an expired order at
        // position 0. Position 1 is then an order held by another assignee, as the second refusal
        // shows.
        createOrders("101", 4, "2024-02-01 00:00:00");
        assertEquals("已过期", text(open(0), R.id.tv_status));
        bothButtonsRefuse("当前工单已过期");
        open(1);
        bothButtonsRefuse("您没有权限");
    }

    @Test
    public void anOpenOrderWithoutWorkDetailsIsRefusedRatherThanCrashing() {
        signIn("engineer2", "eng123");
        Intent intent = orderDetailIntent(0);
        // The order travels as JSON in the content extra, so removing workDetails and putting the
        // text back builds the screen from an order without them.
        JsonObject order = new JsonParser().parse(intent.getStringExtra("content")).getAsJsonObject();
        order.remove("workDetails");
        detail = Robolectric.buildActivity(TaskDetailActivity.class, intent.putExtra("content", order.toString())).setup().get();
        bothButtonsRefuse("您没有权限");
    }

    @Test
    public void theAssigneeRedeploysTheOrder() {
        signIn("engineer2", "eng123");
        open(0);
        detail.findViewById(R.id.bt_redeploy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        // Confirming before an assignee is chosen only toasts, so the same dialog's views are used
        // again below.
        waitForToast("请选择转派人！");
        dialog.findViewById(R.id.tv_assigner).performClick();
        // The assignee popup appears only after the list comes back from the server, so it is
        // waited for before picking.
        waitUntil("assignees", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        pickFromPopup("李工");
        dialog.findViewById(R.id.tv_sure).performClick();
        waitForToast("转派成功！");
        // A successful redeploy sets result code 1 and finishes the screen.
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
        // For conducting, DetailActivity gets flag 1 plus the box's serial and id. This user's
        // order at position 0 is on box GJ0002, id 102.
        assertEquals("1 GJ0002 102", box.getStringExtra("flag") + " " + box.getStringExtra("serial") + " " + box.getStringExtra("boxId"));
        assertTrue(detail.isFinishing());
    }
}
