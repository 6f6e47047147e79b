/*
 * Tests MainActivity's box tab. showBoxes builds the main screen, taps tv_box and waits until the
 * fragment tagged box has a view. The tests then read rows with boxSerials and tap them with
 * tapBox. They cover the install status tabs, the open type drop-down, paging by scrolling and
 * pulling to refresh, and the permission check for maintenance roles. They also cover the add-box
 * dialog with its checks, location fix and save, the district limit of a restricted role, and
 * ending the fix search when the dialog closes.
 */
package cn.dalvovia.smartgj.fragment;

import static cn.dalvovia.smartgj.AppTestSupport.boxSerials;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.tapBox;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.activity.DetailActivity;
import cn.dalvovia.smartgj.activity.MainActivity;
import cn.dalvovia.smartgj.bean.BaseBean;
import cn.dalvovia.smartgj.bean.BoxGpsBean;
import cn.dalvovia.smartgj.http.MySubscriber;
import cn.dalvovia.smartgj.http.NetWorks;
import cn.dalvovia.smartgj.stub.FakeLocation;
import cn.dalvovia.smartgj.stub.StubServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class BoxFragmentTest {

    private MainActivity main;
    private View box;

    private void openBoxes(String loginId, String password) {
        signIn(loginId, password);
        showBoxes();
    }

    private void showBoxes() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_box).performClick();
        // The wait checks both the fragment and its view, because a fragment can be found by tag
        // before its view exists.
        waitUntil("the box tab", () -> main.getSupportFragmentManager().findFragmentByTag("box") != null
                && main.getSupportFragmentManager().findFragmentByTag("box").getView() != null);
        box = main.getSupportFragmentManager().findFragmentByTag("box").getView();
    }

    private void waitForRows(String expected) {
        waitUntil("rows " + expected, () -> boxSerials(box).toString().equals(expected));
    }

    private static ListView popupList() {
        // The district, manager and open type drop-downs all use hierachy_listview, so reading the
        // latest popup gets the one just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.hierachy_listview);
    }

    @Test
    public void listFollowsTheInstallTabsAndTheOpenTypeDropDown() {
        openBoxes("admin", "admin123");
        waitForRows("[GJ0001, GJ0002, GJ0003]");
        TabLayout tabs = box.findViewById(R.id.tab_status);
        tabs.getTabAt(1).select();
        // Tab 1 shows only GJ0004 while tab 2 shows all four boxes, so tabs 0 and 1 split the
        // boxes and tab 2 joins them.
        waitForRows("[GJ0004]");
        tabs.getTabAt(2).select();
        waitForRows("[GJ0001, GJ0002, GJ0003, GJ0004]");
        box.findViewById(R.id.tv_type).performClick();
        popupList().performItemClick(null, 2, 2);
        assertEquals("蓝牙", box.<TextView>findViewById(R.id.tv_type).getText().toString());
        // Position 2 is the 蓝牙 type, which keeps GJ0002 and GJ0004 out of the four.
        waitForRows("[GJ0002, GJ0004]");
        tapBox(box, "GJ0002");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("boxId"));
        assertEquals("GJ0002", detail.getStringExtra("serial"));
        assertEquals("1", detail.getStringExtra("flag"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingDownStartsAgain() {
        signIn("admin", "admin123");
        int[] saved = {0};
        // Eight extra boxes, GJ0010 to GJ0017, bring tab 2 to 12 boxes, more than one page of 10.
        for (int i = 10; i < 18; i++) {
            NetWorks.saveBox(null, "GJ00" + i, "1", "120.1", "30.2", "2", new MySubscriber<Response<BaseBean>>(null, false) {
                @Override
                public void onNext(Response<BaseBean> r) {
                    // Every reply is counted whatever its code, so the wait below only confirms
                    // that all eight requests answered.
                    saved[0]++;
                }
            });
        }
        waitUntil("8 boxes saved", () -> saved[0] == 8);
        showBoxes();
        waitForRows("[GJ0001, GJ0002, GJ0003]");
        box.<TabLayout>findViewById(R.id.tab_status).getTabAt(2).select();
        waitUntil("page 0", () -> boxSerials(box).size() == 10);
        box.<RecyclerView>findViewById(R.id.recyclerView).scrollBy(0, 8000);
        // Scrolling far past the end asks for page 1, which adds the last 2 of the 12 boxes to the
        // first 10.
        waitUntil("page 1 appended", () -> boxSerials(box).size() == 12);
        View layout = box.findViewById(R.id.refreshLayout);
        // The list is put back at the top and the looper run before the drag, so the gesture pulls
        // the refresh header instead of scrolling the list.
        box.<RecyclerView>findViewById(R.id.recyclerView).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A down at y 10, moves to 300 and 600, and an up make a 590-pixel downward drag. The
        // refresh it starts reloads page 0 only, leaving 10 rows.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 100, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
        waitUntil("page 0 again", () -> boxSerials(box).size() == 10);
    }

    @Test
    public void maintenanceRolesOpenABoxOnlyAfterThePermissionCheck() {
        openBoxes("engineer2", "eng123");
        waitForRows("[GJ0001, GJ0002, GJ0003]");
        tapBox(box, "GJ0001");
        waitForToast("您没有权限");
        tapBox(box, "GJ0003");
        Intent next = waitForStarted(main);
        while (next.getComponent() == null) { // the home tab's permission request, when it comes first
            next = waitForStarted(main);
        }
        // GJ0003 passes this role's permission check, so its tap reaches DetailActivity with id
        // 103.
        assertEquals("103", next.getStringExtra("boxId"));
    }

    @Test
    public void addBoxChecksItsFieldsAndTheSerialThenSavesTheFetchedCoordinates() {
        openBoxes("admin", "admin123");
        box.findViewById(R.id.iv_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        // The checks run in a fixed order: serial, district, manager, then coordinates. Each toast
        // appears only once the fields before it are filled.
        waitForToast("序列号不能为空");
        dialog.<EditText>findViewById(R.id.et_serial).setText("GJ0001");
        dialog.findViewById(R.id.tv_sure).performClick();
        waitForToast("请选择片区");
        dialog.findViewById(R.id.tv_district).performClick();
        popupList().performItemClick(null, 0, 0);
        assertEquals("东城片区", dialog.<TextView>findViewById(R.id.tv_district).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();
        waitForToast("请选择管理员");
        // The district popup is kept so the wait below can tell when the manager list, which comes
        // from the server, has replaced it.
        Object districts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        dialog.findViewById(R.id.tv_manager).performClick();
        waitUntil("the manager list", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != districts);
        popupList().performItemClick(null, 0, 0);
        dialog.findViewById(R.id.tv_sure).performClick();
        waitForToast("请获取经纬度");

        EditText lat = dialog.findViewById(R.id.et_lat);
        // The first fix fails, and the coordinate fields then become editable by hand. The search
        // keeps going, because the later good fix fills them without another tap.
        FakeLocation.set(0, 0, 12);
        dialog.findViewById(R.id.tv_get).performClick();
        waitUntil("fields editable after a failed fix", lat::isFocusableInTouchMode);
        FakeLocation.set(31.2345, 121.4567, 0);
        // The fix is rounded to two decimals, so 31.2345 shows as 31.23 and 121.4567 as 121.46.
        waitUntil("coordinates", () -> "31.23".equals(lat.getText().toString()));
        assertEquals("121.46", dialog.<EditText>findViewById(R.id.et_lon).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();
        // With every field valid, the existing serial GJ0001 is refused by the server, and the
        // dialog stays open for a new serial.
        waitForToast("此光交箱已存在，请重新输入");
        dialog.<EditText>findViewById(R.id.et_serial).setText("GJ0100");
        dialog.findViewById(R.id.tv_sure).performClick();
        waitForToast("新增光交箱成功");
        assertFalse(dialog.isShowing());

        List<BoxGpsBean> gps = new ArrayList<>();
        NetWorks.gps(new MySubscriber<Response<List<BoxGpsBean>>>(null, false) {
            @Override
            public void onNext(Response<List<BoxGpsBean>> r) {
                gps.addAll(r.body());
            }
        });
        // The stored box must carry the rounded coordinates 31.23 and 121.46, not the raw fix.
        waitUntil("the saved box", () -> gps.stream().anyMatch(b -> "GJ0100".equals(b.getSerialNo())
                && b.getLatitude() == 31.23 && b.getLongitude() == 121.46));
    }

    @Test
    public void aRestrictedRoleListsOnlyTheBoxesOfItsDistricts() {
        signIn("engineer1", "eng123");
        // The district reply is delayed by 1000 ms, and the rows must still settle to the two
        // boxes of this user's districts.
        StubServer.slow("district/find/all", 1000);
        showBoxes();
        waitForRows("[GJ0001, GJ0002]");
    }

    @Test
    public void closingTheAddDialogEndsTheSearchForAFix() {
        openBoxes("admin", "admin123");
        box.findViewById(R.id.iv_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText lat = dialog.findViewById(R.id.et_lat);
        FakeLocation.set(0, 0, 12);
        dialog.findViewById(R.id.tv_get).performClick();
        // Tapping get twice starts the search twice. Closing the dialog must still end it, so the
        // good fix set below leaves the field empty.
        dialog.findViewById(R.id.tv_get).performClick();
        waitUntil("fields editable after a failed fix", lat::isFocusableInTouchMode);
        dialog.findViewById(R.id.tv_cancel).performClick();
        FakeLocation.set(31.2345, 121.4567, 0);
        // Running the looper gives any remaining location callback its chance to fill the field
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", lat.getText().toString());
    }
}
