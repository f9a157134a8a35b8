// Stand-in for AMap map (com.amap.api.maps): the map's markers, lines and camera, kept in
// memory; its MapView shows the markers as clickable images and draws the lines.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    OnMarkerClickListener onMarkerClickListener;
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            markers.remove(marker[0]);
            view.refresh();
        });
        markers.add(marker[0]);
        view.refresh();
        return marker[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] line = new Polyline[1];
        line[0] = new Polyline(options, () -> {
            polylines.remove(line[0]);
            view.refresh();
        });
        polylines.add(line[0]);
        view.refresh();
        return line[0];
    }

    /** Removes all markers and lines. */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.refresh();
    }

    /** All markers of the map. */
    public List<Marker> getMapScreenMarkers() {
        // Every marker comes back, even those off screen, unlike AMap, which returns only the
        // markers in the visible area.
        return new ArrayList<>(markers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            double[] sw = world(update.bounds.southwest);
            double[] ne = world(update.bounds.northeast);
            double width = Math.max(view.getWidth() > 0 ? view.getWidth() : 1080, 1) - 2 * update.padding;
            double height = Math.max(view.getHeight() > 0 ? view.getHeight() : 1920, 1) - 2 * update.padding;
            double scale = Math.min(width / Math.max(ne[0] - sw[0], 1e-9), height / Math.max(sw[1] - ne[1], 1e-9));
            float zoom = (float) Math.max(3, Math.min(19, Math.log(scale) / Math.log(2)));
            LatLng center = new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
            camera = new CameraPosition(center, zoom);
        } else {
            camera = new CameraPosition(update.target != null ? update.target : camera.target,
                    update.zoom != null ? update.zoom : camera.zoom);
        }
        view.refresh();
    }

    /** Moves the camera at once; there is no animation here. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Web Mercator pixel position at zoom 0 (a 256-pixel world). */
    static double[] world(LatLng point) {
        double x = (point.longitude + 180) / 360 * 256;
        double sin = Math.sin(Math.toRadians(point.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
        return new double[]{x, y};
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
