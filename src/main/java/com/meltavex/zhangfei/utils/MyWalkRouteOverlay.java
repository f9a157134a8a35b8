/*
 * Gives the AMap walking-route overlay the app's own start and end marker icons. Drawing the path
 * and its markers is left to the parent overlay.
 */
package com.meltavex.zhangfei.utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.meltavex.zhangfei.R;

/**
 * 步行路线界面相关类
 */
public class MyWalkRouteOverlay extends WalkRouteOverlay{

    /**
     * Hands the walk path and its two end points unchanged to the parent, which builds the route
     * overlay from them.
     */
    public MyWalkRouteOverlay(Context context, AMap amap, WalkPath path,
                              LatLonPoint latLonPoint, LatLonPoint latLonPoint2) {
        super(context, amap, path, latLonPoint, latLonPoint2);
    }

    /**
     * 自定义起点标记
     */
    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        // The parent calls this when it needs the start marker icon.
        return BitmapDescriptorFactory.fromResource(R.drawable.start);
    }
    /**
     * 自定义终点标记
     */
    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.stop);
    }

}
