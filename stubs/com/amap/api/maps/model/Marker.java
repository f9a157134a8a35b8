// Stand-in for AMap map (com.amap.api.maps): a marker on the map; the map view shows it as a
// clickable image.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;
    private final Runnable onRemove;
    private Object object;

    /** Made by AMap.addMarker; onRemove takes the marker off its map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void remove() {
        onRemove.run();
    }
}
