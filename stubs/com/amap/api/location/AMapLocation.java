// Stand-in for AMap location (com.amap.api.location): a located position, or the error code
// (0 success, 12 no location permission, 13 no position available) when locating failed.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final String city;

    public AMapLocation(Location location, int errorCode, String errorInfo, String city) {
        super(location);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The city name from the platform's Geocoder; "" when it knows none. */
    public String getCity() {
        return city;
    }
}
