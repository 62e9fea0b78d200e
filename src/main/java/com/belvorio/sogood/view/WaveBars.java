/*
 * Custom View that draws a bar graph. A row of short marks in emptyColor spans the full width, and
 * over its middle sits a group of taller bars in fillColor whose peak follows curPercent. Colors,
 * bar count, bar width and level come from the WaveBars styleable attributes, and the setters
 * update fields and paints. Each onDraw picks new random heights for all but the centre bar, so
 * every setCurPercent call produces a new frame.
 */
package com.belvorio.sogood.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.belvorio.sogood.R;

import java.util.Random;

public class WaveBars extends View {

    private final String tag = getClass().getName();
    private Paint emptyPaint;
    private Paint fillPaint;
    private int emptyColor;
    private int fillColor;
    /**
     * Index barNum/2 is the centre bar, which is always drawn at full height.
     */
    private int barNum = 7;
    /**
     * Used both as the paint stroke width and as half the distance between bar centres, in pixels.
     */
    private int barWidth = 20;
    /**
     * The centre bar's height is view height * curPercent * 2, so 0.5 makes it span the full view
     * height.
     */
    private float curPercent;

    public WaveBars(Context context) {
        this(context, null);
    }

    public WaveBars(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveBars(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.WaveBars, defStyleAttr, 0);
        // Only attributes that have a value are visited, so missing ones leave their fields at the
        // initial values: barNum 7, barWidth 20, colors 0 and curPercent 0.
        int num = typedArray.getIndexCount();
        for (int i = 0; i < num; i++) {
            int index = typedArray.getIndex(i);
            // indices within R.styleable.WaveBars
            switch (index) {
                case R.styleable.WaveBars_emptyColor:
                    emptyColor = typedArray.getColor(index, getResources()
                            .getColor(R.color.silver));
                    break;
                case R.styleable.WaveBars_fillColor:
                    fillColor = typedArray.getColor(index,
                            getResources().getColor(R.color.colorAccent));
                    break;
                case R.styleable.WaveBars_barNum:
                    barNum = typedArray.getInt(index, 7);
                    break;
                case R.styleable.WaveBars_barWidth:
                    barWidth = typedArray.getInt(index, 20);
                    break;
                case R.styleable.WaveBars_curPercent:
                    curPercent = typedArray.getFloat(index, 0);
                    break;
                default:
                    break;
            }
        }
        // TypedArray is a pooled resource and must not be touched after recycle, so all values are
        // read first.
        typedArray.recycle();
        emptyPaint = new Paint();
        emptyPaint.setAntiAlias(true);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(emptyColor);
        // drawLine uses the stroke width as line thickness, so barWidth sets how wide each bar is.
        emptyPaint.setStrokeWidth(barWidth);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(barWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measureWidth = 0;
        int measureHeight = 0;
        // Only an EXACTLY spec is honoured; with AT_MOST or UNSPECIFIED that dimension is measured
        // as 0, so the layout has to give fixed or match_parent sizes.
        if (widthMode == MeasureSpec.EXACTLY) {
            measureWidth = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measureHeight = heightSize;
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Marks are spaced 2 * barWidth apart; e.g. width 400 and barWidth 20 give 400 / 40 = 10
        // marks at x = 0, 40, ..., 360.
        int num = canvas.getWidth() / (barWidth * 2);
        float startY = canvas.getHeight() / 2;
        for (int i = 0; i < num; i++) {
            float x = i * 2 * barWidth;
            // Each background mark is 10 px tall, centred vertically.
            canvas.drawLine(x, startY - 5, x, startY + 5, emptyPaint);
        }
        Random random = new Random();
        float[] height = new float[barNum];
        // With barNum 7 the centre is index 3; for an even count such as 8 it is 4, the upper of
        // the two middle indices.
        int center = barNum/2;
        // E.g. view height 200 and curPercent 0.3 give 120 px for the centre bar; the other bars
        // get random heights in [0, 120).
        float maxHeight = getHeight() * curPercent * 2;
        for (int i = 0; i < height.length; i++) {
            int diff = center - i;
            height[i] = random.nextFloat()*maxHeight;
            // The centre bar is set to exactly maxHeight, so the peak always shows the current
            // level.
            if (i == center) {
                height[i] = maxHeight;
            }
        }

        // Puts the group on the mark grid, centred: e.g. num 10, barNum 7 and barWidth 20 give (5
        // - 3) * 40 = 80, so bars sit at x = 80 to 320 with the centre bar at 200.
        float startX = (num / 2 - barNum/2) * 2 * barWidth;
        for (int i = 0; i < height.length; i++) {

            float x = startX + i * 2 * barWidth;
            // Each bar extends height/2 above and below the vertical centre.
            canvas.drawLine(x, startY - (height[i]/2), x, startY + (height[i]/2), fillPaint);
        }
    }

    public int getEmptyColor() {
        return emptyColor;
    }

    public void setEmptyColor(int emptyColor) {
        this.emptyColor = emptyColor;
        // The paint is updated along with the field so the next draw uses the new color; no redraw
        // is requested here.
        emptyPaint.setColor(emptyColor);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
    }

    public int getBarNum() {
        return barNum;
    }

    public void setBarNum(int barNum) {
        // Does not invalidate; the new count appears on the next redraw.
        this.barNum = barNum;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        // Both paints follow the new thickness; onDraw reads barWidth directly for the spacing.
        emptyPaint.setStrokeWidth(barWidth);
        fillPaint.setStrokeWidth(barWidth);
    }

    public float getCurPercent() {
        return curPercent;
    }

    public void setCurPercent(float curPercent) {
        this.curPercent = curPercent;
        // Requests onDraw, which also rerolls the heights of the side bars.
        invalidate();
    }
}
