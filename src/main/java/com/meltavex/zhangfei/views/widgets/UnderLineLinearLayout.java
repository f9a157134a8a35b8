/*
 * LinearLayout that draws a thin gray line along its bottom edge, starting 15dp in from the left
 * and running to the right edge.
 */
package com.meltavex.zhangfei.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.meltavex.zhangfei.R;

public class UnderLineLinearLayout extends LinearLayout {
    private Paint linePaint;
    private float lineStartMargin;

    public UnderLineLinearLayout(Context context) {
        super(context);
        initPaint();
    }

    public UnderLineLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public UnderLineLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void initPaint() {
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.color_d8d8d8));
        linePaint.setStrokeWidth(0.5f);
        linePaint.setStyle(Paint.Style.STROKE);
        // 15dp converted to pixels for the current screen density.
        lineStartMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,getResources().getDisplayMetrics());
        // LinearLayout skips onDraw by default; turning that off lets the underline draw.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 0.5 px stroke is centered on y = height - 0.5, so it stays inside the view's bottom
        // edge.
        canvas.drawLine(lineStartMargin,getHeight()-0.5f,getWidth(),getHeight()-0.5f,linePaint);
    }
}
