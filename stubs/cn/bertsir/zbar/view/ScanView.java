// Stand-in for ZBar (cn.bertsir.zbar): the frame drawn over the camera preview; it keeps its
// settings and draws the frame corners.
package cn.bertsir.zbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScanView extends View {
    private final Paint paint = new Paint();
    private int type = 0;
    private int lineSpeed = 3000;
    private int lineColor = Color.GREEN;
    private boolean scanning = false;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(8);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void startScan() {
        scanning = true;
    }

    public void setCornerColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setLineSpeed(int speed) {
        this.lineSpeed = speed;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void onResume() {
        scanning = true;
    }

    public void onPause() {
        scanning = false;
    }

    /**
     * Only the four corners are drawn, unlike ZBar's view, which also moves a scan line across the
     * frame; here the type, line speed, line colour and scanning flag are kept but never read.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        float right = left + size, bottom = top + size, corner = size / 8f;
        canvas.drawLine(left, top, left + corner, top, paint);
        canvas.drawLine(left, top, left, top + corner, paint);
        canvas.drawLine(right, top, right - corner, top, paint);
        canvas.drawLine(right, top, right, top + corner, paint);
        canvas.drawLine(left, bottom, left + corner, bottom, paint);
        canvas.drawLine(left, bottom, left, bottom - corner, paint);
        canvas.drawLine(right, bottom, right - corner, bottom, paint);
        canvas.drawLine(right, bottom, right, bottom - corner, paint);
    }
}
