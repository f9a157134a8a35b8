// Stand-in for AMap map (com.amap.api.maps): a marker icon, kept as a drawable resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource; 0 for the default marker. */
    public int getResourceId() {
        return resourceId;
    }
}
