/*
 * Turns a DrivePath into map objects and keeps every Marker and Polyline it adds, so removeFromMap
 * can take them all off again. The constructor only converts points; nothing is drawn until
 * addToMap. The two visibility flags may be set before or after addToMap: they are stored, applied
 * to markers that exist, and applied again once addToMap has made the markers. zoomToSpan reads
 * the same steps as the line, so it does not depend on addToMap having run.
 */
package cn.dalvovia.smartgj.util;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

import cn.dalvovia.smartgj.R;

/**
 * Draws a planned driving path on the 2D map: one line through all steps, a start and an end
 * marker, and optionally a marker at each step (node) and at each through point.
 */
public class DrivingRouteOverlay {

    private Context mContext;
    private AMap mAMap;
    private DrivePath mDrivePath;
    private LatLng mStartPoint;
    private LatLng mEndPoint;
    private List<LatLonPoint> mThroughPoints;
    private boolean mNodeIconVisible = true;
    private boolean mThroughPointIconVisible = true;

    /**
     * mMarkers holds only the start and end markers; node and through-point markers sit in their
     * own lists so each group can be shown or hidden as a whole.
     */
    private List<Marker> mMarkers = new ArrayList<Marker>();
    private List<Marker> mNodeMarkers = new ArrayList<Marker>();
    private List<Marker> mThroughMarkers = new ArrayList<Marker>();
    private List<Polyline> mPolylines = new ArrayList<Polyline>();

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPoints) {
        mContext = context;
        mAMap = amap;
        mDrivePath = path;
        // Start and end are converted here, so both must be non-null when the overlay is built.
        mStartPoint = toLatLng(start);
        mEndPoint = toLatLng(end);
        mThroughPoints = throughPoints;
    }

    /**
     * Also called at the end of addToMap, so a value set before the markers exist still reaches
     * them.
     */
    public void setNodeIconVisibility(boolean visible) {
        mNodeIconVisible = visible;
        for (Marker marker : mNodeMarkers) {
            marker.setVisible(visible);
        }
    }

    public void setThroughPointIconVisibility(boolean visible) {
        mThroughPointIconVisible = visible;
        for (Marker marker : mThroughMarkers) {
            marker.setVisible(visible);
        }
    }

    public void addToMap() {
        // The line begins at the requested start, not at the first step's first point, so any gap
        // between that start and the road appears as a straight segment.
        PolylineOptions options = new PolylineOptions()
                .width(12f)
                .color(mContext.getResources().getColor(R.color.colorPrimary))
                .add(mStartPoint);
        for (DriveStep step : mDrivePath.getSteps()) {
            List<LatLonPoint> polyline = step.getPolyline();
            // A step with an empty polyline gets no node marker, yet the line simply continues
            // with the next step; each node marker sits at its step's first point with the step's
            // instruction as title.
            if (!polyline.isEmpty()) {
                mNodeMarkers.add(mAMap.addMarker(new MarkerOptions()
                        .position(toLatLng(polyline.get(0)))
                        .title(step.getInstruction())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
            }
            for (LatLonPoint point : polyline) {
                options.add(toLatLng(point));
            }
        }
        // The line ends at the requested end, closing any gap after the last step's point the same
        // way as at the start.
        options.add(mEndPoint);
        mPolylines.add(mAMap.addPolyline(options));

        // Through points are optional; null means none.
        if (mThroughPoints != null) {
            for (LatLonPoint point : mThroughPoints) {
                mThroughMarkers.add(mAMap.addMarker(new MarkerOptions()
                        .position(toLatLng(point))
                        .title("途经点")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))));
            }
        }
        // Applies the stored flags to the markers just made.
        setNodeIconVisibility(mNodeIconVisible);
        setThroughPointIconVisibility(mThroughPointIconVisible);

        // Start and end markers are added last and are never touched by the visibility setters.
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(mStartPoint).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(mEndPoint).title("终点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        for (Marker marker : mNodeMarkers) {
            marker.remove();
        }
        for (Marker marker : mThroughMarkers) {
            marker.remove();
        }
        for (Polyline polyline : mPolylines) {
            polyline.remove();
        }
        // Clearing after removal lets a later addToMap start from empty lists, and a second
        // removeFromMap then does nothing.
        mMarkers.clear();
        mNodeMarkers.clear();
        mThroughMarkers.clear();
        mPolylines.clear();
    }

    /**
     * Moves the camera so that the whole route, start and end included, is in view.
     */
    public void zoomToSpan() {
        // The bounds cover start, end and every step point; through points are not added to them
        // on their own.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(mStartPoint);
        builder.include(mEndPoint);
        for (DriveStep step : mDrivePath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                builder.include(toLatLng(point));
            }
        }
        // 50 is the padding, in pixels, kept between the bounds and the map's edges.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    /**
     * Latitude goes first in both types, so the values map across one to one.
     */
    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
