/*
 * Tests the order conducting screen, where a note and photos are gathered and either saved offline
 * or submitted. The @Before step points Robolectric's external storage at CameraConstantUtil's
 * fixed folder and clears FileProvider's cached roots, so picture paths resolve in each test.
 * answerPicture writes a small JPEG where the camera or picker would put it, then feeds RESULT_OK
 * back to the last started intent. The tests cover saving a Bluetooth-unlocked order offline,
 * reopening and submitting it, keeping two saved orders, and showing the server's refusal message.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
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
     * CameraConstantUtil and FileProvider fix their folders once per test JVM, while each test gets a new external
     * storage: put this test's storage on the folder the code fixed and let FileProvider read its roots again.
     */
    @Before
    public void storageWhereTheCodeKeepsPictures() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(CameraConstantUtil.SD_PATH));
        new File(CameraConstantUtil.VIDEO_CAMERA_PATH).mkdirs();
        // sCache is read with a null receiver, so it is a static map. Once filled it keeps the
        // previous storage root, so it is cleared by reflection before each test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Granting these permissions up front lets the storage, camera and phone state checks pass
        // without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private RecyclerView open(Intent intent) {
        task = Robolectric.buildActivity(TaskStartActivity.class, intent).setup().get();
        return task.findViewById(R.id.rv_photo);
    }

    private void answerPicture(File at, Intent data) {
        // The picture is written before the result is delivered, so it is already on disk when the
        // screen handles the result.
        ImageUtil.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), at.getPath(), Bitmap.CompressFormat.JPEG, 90);
        // getNextStartedActivity returns the camera or picker intent that the last tap started,
        // and replying to it runs the screen's result handling.
        shadowOf(task).receiveResult(shadowOf(task).getNextStartedActivity(), Activity.RESULT_OK, data);
    }

    @Test
    public void aBluetoothOrderIsSavedOfflineThenSubmittedWithItsPhotosFromTheSavedOnes() {
        signIn("engineer2", "eng123");
        RecyclerView photos = open(conductFromSelect(bluetoothUnlock("GJ0002", "ZALDERO-L0003"), 0));
        // Opening from a Bluetooth unlock labels the button 保存; reopening from the saved orders
        // labels it 提交.
        assertEquals("保存", text(photos.getRootView(), R.id.bt_commit));
        task.findViewById(R.id.bt_commit).performClick();
        // An empty note is refused before anything is saved or sent.
        waitForToast("任务备注不能为空!");
        row(photos, 0).findViewById(R.id.photo_iv).performClick();
        // The camera reply carries no data, so its shot is written to temp.jpg in VIDEO_TMP_PATH.
        // The picker's reply instead names its file in the data URI.
        answerPicture(new File(CameraConstantUtil.VIDEO_TMP_PATH, "temp.jpg"), null);
        task.findViewById(R.id.tv_file).performClick();
        File picked = new File(CameraConstantUtil.SD_PATH, "picked.jpg");
        answerPicture(picked, new Intent().setData(Uri.fromFile(picked)));
        // Two pictures give three items. Since the submitted step below holds only 2 pictures, the
        // third item is not a picture.
        assertEquals(3, photos.getAdapter().getItemCount());
        task.<EditText>findViewById(R.id.et_note).setText("更换锁具");
        task.findViewById(R.id.bt_commit).performClick();
        assertTrue(task.isFinishing());
        // The saved order is stored in shared preferences under the login id, so that value must
        // contain the note.
        assertTrue(SharedpreferencesUtil.getValueFromSharedMy("engineer2", task, "").contains("更换锁具"));

        // flag 2 with an empty box name opens the saved orders, as the restored note and photo
        // count show.
        photos = open(conductFromSelect(new Intent().putExtra("flag", "2").putExtra("box", ""), 0));
        assertEquals("提交 更换锁具", text(photos.getRootView(), R.id.bt_commit) + " " + text(photos.getRootView(), R.id.et_note));
        assertEquals(3, photos.getAdapter().getItemCount());
        task.findViewById(R.id.bt_commit).performClick();
        waitForToast("工单已提交");
        assertTrue(task.isFinishing());

        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, orderDetailIntent(0)).setup().get();
        row(detail.findViewById(R.id.rv_time_line), 0).findViewById(R.id.bt_detail).performClick();
        ConductDetailActivity step = Robolectric.buildActivity(ConductDetailActivity.class, waitForStarted(detail)).setup().get();
        // The submitted handling step holds the two pictures taken before saving, so they survived
        // the offline round trip.
        assertEquals(2, step.<RecyclerView>findViewById(R.id.rv_picture).getAdapter().getItemCount());
    }

    @Test
    public void twoOrdersSavedAfterOneUnlockAreBothKeptOffline() {
        signIn("engineer2", "eng123");
        // Five more open orders for box 102 with a distant deadline give at least two orders to
        // conduct after a single unlock.
        createOrders("102", 5, "2030-12-31 23:59:59");
        Intent unlocked = bluetoothUnlock("GJ0002", "ZALDERO-L0003");
        // Both orders reuse the same unlock intent. The second save must add to the stored orders
        // rather than replace the first, leaving two rows below.
        for (int i = 0; i < 2; i++) {
            open(conductFromSelect(unlocked, i));
            task.<EditText>findViewById(R.id.et_note).setText("巡检" + i);
            task.findViewById(R.id.bt_commit).performClick();
            assertTrue(task.isFinishing());
        }
        OrderSelectActivity saved = Robolectric.buildActivity(OrderSelectActivity.class,
                new Intent().putExtra("flag", "2").putExtra("box", "")).setup().get();
        RecyclerView rows = saved.findViewById(R.id.recyclerView);
        waitUntil("both saved orders", () -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aRefusedSubmissionShowsTheServerMessage() {
        signIn("engineer2", "eng123");
        open(conductFromSelect(new Intent().putExtra("flag", "1").putExtra("box", "GJ0002"), 0));
        task.<EditText>findViewById(R.id.et_note).setText("已处理");
        // After StubServer.reset the server refuses the submit. The screen shows 登录超时，请重新登录 and
        // must stay open.
        StubServer.reset();
        task.findViewById(R.id.bt_commit).performClick();
        waitForToast("登录超时，请重新登录");
        assertFalse(task.isFinishing());
    }
}
