/*
 * Checks that a count request made with an empty first argument, given a MySubscriber whose onNext
 * does nothing, ends with a toast and with LoginActivity started from the screen the subscriber
 * was built with, so the redirect comes from MySubscriber itself.
 */
package cn.dalvovia.smartgj.http;

import static cn.dalvovia.smartgj.AppTestSupport.freshServer;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import cn.dalvovia.smartgj.activity.LoginActivity;
import cn.dalvovia.smartgj.bean.CountBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySubscriberTest {

    @Test
    public void expiredSessionOnABareTypedRequestOpensTheLogin() {
        freshServer();
        // A bare set-up Activity is enough as the subscriber's context; waitForStarted reads the
        // next intent it started.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        NetWorks.count("", "GJ0001", new MySubscriber<CountBean>(screen, false) {
            @Override
            public void onNext(CountBean countBean) {
            }
        });
        // The toast has to appear first; the started activity is checked only after it.
        waitForToast("登录超时，请重新登录");
        assertEquals(LoginActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
    }
}
