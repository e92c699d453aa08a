/*
 * Draws a two-slice pie sized to the view: a green slice from angle 0, then a blue slice pushed
 * slightly outward, or a single grey disc when the limit flag is set. The data is converted to
 * degrees in place at construction. onSizeChanged then builds the square box m_rect that both
 * drawing paths share. The normal path fits the label text size to a quarter of the box width,
 * using the longer of the first two label strings, and skips the second label on thin slices.
 */
package com.bririno.janus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.faac.jms.R;

import java.util.List;

import timber.log.Timber;

public class PieChart2 extends View {

    private static final String TAG = "pie_chart";
    /**
     * Slices at or below this percentage of the circle, 18°, get no label.
     */
    private static final float PERCENT = 5.0f;
    private static final float START_ANGLE = 0.0f;
    private static final int DEGREE_360 = 360;
    /**
     * Extra vertical offset for the second label, in raw pixels.
     */
    private static final int MARGIN = 10;
    private static final boolean DEBUG = false;
    private final float[] value_degree;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> percents;
    /**
     * Square drawing box set in onSizeChanged; drawNormalPie falls back to the full view bounds
     * while it is still null.
     */
    private RectF m_rect;
    /**
     * True selects the grey disc in place of the two slices.
     */
    private boolean limitCase = false;
    int temp = 0;

    public PieChart2(Context context, float[] data, List<String> percents) {
        super(context);
        this.percents = percents;
        value_degree = calculateData(data);
    }

    public PieChart2(Context context, float[] data, List<String> percents, boolean limitReached) {
        super(context);
        this.percents = percents;
        value_degree = calculateData(data);
        this.limitCase = limitReached;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!limitCase){
            drawNormalPie(canvas);
        } else {
            drawGrayPie(canvas);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The box takes the shorter side less 20 dp and is centred both ways. For a 400 × 300 view
        // at density 2, l = 300 − 40 = 260, x = 70 and y = 20, giving (70, 20, 330, 280).
        int l;
        if (w < h) {
            l = w;
        } else {
            l = h;
        }
        l = (int) (l - Utils.convertDpToPixels(getContext(), 20));
        int x = (w - l) / 2;
        int y = (h - l) / 2;
        m_rect = new RectF(x, y, x + l, y + l);

        invalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void drawNormalPie(Canvas canvas) {
        float greenStartAngle = START_ANGLE;
        float greenSweepAngle = value_degree[0];

        float redStartingAngle = greenSweepAngle + START_ANGLE;
        float redSweep = value_degree[1];

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getContext().getResources().getColor(R.color.green_counter));
        if (m_rect == null) {
            m_rect = new RectF(0, 0, getWidth(), getHeight());
        }

        canvas.drawArc(m_rect, greenStartAngle, greenSweepAngle, true, paint);


        paint.setColor(getContext().getResources().getColor(R.color.blue_background));
        // Outward shift of 10 dp in pixels, for example 20 px at density 2.
        int layoutPadding = (int) fnGetRealPxFromDp(10);
        float x = layoutPadding;
        float y = layoutPadding;

        // Saving and restoring confines the translation to the second arc; the first arc and the
        // labels use the unshifted canvas.
        canvas.save();
        {
            // shift the second slice outwards along its bisector
            final double degAngle1 = ((redStartingAngle + (redSweep / 2)) + 360) % 360;
            double rad = Math.toRadians(degAngle1);
            final float ysin = (float) Math.sin(rad);
            final float xcos = (float) Math.cos(rad);

            canvas.translate(x * xcos, y * ysin);
            canvas.drawArc(m_rect, redStartingAngle, redSweep, true, paint);
        }
        canvas.restore();


        // The first label sits a quarter of the shorter side from the centre, along the green
        // bisector.
        float x1 = (float) (m_rect.width() / 2f +
                Math.min(m_rect.width(), m_rect.height()) / 4f *
                        Math.cos(Math.toRadians(value_degree[0] / 2))) +
                m_rect.left;

        float y1 = (float) (m_rect.height() / 2f +
                Math.min(m_rect.width(), m_rect.height()) / 4f *
                        Math.sin(Math.toRadians(value_degree[0] / 2))) +
                m_rect.top;

        paint.setColor(getContext().getResources().getColor(R.color.white));

        // The second label mirrors the first through the centre, then moves right by the pixel
        // shift and down by MARGIN.
        float x2 = (float) (m_rect.width() / 2f + x -
                Math.min(m_rect.width(), m_rect.height()) / 4f *
                        Math.cos(Math.toRadians(value_degree[0] / 2))) +
                m_rect.left;

        float y2 = (float) (m_rect.height() / 2f + MARGIN -
                Math.min(m_rect.width(), m_rect.height()) / 4f *
                        Math.sin(Math.toRadians(value_degree[0] / 2))) +
                m_rect.top;


        // Sizing by the longer string gives both labels one size; equal lengths pick the second
        // string.
        String lengthLongerPercentage = (percents.get(0).length() > percents.get(1).length()) ? percents.get(0) : percents.get(1);
        paint.setTextSize(determineMaxTextSize(lengthLongerPercentage, m_rect.width() / 4));

        canvas.drawText(percents.get(0), x1, y1, paint);

        Timber.i("degree: " + value_degree[1] + " 5 percent degree: " + (DEGREE_360 * PERCENT / 100));

        // Threshold is 360 × 5 / 100 = 18°.
        if (value_degree[1] > DEGREE_360 * PERCENT / 100) {
            canvas.drawText(percents.get(1), x2, y2, paint);
        }

    }

    /**
     * Fills the whole box in grey; this path has no null fallback, so m_rect must already be set
     * by onSizeChanged.
     */
    private void drawGrayPie(Canvas canvas) {
        float greenStartAngle = 0;
        float greenSweepAngle = 360;
        paint.setTextSize(24);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getContext().getResources().getColor(R.color.grey_login_over));

        canvas.drawArc(m_rect, greenStartAngle, greenSweepAngle, true, paint);
    }

    /**
     * Multiplies dp by the display density; at density 1 the input is returned as is, which gives
     * the same value.
     */
    private float fnGetRealPxFromDp(float fDp) {
        Resources oResources = getContext().getResources();
        DisplayMetrics oDisplayMetrices = oResources.getDisplayMetrics();
        float fDensity = oDisplayMetrices.density;
        return (fDensity != 1.0f) ? fDp * fDensity : fDp;
    }

    /**
     * Same in-place conversion to share × 360; afterwards the caller's array holds degrees.
     */
    private float[] calculateData(float[] data) {
        float sum = 0;
        for (float value : data) {
            sum += value;
        }

        for (int i = 0; i < data.length; i++) {
            data[i] = (data[i] / sum) * 360;
        }

        return data;
    }

    /**
     * Raises the size one step at a time from 1 and returns the first size at which the text
     * measures at least maxWidth, so it can slightly exceed it. It measures with a fresh default
     * Paint, not the drawing paint. A maxWidth of zero or less yields 1.
     */
    private int determineMaxTextSize(String str, float maxWidth) {
        int size = 0;
        Paint paint = new Paint();

        do {
            paint.setTextSize(++size);
        } while (paint.measureText(str) < maxWidth);

        return size;
    }
}
