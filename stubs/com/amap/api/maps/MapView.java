// Stand-in for AMap map (com.amap.api.maps): a view with no map tiles; it shows the AMap's
// markers as clickable images at their places for the camera and draws its lines.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    private final AMap map;
    private final Paint paint = new Paint();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * This and the other lifecycle calls do nothing here, while AMap's MapView needs them to
     * create, pause and free its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    void refresh() {
        removeAllViews();
        for (final Marker marker : map.markers) {
            ImageView image = new ImageView(getContext());
            int icon = marker.getIcon().getResourceId();
            // The default marker (resource 0) shows as the platform star image, not AMap's own
            // pin.
            image.setImageResource(icon != 0 ? icon : android.R.drawable.star_on);
            image.setContentDescription(marker.getTitle());
            image.setTag(marker);
            image.setOnClickListener(v -> {
                if (map.onMarkerClickListener != null) map.onMarkerClickListener.onMarkerClick(marker);
            });
            addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    /** Screen position of a point for the current camera. */
    private float[] project(LatLng point) {
        double scale = Math.pow(2, map.getCameraPosition().zoom);
        double[] p = AMap.world(point);
        double[] c = AMap.world(map.getCameraPosition().target);
        return new float[]{(float) ((p[0] - c[0]) * scale + getWidth() / 2.0), (float) ((p[1] - c[1]) * scale + getHeight() / 2.0)};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Marker)) continue;
            float[] at = project(((Marker) child.getTag()).getPosition());
            child.setX(at[0] - child.getWidth() / 2f);
            child.setY(at[1] - child.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                float[] a = project(points.get(i - 1));
                float[] b = project(points.get(i));
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
            }
        }
    }
}
