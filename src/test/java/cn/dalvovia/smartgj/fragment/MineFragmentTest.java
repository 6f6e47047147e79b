/*
 * Exercises the profile tab of the main screen. openTab signs in with a remembered engineer login,
 * builds MainActivity and switches to the tab tagged "mine". It keeps the ActivityController so a
 * test can later drive the activity through pause, stop and destroy. Tests read the tab's labels,
 * click its rows, then check toasts, dialogs, started activities and the cache directory;
 * StubServer.setLatestVersion changes what the update check is told.
 */
package cn.dalvovia.smartgj.fragment;

import static cn.dalvovia.smartgj.AppTestSupport.signInRemembered;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.activity.LoginActivity;
import cn.dalvovia.smartgj.activity.MainActivity;
import cn.dalvovia.smartgj.activity.PasswordChangeActivity;
import cn.dalvovia.smartgj.stub.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private View tab;

    private void openTab() {
        signInRemembered("engineer2", "eng123");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        main.findViewById(R.id.tv_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tab = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    private String text(int id) {
        return tab.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void showsTheProfileAndClearsTheCache() throws IOException {
        // Writing 2048 bytes into the cache directory before the tab opens makes the size label
        // read 2048 / 1024 = 2.00, shown as "2.00KB".
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "cached");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        openTab();
        // The labels show the user's districts joined by a comma, then the name, the role and the
        // app version.
        assertEquals("东城片区,西城片区", text(R.id.tv_district));
        assertEquals("周工", text(R.id.tv_name));
        assertEquals("代维工程师", text(R.id.tv_role));
        assertEquals("v1.0", text(R.id.tv_versionName));
        assertEquals("2.00KB", text(R.id.tv_cache));
        tab.findViewById(R.id.ll_clear).performClick();
        // After the clear toast the size label is empty and the file has been deleted.
        waitForToast("清理缓存成功");
        assertEquals("", text(R.id.tv_cache));
        assertFalse(cached.exists());
    }

    @Test
    public void updateCheckTellsWhenThereIsNoNewerVersionAndOffersANewerOne() {
        openTab();
        tab.findViewById(R.id.ll_update).performClick();
        // When the server's version is not newer, only a toast appears; the latest dialog is
        // either absent or one without the confirm button.
        waitForToast("当前已是最新版本");
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || latest.findViewById(R.id.tv_sure) == null);
        StubServer.setLatestVersion("v2");
        tab.findViewById(R.id.ll_update).performClick();
        // The earlier dialog reference is kept so the wait ends only when a different dialog is
        // shown.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != latest);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", dialog.<TextView>findViewById(R.id.tv_title).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();
        // Confirming opens the download page through a plain ACTION_VIEW intent.
        Intent view = waitForStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.pgyer.com/APP_ID", view.getDataString());
    }

    @Test
    public void passwordChangeOpensItsScreenAndLogoutReturnsToTheLogin() {
        openTab();
        tab.findViewById(R.id.tv_update_password).performClick();
        assertEquals(PasswordChangeActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        tab.findViewById(R.id.tv_out).performClick();
        // Logout starts the login screen and finishes the main activity.
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anUpdateReplyAfterLeavingTheScreenIsDropped() {
        openTab();
        StubServer.setLatestVersion("v2");
        tab.findViewById(R.id.ll_update).performClick();
        // The activity is destroyed while the update request is still pending. About 500 ms of
        // wall-clock time then passes, and the test asserts that the late reply raised no toast
        // with that error text.
        screen.pause().stop().destroy();
        long end = System.currentTimeMillis() + 500;
        waitUntil("the reply", () -> System.currentTimeMillis() > end);
        assertNotEquals("未知异常", ShadowToast.getTextOfLatestToast());
    }
}
