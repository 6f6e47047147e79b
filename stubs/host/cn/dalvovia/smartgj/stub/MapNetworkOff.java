/*
 * Stands in for the network of the AMap 2D map SDK (map2d 5.2.0): its one HTTP helper,
 * com.amap.api.mapcore2d.es (HttpUrlUtil), opens every connection the MapView makes (the key check
 * and the tile fetches). A Robolectric shadow that refuses each connection as an unknown host does,
 * so no run sends traffic off this machine; the map keeps its markers, camera and info windows.
 */
package cn.dalvovia.smartgj.stub;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.amap.api.mapcore2d.es")
public class MapNetworkOff {

    @Implementation
    protected HttpURLConnection a(String url, Map<String, String> headers, boolean https) throws IOException {
        throw new UnknownHostException("no network in tests: " + url);
    }
}
