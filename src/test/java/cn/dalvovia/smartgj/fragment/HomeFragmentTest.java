/*
 * Drives the map tab of the main screen under Robolectric. startMap signs in, grants the location,
 * storage and camera permissions and builds MainActivity, whose fragment tagged "main" supplies
 * the view and the AMap the helpers use. Markers are found by title among those on screen, taps
 * are synthesized touch events at a marker's projected point, and info-window views are read from
 * inside the map view. Markers and replies arrive asynchronously, so assertions that depend on
 * them poll with waitUntil or wait for a toast or a started activity.
 */
package cn.dalvovia.smartgj.fragment;

import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.activity.DetailActivity;
import cn.dalvovia.smartgj.activity.MainActivity;
import cn.dalvovia.smartgj.stub.FakeLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity main;
    private View home;
    private AMap map;

    /** Signs in, grants what the map asks for and opens the main screen on its map tab. */
    private void openMap(String loginId, String password) {
        startMap(loginId, password);
        waitUntil("box markers", () -> marker("GJ0001") != null);
    }

    private void startMap(String loginId, String password) {
        signIn(loginId, password);
        // Permissions are granted before the activity is built, so the map starts without asking
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The map tab is the one shown at start, so no tab click is needed before looking the
        // fragment up by its tag.
        HomeFragment fragment = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        home = fragment.getView();
        map = fragment.getMMap();
    }

    /**
     * Scans only getMapScreenMarkers, so the camera's zoom and position decide which markers
     * count. It returns null when no marker has the title, which is what the polling conditions
     * test for.
     */
    private Marker marker(String title) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Compares the marker's first icon with the given mipmap pixel by pixel through Bitmap.sameAs,
     * so a state change that swaps the icon becomes visible to the tests.
     */
    private static boolean icon(Marker m, int mipmap) {
        return m.getIcons().get(0).getBitmap().sameAs(BitmapDescriptorFactory.fromResource(mipmap).getBitmap());
    }

    /** Taps a box's marker on the map as a finger does (just above its anchor point). */
    private Marker tap(String serial) {
        Marker m = marker(serial);
        // The marker's map position is projected to screen pixels with the current camera, so the
        // camera must be settled before tapping.
        Point p = map.getProjection().toScreenLocation(m.getPosition());
        View view = home.findViewById(R.id.mapview);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
        // Advancing the looper by 500 ms lets the map's click handling run before the caller
        // inspects the marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return m;
    }

    /**
     * Info-window views hang under the map view, so lookups go through it; the view type is
     * inferred from the caller.
     */
    private <T extends View> T window(int id) {
        return home.findViewById(R.id.mapview).findViewById(id);
    }

    @Test
    public void markersShowEachBoxWithItsStateAndATapTogglesItsInfoWindow() {
        openMap("admin", "admin123");
        // Zooming out to level 6 brings all four boxes on screen. Each snippet encodes box id,
        // door state and lock state, and each combination maps to its own icon.
        map.moveCamera(CameraUpdateFactory.zoomTo(6));
        waitUntil("all four boxes", () -> marker("GJ0004") != null);
        assertEquals("101-CLOSE-HAS_LOCK", marker("GJ0001").getSnippet());
        assertTrue(icon(marker("GJ0001"), R.mipmap.locker_installed_online));
        assertEquals("103-OPEN-HAS_LOCK", marker("GJ0003").getSnippet());
        assertTrue(icon(marker("GJ0003"), R.mipmap.mark_open_normal));
        assertEquals("104-CLOSE-NO_LOCK", marker("GJ0004").getSnippet());
        assertTrue(icon(marker("GJ0004"), R.mipmap.locker_installed_offline));

        // At zoom 16 around GJ0002 the marker can be tapped. The first tap opens its info window
        // and swaps to the end icon, with the labels rounded to two decimals (30.2790 to 30.28,
        // 120.1620 to 120.16). A second tap closes the window and restores the state icon.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2790, 120.1620), 16));
        Marker box = tap("GJ0002");
        assertTrue(box.isInfoWindowShown());
        assertTrue(icon(box, R.mipmap.end));
        assertEquals("GJ0002", this.<TextView>window(R.id.tv_location_name).getText().toString());
        assertEquals("纬度：30.28", this.<TextView>window(R.id.tv_latitude).getText().toString());
        assertEquals("经度：120.16", this.<TextView>window(R.id.tv_longitude).getText().toString());
        tap("GJ0002");
        assertFalse(box.isInfoWindowShown());
        assertTrue(icon(box, R.mipmap.locker_installed_online));
    }

    @Test
    public void detailLinkOpensTheBoxForOtherRoles() {
        openMap("admin", "admin123");
        tap("GJ0002");
        window(R.id.tv_detail).performClick();
        // For this role the detail screen starts at once, so the next started intent is read
        // without waiting; it carries the serial, the box id and flag "1".
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("GJ0002", detail.getStringExtra("serial"));
        assertEquals("102", detail.getStringExtra("boxId"));
        assertEquals("1", detail.getStringExtra("flag"));
    }

    @Test
    public void detailLinkOpensTheBoxForMaintenanceRolesAfterThePermissionCheck() {
        openMap("engineer1", "eng123");
        tap("GJ0001");
        window(R.id.tv_detail).performClick();
        // For the maintenance role a permission check runs first and the detail screen starts only
        // after it, so the test waits for the started activity.
        Intent detail = waitForStarted(main);
        assertEquals("GJ0001", detail.getStringExtra("serial"));
        assertEquals("101", detail.getStringExtra("boxId"));
    }

    @Test
    public void placeSearchShowsTheFoundPlaceOrSaysNothingWasFound() {
        openMap("admin", "admin123");
        SearchView search = home.findViewById(R.id.searchView);
        // Submitting the query runs the place search. A hit adds a marker titled with the found
        // address and moves the camera there, to latitude 31.3.
        search.setQuery("南湖街", true);
        waitUntil("the place marker", () -> marker("南湖街3号") != null);
        assertEquals(31.3, map.getCameraPosition().target.latitude, 0.001);
        search.setQuery("无此地方", true);
        // A query with no hit adds no marker and answers only with a toast.
        waitForToast("没有搜索到结果");
    }

    @Test
    public void routeCentreRefreshAndNavigation() {
        openMap("admin", "admin123");
        tap("GJ0002");
        window(R.id.tv_route).performClick();
        // Route planning adds a start marker at the location fix (latitude 30.2741) and an end
        // marker at the tapped box (latitude 30.2790).
        waitUntil("the route", () -> marker("起点") != null && marker("终点") != null);
        assertEquals(30.2741, marker("起点").getPosition().latitude, 0.0001);
        assertEquals(30.2790, marker("终点").getPosition().latitude, 0.0001);

        // Moving the camera away first shows that the location button recentres it on the fix.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(31.0, 121.0)));
        home.findViewById(R.id.location_bt).performClick();
        assertEquals(30.2741, map.getCameraPosition().target.latitude, 0.001);

        home.findViewById(R.id.location_refresh).performClick();
        // Refresh clears the route markers and reloads the boxes.
        waitUntil("markers reloaded without the route", () -> marker("起点") == null && marker("GJ0001") != null);

        tap("GJ0001");
        window(R.id.tv_navigation).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        // Choosing that option in the navigation dialog starts an intent addressed to the asserted
        // package, whose data carries the destination coordinates shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_toGAODE).performClick();
        Intent nav = shadowOf(main).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().contains("dlat=30.2741&dlon=120.1551"));
    }

    @Test
    public void beforeAFixLocateAndRouteDoNothingAndRefreshKeepsTheZoom() {
        // FakeLocation.none() leaves the map without a location fix. The test uses startMap, moves
        // the camera itself and waits for GJ0002 rather than relying on openMap.
        FakeLocation.none();
        startMap("admin", "admin123");
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2790, 120.1620), 16));
        waitUntil("box markers", () -> marker("GJ0002") != null);
        home.findViewById(R.id.location_bt).performClick();
        // Without a fix the location button leaves the camera where it was, and route planning
        // adds no start marker even after 500 ms.
        assertEquals(30.2790, map.getCameraPosition().target.latitude, 0.0001);
        tap("GJ0002");
        window(R.id.tv_route).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(marker("起点"));

        home.findViewById(R.id.location_refresh).performClick();
        // Refresh reloads the markers without changing the zoom set above.
        assertEquals(16, map.getCameraPosition().zoom, 0.01);
    }
}
