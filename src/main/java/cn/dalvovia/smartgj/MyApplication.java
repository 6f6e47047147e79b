/*
 * Keeps the single Application object in a static field so code without a Context can reach it,
 * and builds one GeoFenceClient on first request that every later caller of getGeo shares.
 */
package cn.dalvovia.smartgj;

import android.app.Application;
import android.content.Context;

import com.amap.api.fence.GeoFenceClient;

public class MyApplication extends Application {

    /**
     * Null until the platform has run onCreate.
     */
    private static MyApplication instance;

    /** The box's distance fence, shared by DetailActivity and its geofence receiver. */
    private GeoFenceClient geo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public GeoFenceClient getGeo() {
        if (geo == null) {
            // Built on the application context rather than an activity's, so the client can
            // outlive whichever screen first asks for it.
            geo = new GeoFenceClient(getApplicationContext());
        }
        return geo;
    }
}
