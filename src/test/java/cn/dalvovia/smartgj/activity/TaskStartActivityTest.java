package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.conductFromSelect;
import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.saveBluetoothOrders;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.stub.StubServer;
import cn.dalvovia.smartgj.util.CameraConstantUtil;
import cn.dalvovia.smartgj.util.ImageUtil;
import cn.dalvovia.smartgj.util.SharedpreferencesUtil;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskStartActivityTest {

    private TaskStartActivity task;

    /**
     * CameraConstantUtil and FileProvider each fix their folder once per test JVM, while Robolectric gives every
     * test a new external storage: put this test's storage back on the folder the code fixed, and let
     * FileProvider read its roots again.
     */
    @Before
    public void storageWhereTheCodeKeepsPictures() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(CameraConstantUtil.SD_PATH));
        new File(CameraConstantUtil.VIDEO_CAMERA_PATH).mkdirs();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private void open(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        task = Robolectric.buildActivity(TaskStartActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return task.<TextView>findViewById(id).getText().toString();
    }

    /** Writes a picture where the picker was told to, or where the given uri points, and answers OK. */
    private void answerPicture(File at, Intent data) {
        Intent asked = shadowOf(task).getNextStartedActivity();
        ImageUtil.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), at.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 90);
        shadowOf(task).receiveResult(asked, Activity.RESULT_OK, data);
    }

    @Test
    public void aBluetoothOrderIsSavedOfflineAndLaterSubmittedFromTheSavedOnes() {
        signIn("engineer2", "eng123");
        saveBluetoothOrders("GJ0002", "L0003");
        open(conductFromSelect(new Intent().putExtra("flag", "0").putExtra("openType", "蓝牙").putExtra("lock", "L0003"), 0));
        assertEquals("保存", text(R.id.bt_commit));
        task.findViewById(R.id.bt_commit).performClick();
        waitForToast("任务备注不能为空!");

        RecyclerView photos = task.findViewById(R.id.rv_photo);
        row(photos, 0).findViewById(R.id.photo_iv).performClick();
        answerPicture(new File(CameraConstantUtil.VIDEO_TMP_PATH, "temp.jpg"), null);
        task.findViewById(R.id.tv_file).performClick();
        File picked = new File(CameraConstantUtil.SD_PATH, "picked.jpg");
        answerPicture(picked, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(3, photos.getAdapter().getItemCount());
        task.<EditText>findViewById(R.id.et_note).setText("更换锁具");
        task.findViewById(R.id.bt_commit).performClick();
        assertTrue(task.isFinishing());
        assertTrue(SharedpreferencesUtil.getValueFromSharedMy("engineer2", task, "").contains("更换锁具"));

        open(conductFromSelect(new Intent().putExtra("flag", "2").putExtra("box", ""), 0));
        assertEquals("提交", text(R.id.bt_commit));
        assertEquals("更换锁具", text(R.id.et_note));
        assertEquals(3, task.<RecyclerView>findViewById(R.id.rv_photo).getAdapter().getItemCount());
        task.findViewById(R.id.bt_commit).performClick();
        waitForToast("工单已提交");
        assertTrue(task.isFinishing());
    }

    @Test
    public void aRefusedSubmissionShowsTheServerMessage() {
        signIn("engineer2", "eng123");
        open(conductFromSelect(new Intent().putExtra("flag", "1").putExtra("box", "GJ0002"), 0));
        task.<EditText>findViewById(R.id.et_note).setText("已处理");
        StubServer.reset();
        task.findViewById(R.id.bt_commit).performClick();
        waitForToast("登录超时，请重新登录");
        assertFalse(task.isFinishing());
    }
}
