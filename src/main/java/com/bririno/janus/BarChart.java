/*
 * Draws a horizontal bar whose whole width is painted in the free colour. The left part is then
 * painted over in the occupied colour, in proportion to occupied divided by the total of free and
 * occupied. In the limit case, only a grey bar is drawn. The rectangles are computed in
 * onSizeChanged, so drawing depends on that having run first. Exceptions while drawing are logged
 * and swallowed.
 */
package com.bririno.janus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.faac.jms.R;

import timber.log.Timber;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF m_rect;
    private RectF m_rect_occupied;
    private final float free;
    private final float occupied;
    /**
     * When true, onDraw paints only the grey full bar and ignores the values.
     */
    private boolean limitCase = false;

    public BarChart(Context context, float free, float occupied) {
        super(context);
        this.free = free;
        this.occupied = occupied;
    }

    public BarChart(Context context, float free, float occupied, boolean limitcase) {
        super(context);
        this.free = free;
        this.occupied = occupied;
        this.limitCase = limitcase;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // If onDraw runs before onSizeChanged, the null rectangles cause an exception, which
            // the catch below logs.
            if(!limitCase) {
                drawNormalBar(canvas);
            } else {
                drawGrayBar(canvas);
            }
        } catch(Exception e) {
            Timber.d(e);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        m_rect = new RectF(0, 0, w, h);
        // The occupied rectangle starts at the left edge and has the same height as the full bar.
        m_rect_occupied = new RectF(0, 0, getOccupied(w), h);
        invalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void drawNormalBar(Canvas canvas) {
        // Draw the bar using the free color
        paint.setColor(getContext().getResources().getColor(R.color.green_counter));
        canvas.drawRect(m_rect, paint);

        canvas.save();
        canvas.restore();

        // Draw the occupied bar using the occupied color
        paint.setColor(getContext().getResources().getColor(R.color.blue_background));
        canvas.drawRect(m_rect_occupied, paint);
    }

    private void drawGrayBar(Canvas canvas) {
        paint.setColor(getContext().getResources().getColor(R.color.grey_login_over));
        canvas.drawRect(m_rect, paint);
        canvas.save();
        canvas.restore();
    }

    /**
     * Returns the width of the occupied part of the bar.
     */
    private float getOccupied(int width) {
        // This value is used only in the log line.
        float calculated = (free + occupied) * occupied;
        Timber.i("width: " + width + " calculated: " + calculated / width + " free: " + free + " total: " + (free + occupied));
        // For example, width 300, free 20 and occupied 10 give 300 * 10 / 30 = 100 pixels. If both
        // values are 0, float division yields NaN.
        return width * occupied / (free + occupied);
    }
}
