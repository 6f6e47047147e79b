/*
 * Stands in for the phone's position as the AMap location SDK (com.amap.api.location.AMapLocationClient)
 * reports it: these machines have no GPS and the real client refuses to start without privacy consent and
 * asks a server. A Robolectric shadow of AMapLocationClient: once started, the listener hears the current fix on
 * the main thread, again every option interval unless the option asks for one fix, and at once when a run
 * sets a new fix. The fix starts at box GJ0001 of the server stand-in's seed (city code 0571).
 * Input: FakeLocation.set(latitude, longitude, errorCode); errorCode 0 is a good fix. FakeLocation.none(): no fix
 * has come yet, so started clients hear nothing until the next set(). FakeLocation.started() counts the clients
 * started and not yet stopped.
 */
package cn.dalvovia.smartgj.stub;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AMapLocationClient.class)
public class FakeLocation {

    private static double sLatitude;
    private static double sLongitude;
    private static int sErrorCode;
    private static boolean sNone;
    private static final List<FakeLocation> STARTED = new ArrayList<>();
    private static Application sRun;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::deliver;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation last;

    /** Each run (each test has its own Application) starts with the fix at GJ0001 and no client started. */
    private static void sameRun() {
        if (sRun != RuntimeEnvironment.getApplication()) {
            sRun = RuntimeEnvironment.getApplication();
            sLatitude = 30.2741;
            sLongitude = 120.1551;
            sErrorCode = AMapLocation.LOCATION_SUCCESS;
            sNone = false;
            STARTED.clear();
        }
    }

    /** The phone has no fix yet: started clients hear nothing until the next set(). */
    public static void none() {
        sameRun();
        sNone = true;
    }

    /** Moves the phone: started clients hear the new fix at once. */
    public static void set(double latitude, double longitude, int errorCode) {
        sameRun();
        sNone = false;
        sLatitude = latitude;
        sLongitude = longitude;
        sErrorCode = errorCode;
        for (FakeLocation client : new ArrayList<>(STARTED)) {
            client.handler.removeCallbacks(client.tick);
            client.handler.post(client.tick);
        }
    }

    /** How many clients are started now, i.e. still hearing fixes. */
    public static int started() {
        sameRun();
        return STARTED.size();
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        sameRun();
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Implementation
    protected void stopLocation() {
        STARTED.remove(this);
        handler.removeCallbacks(tick);
    }

    @Implementation
    protected void onDestroy() {
        stopLocation();
        listener = null;
    }

    @Implementation
    protected AMapLocation getLastKnownLocation() {
        return last;
    }

    private void deliver() {
        if (!STARTED.contains(this) || sNone) {
            return;
        }
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(sLatitude);
        fix.setLongitude(sLongitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setErrorCode(sErrorCode);
        if (sErrorCode == AMapLocation.LOCATION_SUCCESS) {
            fix.setCityCode("0571");
            last = fix;
        } else {
            fix.setErrorInfo("fake location error " + sErrorCode);
        }
        if (option.isOnceLocation()) {
            stopLocation();
        } else {
            handler.postDelayed(tick, option.getInterval());
        }
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }
}
