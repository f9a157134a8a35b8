// Stand-in for AMap location (com.amap.api.location): locate once, or keep locating at an interval.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean onceLocation = false;
    long interval = 2000;

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
