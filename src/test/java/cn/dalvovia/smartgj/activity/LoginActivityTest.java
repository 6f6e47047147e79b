package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.dalvovia.smartgj.util.SharedpreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void goodPasswordStoresTheSessionAndOpensTheMainScreen() {
        signIn("engineer1", "eng123");
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("engineer1", SharedpreferencesUtil.getValueFromSharedMy("loginId", ctx, ""));
        assertTrue(SharedpreferencesUtil.getValueFromSharedMy("role", ctx, "").contains("maintainEngineer"));
    }
}
