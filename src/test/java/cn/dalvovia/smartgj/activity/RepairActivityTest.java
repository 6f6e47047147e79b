/*
 * Tests the error report screen in its two modes: flag box lists the box's doors in a grid for
 * ticking, and flag door reports one lock. The report type is the opposite of the state the app
 * shows. A reason and at least one photo are required, and a box report also needs a ticked door.
 * A photo is taken by answering the camera intent with a JPEG written to its output Uri. An
 * accepted report finishes the screen with result 100 and appears first in RepairListActivity.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.bean.BoxDetailBean.DoorListBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.OutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics let Bitmap.compress write real JPEG bytes for the photo step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepairActivityTest {

    /**
     * Gson reads these single-quoted names leniently into the doors handed to box mode.
     */
    private static final String DOORS = "[{'id':1001,'name':'A门'},{'id':1002,'name':'B门'}]";

    private RepairActivity activity;

    /** DetailActivity's tv_box_repair (flag "box") or tv_lock_repair (flag "door"), after sign-in. */
    private void open(Bundle bundle) {
        signIn("engineer1", "eng123");
        activity = Robolectric.buildActivity(RepairActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RepairActivity.class).putExtras(bundle)).setup().get();
    }

    /**
     * shownStatus is the box state the app displays, so 关闭 leads to a report that the box is
     * really open.
     */
    private void openBox(String shownStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", "box");
        bundle.putParcelableArrayList("box", new Gson().fromJson(DOORS, new TypeToken<ArrayList<DoorListBean>>() { }.getType()));
        bundle.putString("boxId", "101");
        bundle.putString("boxName", "GJ0001");
        bundle.putString("boxStatus", shownStatus);
        open(bundle);
    }

    private void openDoor(String door) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("door", new Gson().fromJson(door, DoorListBean.class));
        bundle.putString("flag", "door");
        open(bundle);
    }

    private void setDetail(String reason) {
        activity.<EditText>findViewById(R.id.et_detail).setText(reason);
    }

    private String text(int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    /** The "+" cell opens the camera; the camera writes a JPEG to the EXTRA_OUTPUT Uri and answers RESULT_OK. */
    private void takePhoto() throws Exception {
        // Permissions are granted first so the tap on the + cell can start the camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        RecyclerView photos = activity.findViewById(R.id.rv_photo);
        int cells = photos.getAdapter().getItemCount();
        // The last cell is the + cell; with one photo already added, it would be at position 1.
        row(photos, cells - 1).findViewById(R.id.photo_iv).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent is returned because the camera has already written to the Uri. One more
        // cell then holds the photo.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(cells + 1, photos.getAdapter().getItemCount());
    }

    private void submit() {
        activity.findViewById(R.id.tv_repair).performClick();
    }

    private void submitAndWaitForResult() {
        submit();
        waitUntil("the report accepted", () -> activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
    }

    /** The newest report as the repair list shows it. */
    private View newestReport() {
        RepairListActivity reports = Robolectric.buildActivity(RepairListActivity.class).setup().get();
        RecyclerView list = reports.findViewById(R.id.recyclerView);
        // Two reports are expected with the newest first, so row 0 is the one just sent.
        waitUntil("the reports", () -> list.getAdapter().getItemCount() == 2);
        return row(list, 0);
    }

    @Test
    public void boxShownClosedReportsTheTickedDoorsWithAPhotoAndEachMissingInputHasItsToast() throws Exception {
        openBox("关闭");
        assertEquals("光交箱已开启，但应用显示关闭", text(R.id.tv_type));
        RecyclerView doors = activity.findViewById(R.id.rv_door);
        assertEquals(View.VISIBLE, doors.getVisibility());

        submit();
        waitForToast("请输入报错原因");
        setDetail("箱门已开");
        submit();
        waitForToast("必须上传图片");
        takePhoto();
        submit();
        waitForToast("请选择一个箱门");
        // Row 1 is B门 with id 1002, which the repair list then shows as the report's name.
        row(doors, 1).performClick();
        submitAndWaitForResult();

        assertEquals("1002", newestReport().<TextView>findViewById(R.id.tv_name).getText().toString());
    }

    @Test
    public void boxShownOpenReportsAClosedBoxWithoutTheDoorGrid() {
        openBox("开启");
        assertEquals("光交箱已关闭，但应用显示开启", text(R.id.tv_type));
        // A box shown open is reported closed and needs no door choice, so the grid stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_door).getVisibility());
    }

    @Test
    public void doorShownOpenReportsTheLockClosed() throws Exception {
        openDoor("{'id':1002,'name':'B门','lock':{'serialNo':'L0002','openStatus':'开启'}}");
        assertEquals("智能锁已关闭，但应用显示开启", text(R.id.tv_type));
        // In door mode tv_name shows the lock's serial number.
        assertEquals("L0002", text(R.id.tv_name));
        setDetail("锁已关");
        takePhoto();
        submitAndWaitForResult();
        assertEquals("报错类型：智能锁已关闭，但应用显示开启",
                newestReport().<TextView>findViewById(R.id.error_type).getText().toString());
    }

    @Test
    public void doorShownClosedWithAnUnknownLockShowsTheServerMessage() throws Exception {
        // Door 1009 with lock L9999 is unknown to the stub, so the submit ends with the server's
        // refusal as a toast.
        openDoor("{'id':1009,'name':'C门','lock':{'serialNo':'L9999','openStatus':'关闭'}}");
        assertEquals("智能锁已开启，但应用显示关闭", text(R.id.tv_type));
        setDetail("锁已开");
        takePhoto();
        submit();
        waitForToast("智能锁不存在");
    }
}
