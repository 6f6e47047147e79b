/*
 * Drives CaptureActivity under Robolectric through its manual entry and buttons. A serial typed
 * into et_sn and confirmed with bt_sn becomes the activity result, while an empty field only
 * raises a toast and keeps the screen open. tv_light toggles the torch, which is read back from
 * the FakeCamera shadow, and tv_cancel finishes the activity.
 */
package cn.dalvovia.smartgj.zxing;

import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.stub.FakeCamera;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * The explicit Intent plus setup() runs the full start-up, so the camera preview is running
     * before any button is pressed.
     */
    private static CaptureActivity scanner() {
        return Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup().get();
    }

    @Test
    public void typedSerialIsReturnedAndAnEmptyOneIsRefused() {
        CaptureActivity capture = scanner();
        capture.findViewById(R.id.bt_sn).performClick();
        // An empty field is refused with a toast and no result.
        waitForToast("请输入智能锁序列号!");
        assertFalse(capture.isFinishing());
        capture.<EditText>findViewById(R.id.et_sn).setText("L0001");
        capture.findViewById(R.id.bt_sn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The typed path reports result_type 1, with the serial itself in result_string.
        assertEquals(1, shadowOf(capture).getResultIntent().getIntExtra("result_type", 0));
        assertEquals("L0001", shadowOf(capture).getResultIntent().getStringExtra("result_string"));
    }

    @Test
    public void torchSwitchesAndCancelCloses() {
        CaptureActivity capture = scanner();
        capture.findViewById(R.id.tv_light).performClick();
        // torchOn only looks at cameras still previewing, so this also proves the preview started
        // during setup.
        assertTrue(FakeCamera.torchOn());
        capture.findViewById(R.id.tv_light).performClick();
        assertFalse(FakeCamera.torchOn());
        capture.findViewById(R.id.tv_cancel).performClick();
        assertTrue(capture.isFinishing());
    }
}
