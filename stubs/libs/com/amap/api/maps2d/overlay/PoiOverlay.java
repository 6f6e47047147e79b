// Stands in for com.amap.api.maps2d.overlay.PoiOverlay, which the AMap 2D map SDK's demo code supplies and the served
// map2d jar lacks. Puts search results (PoiItem) on an AMap as markers with their title and snippet, and moves the
// camera to show them. Only what the app calls.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiOverlay {

    /** Street level, used when there is a single POI and so no span to fit. */
    private static final float SINGLE_POI_ZOOM = 16f;
    /** Gap in pixels between the outermost markers and the map's edges. */
    private static final int SPAN_PADDING = 80;

    private final AMap aMap;
    private final List<PoiItem> pois;

    public PoiOverlay(AMap aMap, List<PoiItem> pois) {
        this.aMap = aMap;
        this.pois = pois;
    }

    private static LatLng latLng(PoiItem poi) {
        LatLonPoint point = poi.getLatLonPoint();
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void addToMap() {
        for (PoiItem poi : pois) {
            aMap.addMarker(new MarkerOptions().position(latLng(poi)).title(poi.getTitle()).snippet(poi.getSnippet()));
        }
    }

    public void zoomToSpan() {
        if (pois.size() == 1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng(pois.get(0)), SINGLE_POI_ZOOM));
        } else if (pois.size() > 1) {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (PoiItem poi : pois) {
                bounds.include(latLng(poi));
            }
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), SPAN_PADDING));
        }
    }
}
