/*
 * Checks the order picker for one box. The row at position 0 is an order created with an end time
 * already past, and it is refused with a toast and no start. Position 1 opens the task screen with
 * the flag and the order as contentBean.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderSelectActivityTest {

    @Test
    public void aBoxsOrderOpensTheTaskScreenAndAnExpiredOneIsRefused() {
        signIn("engineer1", "eng123");
        createOrders("101", 4, "2024-02-01 00:00:00");
        Intent ofBox = new Intent().putExtra("flag", "1").putExtra("box", "GJ0001");
        assertNull(conductFromSelect(ofBox, 0));
        waitForToast("此工单已过期");
        Intent task = conductFromSelect(ofBox, 1);
        assertEquals(TaskStartActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("1", task.getStringExtra("flag"));
        assertTrue(task.getStringExtra("contentBean").contains("GD20240601301"));
    }
}
