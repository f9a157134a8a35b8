// Stand-in for AMap map (com.amap.api.maps): puts a walking path on the map as a line with a
// start and an end marker.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay {
    private final AMap map;
    private final WalkPath path;
    private final LatLng start;
    private final LatLng end;
    private final List<Marker> markers = new ArrayList<>();
    private Polyline line;

    public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
        this.map = map;
        this.path = path;
        this.start = new LatLng(start.getLatitude(), start.getLongitude());
        this.end = new LatLng(end.getLatitude(), end.getLongitude());
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker();
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker();
    }

    public void addToMap() {
        PolylineOptions options = new PolylineOptions().width(12f).color(0xFF35C65F).add(start);
        for (WalkStep step : path.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) options.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        line = map.addPolyline(options.add(end));
        markers.add(map.addMarker(new MarkerOptions().position(start).title("起点").icon(getStartBitmapDescriptor())));
        markers.add(map.addMarker(new MarkerOptions().position(end).title("终点").icon(getEndBitmapDescriptor())));
    }

    public void removeFromMap() {
        for (Marker marker : markers) marker.remove();
        markers.clear();
        if (line != null) line.remove();
        line = null;
    }

    /** Moves the camera so the whole path shows. */
    public void zoomToSpan() {
        LatLngBounds.Builder bounds = LatLngBounds.builder().include(start).include(end);
        for (WalkStep step : path.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) bounds.include(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }
}
