/*
 * Tests the holder list of one box's permission detail screen, opened with a box id and a
 * location. Rows are compared as name plus time, and a role drop-down filters them. Removing a
 * holder goes through a confirm dialog. The allot button hands the box on to AllotActivity and
 * closes the screen.
 */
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

@RunWith(RobolectricTestRunner.class)
public class PermissionDetailActivityTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the holders, each as "name time". */
    static void shows(RecyclerView list, String... holders) {
        // Waiting on the count first lets the server's answer arrive; only then are the rows read
        // in order. A time range shows its two ends on separate lines.
        waitUntil(holders.length + " holders", () -> list.getAdapter().getItemCount() == holders.length);
        for (int i = 0; i < holders.length; i++) {
            View row = row(list, i);
            assertEquals(holders[i], text(row, R.id.tv_name) + " " + text(row, R.id.tv_time));
        }
    }

    @Test
    public void holdersByRoleRemovedAfterConfirmingAndMoreGranted() {
        signIn("admin", "admin123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionDetailActivity.class)
                .putExtra("boxId", "101").putExtra("location", "东城路1号");
        PermissionDetailActivity screen = Robolectric.buildActivity(PermissionDetailActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals("东城路1号", text(screen.getWindow().getDecorView(), R.id.location));
        shows(list, "孙代维 永久", "李工 永久", "周工 2024-01-01 00:00:00\n至2024-02-01 00:00:00");
        // All three holders fit in the first page, so loading more must leave the list unchanged
        // rather than repeat rows.
        loadMore(screen.findViewById(R.id.refreshLayout));
        shows(list, "孙代维 永久", "李工 永久", "周工 2024-01-01 00:00:00\n至2024-02-01 00:00:00");

        screen.findViewById(R.id.tv_account).performClick();
        // Role index 1 leaves only one holder. Index 2 leaves the other two, and its label is then
        // shown on tv_account.
        pickInDropDown(1);
        shows(list, "孙代维 永久");
        screen.findViewById(R.id.tv_account).performClick();
        pickInDropDown(2);
        assertEquals("代维工程师", text(screen.getWindow().getDecorView(), R.id.tv_account));
        shows(list, "李工 永久", "周工 2024-01-01 00:00:00\n至2024-02-01 00:00:00");

        // The remove icon only opens the confirm dialog. The holder goes after tv_sure and the
        // server's success, leaving one row under the same role filter.
        row(list, 0).findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定移除此人权限？", text(confirm.getWindow().getDecorView(), R.id.tv_message));
        confirm.findViewById(R.id.tv_sure).performClick();
        waitForToast("移除权限成功");
        shows(list, "周工 2024-01-01 00:00:00\n至2024-02-01 00:00:00");

        screen.findViewById(R.id.tv_allot).performClick();
        Intent allot = shadowOf(screen).getNextStartedActivity();
        assertEquals(AllotActivity.class.getName(), allot.getComponent().getClassName());
        // The single box id goes out under the plural boxIds key, the same key the manager list
        // uses for several ids.
        assertEquals("101", allot.getStringExtra("boxIds"));
        assertTrue(screen.isFinishing());
    }
}
