// Stand-in for AMap search (com.amap.api.services): there is no route server here; a walking
// route is the straight way between the two points, its length measured on the earth
// (Location.distanceBetween) and its time at 1.2 m/s. The answer is posted to the main thread
// with error code 1000 (success), or 1901 (invalid parameters) when a point is missing.
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;

public class RouteSearch {
    private static final float WALK_SPEED = 1.2f;
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom();
        final LatLonPoint to = query.getFromAndTo().getTo();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (from == null || to == null) {
                listener.onWalkRouteSearched(null, 1901);
                return;
            }
            float[] distance = new float[1];
            Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), distance);
            WalkStep step = new WalkStep(Arrays.asList(from, to), distance[0]);
            WalkPath path = new WalkPath(Collections.singletonList(step), distance[0], (long) (distance[0] / WALK_SPEED));
            listener.onWalkRouteSearched(new WalkRouteResult(Collections.singletonList(path), from, to), 1000);
        });
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
    }
}
