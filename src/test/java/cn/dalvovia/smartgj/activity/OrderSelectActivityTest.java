package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.conductFromSelect;
import static cn.dalvovia.smartgj.AppTestSupport.createOrders;
import static cn.dalvovia.smartgj.AppTestSupport.saveBluetoothOrders;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderSelectActivityTest {

    @Test
    public void ordersOfABoxOpenTheTaskScreenForUpload() {
        signIn("engineer2", "eng123");
        Intent task = conductFromSelect(new Intent().putExtra("flag", "1").putExtra("box", "GJ0002"), 0);
        assertEquals(TaskStartActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("1", task.getStringExtra("flag"));
        assertTrue(task.getStringExtra("contentBean").contains("\"openType\":\"NB-IoT\""));
        assertTrue(task.getStringExtra("contentBean").contains("GD20240602302"));
    }

    @Test
    public void ordersSavedForTheUnlockedBluetoothLockOpenTheTaskScreenForSaving() {
        signIn("engineer2", "eng123");
        saveBluetoothOrders("GJ0002", "L0003");
        Intent task = conductFromSelect(new Intent().putExtra("flag", "0").putExtra("openType", "蓝牙").putExtra("lock", "L0003"), 0);
        assertEquals("0", task.getStringExtra("flag"));
        assertTrue(task.getStringExtra("contentBean").contains("\"openType\":\"蓝牙\""));
    }

    @Test
    public void anExpiredOrderIsRefused() {
        signIn("engineer1", "eng123");
        createOrders("101", 4, "2024-02-01 00:00:00");
        assertNull(conductFromSelect(new Intent().putExtra("flag", "1").putExtra("box", "GJ0001"), 0));
        waitForToast("此工单已过期");
    }
}
