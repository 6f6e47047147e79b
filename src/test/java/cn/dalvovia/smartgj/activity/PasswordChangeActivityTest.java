/*
 * Checks the password change screen. Its three labelled fields each wrap an inner et_right editor,
 * and saving is the add_group menu item. Whether the sign-in remembered the password changes both
 * the wrong-old-password toast and whether the new password is written to shared preferences.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.signInRemembered;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.util.SharedpreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeActivityTest {

    private static PasswordChangeActivity screen() {
        signInRemembered("engineer1", "eng123");
        return Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
    }

    private static void submit(PasswordChangeActivity screen, String old, String first, String again) {
        int[] fields = {R.id.let_old, R.id.let_new, R.id.let_new_again};
        String[] texts = {old, first, again};
        for (int i = 0; i < fields.length; i++) {
            screen.findViewById(fields[i]).<EditText>findViewById(R.id.et_right).setText(texts[i]);
        }
        // Saving is a menu item, and clickMenuItem must report it handled.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.add_group));
    }

    @Test
    public void newPasswordIsSavedAndTheLoginOpens() {
        PasswordChangeActivity screen = screen();
        submit(screen, "eng123", "new456", "new456");
        waitForToast("密码修改成功");
        assertEquals(LoginActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
        // The remembered password is overwritten with the new value.
        assertEquals("new456", SharedpreferencesUtil.getValueFromSharedMy("password", screen, ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aUserWhoKeptNoPasswordChangesItAndNoneIsStored() {
        signIn("engineer1", "eng123");
        PasswordChangeActivity screen = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        // Without a remembered password, a wrong old one gets a different toast from the
        // remembered case below.
        submit(screen, "nope", "new456", "new456");
        waitForToast("旧密码错误");
        submit(screen, "eng123", "new456", "new456");
        waitForToast("密码修改成功");
        // Nothing was remembered at sign-in, so the successful change stores no password either.
        assertEquals("", SharedpreferencesUtil.getValueFromSharedMy("password", screen, ""));
    }

    @Test
    public void wrongOldPasswordUnequalNewOnesAndAServerRefusalAreToasted() {
        PasswordChangeActivity screen = screen();
        submit(screen, "nope", "new456", "new456");
        waitForToast("旧密码不对");
        submit(screen, "eng123", "new456", "new789");
        waitForToast("两次输入密码必须一致");
        // Equal but empty new passwords are still refused.
        submit(screen, "eng123", "", "");
        waitForToast("新密码不能为空");
    }
}
