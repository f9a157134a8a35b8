// Stand-in for AMap navigation (com.amap.api.navi): there is no navigation engine or GPS here.
// A ride route is the straight way between the two points (length by Location.distanceBetween);
// a started navigation then moves along it once a second at the emulator speed, telling the
// listeners where it is, how far is left, and when it arrives, with a spoken text at the start
// and at the end. All calls come on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    private static final int EMULATOR = 2;
    private static final int ROUTE_ID = 12;
    private static AMapNavi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private int speed = 60;
    private AMapNaviPath naviPath;
    private Runnable step;

    private AMapNavi() {
    }

    /** The first call also reports onInitNaviSuccess to the listeners added by then. */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            final AMapNavi navi = new AMapNavi();
            instance = navi;
            navi.handler.post(() -> {
                for (AMapNaviListener listener : navi.listeners) listener.onInitNaviSuccess();
            });
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** km/h; a speed of 0 or less leaves the speed as it was. */
    public void setEmulatorNaviSpeed(int speed) {
        if (speed > 0) this.speed = speed;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    public boolean calculateRideRoute(final NaviLatLng from, final NaviLatLng to) {
        handler.post(() -> {
            if (from == null || to == null) {
                for (AMapNaviListener listener : listeners) listener.onCalculateRouteFailure(3);
                return;
            }
            float[] length = new float[1];
            Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), length);
            naviPath = new AMapNaviPath(Arrays.asList(from, to), Math.round(length[0]));
            for (AMapNaviListener listener : listeners) listener.onCalculateRouteSuccess(new int[]{ROUTE_ID});
        });
        return true;
    }

    /** Type 1 (GPS) also moves along the path, as there is no GPS here; type 2 (emulator) ends with onEndEmulatorNavi. */
    public boolean startNavi(final int type) {
        final AMapNaviPath path = naviPath;
        if (path == null) return false;
        stopNavi();
        for (AMapNaviListener listener : listeners) {
            listener.onStartNavi(type);
            listener.onGetNavigationText("开始导航，全程" + path.getAllLength() + "米");
        }
        final NaviLatLng from = path.getCoordList().get(0);
        final NaviLatLng to = path.getCoordList().get(path.getCoordList().size() - 1);
        final double[] travelled = {0};
        step = new Runnable() {
            @Override
            public void run() {
                travelled[0] += speed / 3.6;
                double part = path.getAllLength() == 0 ? 1 : Math.min(1, travelled[0] / path.getAllLength());
                NaviLatLng at = new NaviLatLng(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * part,
                        from.getLongitude() + (to.getLongitude() - from.getLongitude()) * part);
                int left = (int) Math.round(path.getAllLength() * (1 - part));
                for (AMapNaviListener listener : listeners) {
                    listener.onLocationChange(new AMapNaviLocation(at));
                    listener.onNaviInfoUpdate(new NaviInfo(left));
                }
                if (part < 1) {
                    handler.postDelayed(this, 1000);
                    return;
                }
                step = null;
                for (AMapNaviListener listener : listeners) {
                    listener.onGetNavigationText("到达目的地，本次导航结束");
                    listener.onArriveDestination();
                    if (type == EMULATOR) listener.onEndEmulatorNavi();
                }
            }
        };
        handler.postDelayed(step, 1000);
        return true;
    }

    public void stopNavi() {
        if (step != null) handler.removeCallbacks(step);
        step = null;
    }

    /** Stops, forgets the listeners, and lets the next getInstance start afresh. */
    public void destroy() {
        stopNavi();
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) instance = null;
        }
    }
}
