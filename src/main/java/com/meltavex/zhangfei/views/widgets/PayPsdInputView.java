/*
 * EditText that hides its own background and cursor and draws its text as uppercase characters,
 * centered in rounded boxes laid out in two rows of eight; the box where the next character goes
 * gets an outline. In dot mode it draws short underlines instead of boxes. onSizeChanged turns the
 * view size into box sizes, gaps and text baselines for onDraw. onTextChanged records the length,
 * text and insertion index and redraws. onSelectionChanged keeps a collapsed caret at the end, so
 * edits happen only at the tail. When the text reaches maxLength and no compare password is set,
 * the registered listener receives the trimmed text.
 */
package com.meltavex.zhangfei.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.meltavex.zhangfei.R;
import com.meltavex.zhangfei.utils.MyUtils;

public class PayPsdInputView extends AppCompatEditText {

    private static final int MODE_BOX = 0;
    private static final int MODE_DOT = 1;
    private Context context;
    /**
     * Longest text allowed. The constructor installs a LengthFilter with this value after reading
     * attributes, and the divider spacing and completion check also use it. The box layout uses
     * firstRowCount and secondRowCount instead.
     */
    private int maxLength = 16;
    private int textColor = Color.BLACK;
    private int lineColor = Color.GRAY;
    /**
     * Horizontal gap between boxes in pixels; onSizeChanged replaces the initial 20 with 10dp.
     */
    private int boxGap = 20;//间隔
    /**
     * Vertical gap between the two rows; onSizeChanged replaces it with 16dp.
     */
    private int textGap =20;
    private float boxWidth = 0;
    private float boxHeight = 0;
    private float secondRowBoxWidth = 0;
    private float secondRowBoxHeight = 0;
    /**
     * Characters at index 0 to 7 go in the first row and those from 8 onward in the second;
     * drawSelectedBox and drawPasswordText use the literal 8 for this split.
     */
    private int firstRowCount = 8;
    private int secondRowCount = 8;
    private int dotRadius = 10;
    private Paint linePaint;
    private Paint textPaint;
    private Paint dotPaint;
    private int lineWidth;
    private int inputLength = 0;
    private Paint boxPaint;
    private int cellWidth;
    private int gridColor;
    private int borderWidth = 2;
    private Paint gridPaint;
    private int borderColor = Color.GRAY;
    private int selectedBorderColor = Color.BLUE;
    private int viewHeight;
    private int viewWidth;
    private float dotOffset;
    private float dotCenterY;
    private RectF boxBounds = new RectF();
    private RectF selectedBoxBounds = new RectF();
    /**
     * Index of the outlined box: the start of the last change plus the number of characters
     * inserted.
     */
    private int changedIndex;
    private int displayMode = MODE_BOX;
    private int cornerRadius = 0;
    private int firstRowBaseline;
    private int secondRowBaseline;
    /**
     * When non-empty, onTextChanged does not call the completion listener.
     */
    private String comparePassword = null;
    private float dotCenterX;
    private String passwordText;

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //获取自定义的属性
        readAttributes(attrs);
        // Runs after readAttributes so the paints use the attribute colors, and the length filter
        // below likewise uses the attribute maxLength.
        initPaints();
        //去除EditText的自带背景，意思是对背景色透明化
        setBackgroundColor(Color.TRANSPARENT);
        //设置光标不可见
        setCursorVisible(false);
        //设置显示的最大长度了
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    private void readAttributes(AttributeSet attrs) {
        // Each attribute falls back to the field's current value when absent; the array is
        // recycled right after reading.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PayPsdInputView);
        maxLength = typedArray.getInt(R.styleable.PayPsdInputView_psd_maxLength, maxLength);
        textColor = typedArray.getColor(R.styleable.PayPsdInputView_psd_textColor, textColor);
        lineColor = typedArray.getColor(R.styleable.PayPsdInputView_psd_lineColor, lineColor);
        dotRadius = typedArray.getDimensionPixelOffset(R.styleable.PayPsdInputView_psd_dotRadius, dotRadius);
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.PayPsdInputView_psd_borderWidth, borderWidth);
        borderColor = typedArray.getColor(R.styleable.PayPsdInputView_psd_borderColor, borderColor);
        // 0 selects boxes and 1 selects underlines, matching MODE_BOX and MODE_DOT.
        displayMode = typedArray.getInt(R.styleable.PayPsdInputView_psd_displayMode, displayMode);
        cornerRadius = typedArray.getDimensionPixelOffset(R.styleable.PayPsdInputView_psd_cornerRadius, cornerRadius);
        selectedBorderColor = typedArray.getColor(R.styleable.PayPsdInputView_psd_selectedBorderColor, selectedBorderColor);
        typedArray.recycle();
    }

    private void initPaints() {
        dotPaint = createPaint(5, Paint.Style.FILL, textColor);
        linePaint = createPaint(2, Paint.Style.FILL, lineColor);
        boxPaint = createPaint(4, Paint.Style.FILL, context.getResources().getColor(R.color.color_f4f4f4));
        gridPaint = createPaint(borderWidth, Paint.Style.FILL, gridColor);
        // Text is drawn bold at 50 pixels and centered on the x passed to drawText, which is why
        // drawPasswordText passes box centers.
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(50);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private Paint createPaint(int strokeWidth, Paint.Style style, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        boxGap = MyUtils.INSTANCE.dip2px(context,10);
        textGap = MyUtils.INSTANCE.dip2px(context,16);
        // The expression is all int before it is stored as a float. Example: width 1000 with
        // boxGap 30 gives (1000 - 210) / 8 = 98, so the eight boxes span 8*98 + 7*30 = 994 px.
        boxWidth = (viewWidth-boxGap*(firstRowCount-1)) / firstRowCount;
        boxHeight = MyUtils.INSTANCE.dip2px(context,44);
        if (secondRowCount>0) {
            secondRowBoxWidth = (viewWidth - boxGap * (secondRowCount - 1)) / secondRowCount;
            secondRowBoxHeight = MyUtils.INSTANCE.dip2px(context,44);
        }
        // Dot-mode spacing divides the width by maxLength, so maxLength must be above 0. Example:
        // width 960 and maxLength 16 give dotOffset 30, so centers fall at 30, 90, 150, 60 apart.
        cellWidth = w / maxLength;
        dotOffset = w / maxLength / 2;
        dotCenterY = h / 2;
        lineWidth = w / (maxLength + 2);
        boxBounds.set(0, 0, viewWidth, viewHeight);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontTop = fontMetrics.top;
        float fontBottom = fontMetrics.bottom;
        // Top is negative and bottom positive, so subtracting their half-sum centers the glyphs in
        // the row. Example: boxHeight 132, top -53 and bottom 14 give 66 + 26.5 - 7 = 85.5, cut to
        // 85.
        firstRowBaseline = (int) (boxHeight/2 - fontTop / 2 - fontBottom / 2);
        // Same centering for the second row, whose boxes start at boxHeight + textGap.
        secondRowBaseline = (int) (boxHeight+textGap+secondRowBoxHeight/2 - fontTop / 2 - fontBottom / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An unknown displayMode draws no boxes or lines, but the text is still drawn.
        switch (displayMode) {
            case MODE_BOX:
                drawBoxes(canvas);  //画方框
                drawSelectedBox(canvas, changedIndex);
                break;
            case MODE_DOT:  //画线
                drawDividers(canvas);
                break;
        }
        // Text is drawn last so it sits above the box fills and the outline.
        drawPasswordText(canvas);
    }

    private void drawGrid(Canvas canvas) {
        //画出背景层
        canvas.drawRoundRect(boxBounds, cornerRadius, cornerRadius, boxPaint);
        for (int i = 0; i < maxLength - 1; i++) {
            canvas.drawLine((i + 1) * cellWidth, 0, (i + 1) * cellWidth, viewHeight, gridPaint);
        }
    }

    private void drawBoxes(Canvas canvas) {
        for (int i=0;i<firstRowCount;i++){
            float startX,stopX,start,stop;
            // Box i starts at i*(boxWidth+boxGap); with boxWidth 98 and gap 30, box 2 covers 256
            // to 354.
            startX = i*(boxWidth+boxGap);
            stopX = startX+boxWidth;
            start = 0;
            stop = boxHeight;
            RectF boxBounds = new RectF(startX,start,stopX,stop);
            canvas.drawRoundRect(boxBounds, 2, 2, boxPaint);
        }
        // The second row starts textGap below the bottom of the first row.
        if (secondRowCount >0){
            for (int i=0;i<secondRowCount;i++){
                float startX,stopX,start,stop;
                startX = i*(secondRowBoxWidth+boxGap);
                stopX = startX+secondRowBoxWidth;
                start = boxHeight+textGap;
                stop = start+secondRowBoxHeight;
                RectF boxBounds = new RectF(startX,start,stopX,stop);
                canvas.drawRoundRect(boxBounds, 2, 2, boxPaint);
            }
        }
    }

    private void drawSelectedBox(Canvas canvas, int changedIndex) {
        // No outline is drawn once changedIndex reaches maxLength, so a full field shows no
        // selected box.
        if (changedIndex <= maxLength - 1) {
            float startX, stopX, start, stop;
            // Index 10, for example, is shifted by 8 and outlines box 2 of the second row.
            if (changedIndex  < 8) {
                startX = changedIndex * (boxWidth + boxGap);
                stopX = startX + boxWidth;
                start = 0;
                stop = boxHeight;
            } else {
                startX = (changedIndex-8) * (secondRowBoxWidth + boxGap);
                stopX = startX + secondRowBoxWidth;
                start = boxHeight + textGap;
                stop = start + secondRowBoxHeight;
            }
            selectedBoxBounds.set(startX, start, stopX, stop);
            // A 3 px stroke in selectedBorderColor with cornerRadius corners, drawn over the
            // filled box.
            canvas.drawRoundRect(selectedBoxBounds, cornerRadius, cornerRadius, createPaint(3,Paint.Style.STROKE,selectedBorderColor));
        }
    }

    private void drawDividers(Canvas canvas) {
        for (int i = 0; i < maxLength; i++) {
            // Centers repeat every 2*dotOffset, one cell per allowed character; each underline is
            // lineWidth long and lies on the view's bottom edge.
            dotCenterX = dotOffset + i * 2 * dotOffset;
            canvas.drawLine(dotCenterX - lineWidth / 2, viewHeight, dotCenterX + lineWidth / 2, viewHeight, linePaint);
        }
    }

    private void drawPasswordText(Canvas canvas) {
        // Uppercased for display only; getPasswordString still returns the text as typed.
        char[] array = passwordText.toUpperCase().toCharArray();
        for (int i = 0; i < inputLength; i++) {
            if (i<8) {
                // x is the center of box i because textPaint centers text: for i = 2, boxWidth 98
                // and gap 30, 98*2.5 + 60 = 305, which is 256 + 49.
                float startX = boxWidth * (i+0.5f) + boxGap*(i) ;
                canvas.drawText(""+array[i], startX, firstRowBaseline, textPaint);
            }else {
                int ps = i-8;
                float startX = secondRowBoxWidth * (ps+0.5f) + boxGap*(ps) ;
                // Draws the single char at index i, the same result as the string form used for
                // the first row.
                canvas.drawText(array,i,1, startX, secondRowBaseline, textPaint);
            }
        }
    }

    private void drawDots(Canvas canvas) {
        for (int i = 0; i < inputLength; i++) {
            canvas.drawCircle(dotOffset + i * 2 * dotOffset, dotCenterY, dotRadius, dotPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Typing a fourth character at the end gives 3 + 1 = 4 and outlines the fifth box;
        // deleting back to three characters gives 3 + 0 = 3.
        changedIndex = start + lengthAfter;
        inputLength = text.toString().length();
        passwordText = text.toString();
        // Fires on every change that leaves the text at exactly maxLength while a listener is set
        // and the compare password is null or empty.
        if (inputLength == maxLength&&completeListener!=null) {
            if (TextUtils.isEmpty(comparePassword)) {
                completeListener.onComplete(getPasswordString());
            }
        }
        // Redraws so the boxes, outline and characters follow the new text.
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        //强制移动光标至文字末尾，无法选择文字
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    public String getPasswordString() {
        // Trimmed, so leading and trailing spaces are not in the string passed to the listener.
        return getText().toString().trim();
    }

    /**
     * 密码完成监听
     *
     */
    public interface OnPasswordCompleteListener {
        void onComplete(String password);
    }

    private PayPsdInputView.OnPasswordCompleteListener completeListener;
    /**
     * Sets both the compare password, which suppresses the completion callback when non-empty, and
     * the listener.
     */
    public void setComparePassword(String comparePassword, PayPsdInputView.OnPasswordCompleteListener completeListener) {
        this.comparePassword = comparePassword;
        this.completeListener = completeListener;
    }

    /**
     * Sets only the listener; a compare password set earlier stays in place.
     */
    public void setComparePassword(PayPsdInputView.OnPasswordCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setComparePassword(String comparePassword) {
        this.comparePassword = comparePassword;
    }

    public void clearPassword() {
        // Goes through onTextChanged, which sets inputLength and changedIndex to 0 and redraws.
        setText("");
    }

}
