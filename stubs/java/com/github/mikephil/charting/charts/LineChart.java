// Stand-in for MPAndroidChart 2.x's LineChart: a view that draws its LineData as lines over the x labels, with the data set's label and the description.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws on a plain View with no touch handling, so there is no dragging or pinch zooming, and it
 * has one y axis with only its lowest and highest values labelled and no grid; the library's chart
 * enables touch gestures by default and draws left and right y axes with several labels and grid
 * lines.
 */
public class LineChart extends View {

    private static final int LINE_COLOR = Color.rgb(0x65, 0xA0, 0xBE);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LineData data;
    private String description = "";
    private float phaseY = 1f;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(LINE_COLOR);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        fillPaint.setColor(LINE_COLOR);
        fillPaint.setAlpha(70);
        fillPaint.setStyle(Paint.Style.FILL);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** Grows the lines from the bottom over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing at all is drawn, whereas the library's chart draws its no-data text
        // instead.
        if (data == null) {
            return;
        }
        float textHeight = textPaint.getTextSize();
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        int xCount = data.getXVals() == null ? 0 : data.getXVals().size();
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
                xCount = Math.max(xCount, e.getXIndex() + 1);
            }
        }
        if (yMin > yMax) {
            return;
        }
        if (yMin == yMax) {
            yMin -= 1;
            yMax += 1;
        }
        String maxLabel = String.valueOf(yMax);
        String minLabel = String.valueOf(yMin);
        float left = getPaddingLeft() + Math.max(textPaint.measureText(maxLabel), textPaint.measureText(minLabel)) + textHeight / 2;
        float right = getWidth() - getPaddingRight() - textHeight;
        float top = getPaddingTop() + 2 * textHeight;
        float bottom = getHeight() - getPaddingBottom() - 2 * textHeight;
        if (right <= left || bottom <= top) {
            return;
        }

        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        canvas.drawText(maxLabel, getPaddingLeft(), top + textHeight / 2, textPaint);
        canvas.drawText(minLabel, getPaddingLeft(), bottom, textPaint);
        if (data.getXVals() != null) {
            for (int i = 0; i < data.getXVals().size(); i++) {
                String label = data.getXVals().get(i);
                float labelWidth = textPaint.measureText(label);
                float x = xPosition(i, xCount, left, right) - labelWidth / 2;
                x = Math.max(getPaddingLeft(), Math.min(x, getWidth() - getPaddingRight() - labelWidth));
                canvas.drawText(label, x, bottom + 1.5f * textHeight, textPaint);
            }
        }

        float legendX = left;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = new ArrayList<>(set.getYVals());
            Collections.sort(entries, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return a.getXIndex() - b.getXIndex();
                }
            });
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xPosition(e.getXIndex(), xCount, left, right);
                float y = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top) * phaseY;
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
                canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 2, fillPaint);
            }
            if (set.isDrawFilledEnabled() && !entries.isEmpty()) {
                Path fill = new Path(line);
                fill.lineTo(xPosition(entries.get(entries.size() - 1).getXIndex(), xCount, left, right), bottom);
                fill.lineTo(xPosition(entries.get(0).getXIndex(), xCount, left, right), bottom);
                fill.close();
                canvas.drawPath(fill, fillPaint);
            }
            canvas.drawPath(line, linePaint);

            if (set.getLabel() != null) {
                canvas.drawRect(legendX, textHeight / 2, legendX + textHeight, 1.5f * textHeight, fillPaint);
                canvas.drawText(set.getLabel(), legendX + 1.5f * textHeight, 1.4f * textHeight, textPaint);
                legendX += 3 * textHeight + textPaint.measureText(set.getLabel());
            }
        }

        if (description != null && !description.isEmpty()) {
            canvas.drawText(description, right - textPaint.measureText(description), getHeight() - getPaddingBottom() - textHeight / 4, textPaint);
        }
    }

    private static float xPosition(int index, int count, float left, float right) {
        if (count <= 1) {
            return (left + right) / 2;
        }
        return left + index * (right - left) / (count - 1);
    }
}
