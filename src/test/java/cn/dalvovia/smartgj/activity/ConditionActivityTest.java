/*
 * Drives the reports screen under Robolectric against a running server: each test signs in, saves
 * one box today so the counts are known, builds ConditionActivity, and reads the
 * javascript:createChart call that a page's WebView loads once that page has finished loading. The
 * helpers go in order: open first, then showPage to change page, then chart, which waits for the
 * page's WebView and plays its load callbacks. Expected calls are either hard-coded province
 * counts or strings built from the current month or day, so they hold whenever the tests run.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.freshServer;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.RadioGroup;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.bean.BaseBean;
import cn.dalvovia.smartgj.http.MySubscriber;
import cn.dalvovia.smartgj.http.NetWorks;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ConditionActivityTest {

    /**
     * Set by open and read by every helper; JUnit makes a new instance for each test, so no
     * activity carries over between tests.
     */
    private ConditionActivity activity;

    /** Signs in, has a box put in today (district 3, 江苏省), and opens the reports as FunctionFragment does. */
    private void open() {
        signIn("admin", "admin123");
        boolean[] saved = new boolean[1];
        // The flag is an array so the anonymous subscriber can write to it. It turns true only on
        // an HTTP 200, and waitUntil polls it, so the activity is built only once the box exists
        // and its counts include it.
        NetWorks.saveBox(null, "GJ0099", "3", null, null, null, new MySubscriber<Response<BaseBean>>(null, false) {
            @Override
            public void onNext(Response<BaseBean> t) {
                saved[0] = t.code() == 200;
            }
        });
        waitUntil("box saved", () -> saved[0]);
        // setup runs create, start and resume, which is when the report requests go out.
        activity = Robolectric.buildActivity(ConditionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConditionActivity.class)).setup().get();
    }

    /** Waits for the page's chart, finishes its page load as the WebView would, and gives the script call. */
    private String chart(int webViewId, String page) {
        // Matching the chart asset, not just any URL, keeps a script URL left from an earlier draw
        // from satisfying the wait.
        waitUntil("chart page " + page, () -> activity.findViewById(webViewId) != null
                && ("file:///android_asset/echart/" + page).equals(shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl()));
        WebView web = activity.findViewById(webViewId);
        String url = web.getUrl();
        // Robolectric loads no pages, so the activity's WebViewClient callbacks are called by
        // hand; the script call the client loads on finish then becomes the last loaded URL, which
        // is returned.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Shows a page by its radio button or by a swipe; either way button and page must agree. */
    private void showPage(int radioId, int page, boolean swipe) {
        ViewPager pager = activity.findViewById(R.id.vp_condition);
        if (swipe) {
            pager.setCurrentItem(page);
        } else {
            activity.findViewById(radioId).performClick();
        }
        // Idling the main looper lets the click or page-change listeners run before the pager
        // position and checked button are compared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(page, pager.getCurrentItem());
        assertEquals(radioId, activity.<RadioGroup>findViewById(R.id.rb_group).getCheckedRadioButtonId());
    }

    /** The install chart call for the last count months, with the one box of this month. */
    private static String months(int count) {
        // Oldest month first: for count 3 the loop runs i = 2, 1, 0, that is two months back, one
        // month back, then this month. Only i == 0 gets value 1, the box saved today, and
        // substring(1) drops each list's leading comma.
        StringBuilder names = new StringBuilder();
        StringBuilder pairs = new StringBuilder();
        for (int i = count - 1; i >= 0; i--) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -i);
            String m = new SimpleDateFormat("yyyy-MM").format(c.getTime());
            names.append(",\"").append(m).append('"');
            pairs.append(",{\"name\":\"").append(m).append("\",\"value\":").append(i == 0 ? 1 : 0).append('}');
        }
        return "javascript:createChart([" + names.substring(1) + "],[" + pairs.substring(1) + "]);";
    }

    @Test
    public void boxesByProvinceGoToTheChartWithTheirLargestAmount() {
        open();
        // The trailing 3 is the largest of the two counts, 3 against 2, as the test name says.
        assertEquals("javascript:createChart([{\"name\":\"浙江省\",\"value\":3},{\"name\":\"江苏省\",\"value\":2}],"
                + "[{\"name\":\"浙江省\",\"value\":[{\"name\":\"数量\",\"value\":3}]},"
                + "{\"name\":\"江苏省\",\"value\":[{\"name\":\"数量\",\"value\":2}]}],3);",
                chart(R.id.wv_condition, "myechart.html"));
    }

    @Test
    public void installTabsRequestOneThreeAndTwelveMonthsAndRedraw() {
        open();
        showPage(R.id.rb_condition_all, 1, false);
        // The periods tabs then cycle ll_report to 3 months, ll_year to 12 and ll_shape back to 1;
        // each click reloads the chart page, so chart can wait for it again.
        assertEquals(months(1), chart(R.id.wv_all, "myechartAll.html"));
        activity.findViewById(R.id.ll_report).performClick();
        assertEquals(months(3), chart(R.id.wv_all, "myechartAll.html"));
        activity.findViewById(R.id.ll_year).performClick();
        assertEquals(months(12), chart(R.id.wv_all, "myechartAll.html"));
        activity.findViewById(R.id.ll_shape).performClick();
        assertEquals(months(1), chart(R.id.wv_all, "myechartAll.html"));
    }

    @Test
    public void twoQuickTabTapsDrawOnlyTheLastPeriod() {
        open();
        showPage(R.id.rb_condition_all, 1, false);
        assertEquals(months(1), chart(R.id.wv_all, "myechartAll.html"));
        // Both taps come before the looper runs, so the 3-month reply may arrive after the
        // 12-month one; only the last period may end up drawn.
        activity.findViewById(R.id.ll_report).performClick();
        activity.findViewById(R.id.ll_year).performClick();
        assertEquals(months(12), chart(R.id.wv_all, "myechartAll.html"));
    }

    /** A reply of many rows reloads the chart page once per row; each reload's spinner must go when the page is done. */
    @Test
    public void chartReloadsLeaveNoSpinnerOnScreen() {
        open();
        showPage(R.id.rb_condition_all, 1, false);
        activity.findViewById(R.id.ll_year).performClick();
        // Page 1 with the 12-month period and page 3 both go through the double reload.
        reloadTwiceThenFinish(R.id.wv_all, "myechartAll.html");
        showPage(R.id.rb_condition_time, 3, false);
        reloadTwiceThenFinish(R.id.wv_time, "myechartHealth.html");
    }

    private void reloadTwiceThenFinish(int webViewId, String page) {
        waitUntil("chart page " + page, () -> activity.findViewById(webViewId) != null
                && ("file:///android_asset/echart/" + page).equals(shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl()));
        WebView web = activity.findViewById(webViewId);
        // Two starts before one finish stand for a page reloaded twice; after the finish, no
        // dialog the app has shown may still be showing.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void boxesByAreaAndInstallsByDayGoToTheirCharts() {
        open();
        showPage(R.id.rb_condition_area, 2, false);
        assertEquals("javascript:createChart([\"浙江省\",\"江苏省\"],[3,2]);", chart(R.id.wv_area, "myechartArea.html"));
        showPage(R.id.rb_condition_time, 3, true);
        String url = chart(R.id.wv_time, "myechartHealth.html");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The pattern needs 30 day labels ending with today and values of 29 zeros then 1, since
        // only the box saved today falls in the range.
        assertTrue(url.matches("javascript:createChart\\(\\[(\"\\d{4}-\\d\\d-\\d\\d\",){29}\"" + today
                + "\"\\],\\[(0,){29}1\\]\\);"));
        // Swiping back to page 0 checks that the radio group follows the pager too.
        showPage(R.id.rb_condition, 0, true);
    }

    @Test
    public void aRefusedReportShowsTheServerMessage() {
        // No sign-in here, so the report request is refused and the server's message must appear
        // as a toast.
        freshServer();
        Robolectric.buildActivity(ConditionActivity.class).setup();
        waitForToast("登录超时，请重新登录");
    }
}
