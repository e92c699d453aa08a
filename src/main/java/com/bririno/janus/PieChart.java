/*
 * Draws a two-slice pie, green then red, from the first two values of an array scaled to degrees
 * at construction, with the matching strings of percents as labels. The constructor converts the
 * data once through calculateData, and onDraw picks one of three layouts by comparing the two
 * sweeps. In each layout the green slice starts at angle 0 and the red slice follows it. All
 * geometry uses fixed pixel rectangles rather than the view's measured size, and one anti-aliased
 * Paint is reused and recoloured before every arc and label.
 */
package com.bririno.janus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.faac.jms.R;

import java.util.List;

import timber.log.Timber;

public class PieChart extends View {
    /**
     * Slice sweeps in degrees; this is the caller's data array itself, rescaled in place, so the
     * caller also sees the converted values.
     */
    private final float[] value_degree;
    /**
     * Bounding box of the full-size circle in raw pixels: 190 by 190, so its centre sits at (105,
     * 105).
     */
    private final RectF rectf = new RectF(10, 10, 200, 200);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start angle of the next arc. Each branch resets it to 0 before drawing its first
     * slice.
     */
    private int startAngle = 0;
    /**
     * Label strings; onDraw reads indexes 0 and 1, so the list needs at least two entries.
     */
    private List<String> percents;

    public PieChart(Context context, float[] data, List<String> percents) {
        super(context);
        this.percents = percents;
        value_degree = calculateData(data);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x1;
        float y1;
        float x2;
        float y2;

        // Text size is 24 raw pixels, not scaled by screen density.
        paint.setTextSize(24);

        // Green larger than red: the green arc uses rectf and the red arc a slightly shifted
        // rectf2, so the two slices sit a few pixels apart.
        if ((value_degree[0] > value_degree[1])) {
            startAngle = 0;
            paint.setColor(getContext().getResources().getColor(R.color.green_counter));
            canvas.drawArc(rectf, startAngle, value_degree[0], true, paint);

            paint.setColor(getContext().getResources().getColor(R.color.white));

            // Label point: the rectangle's centre moved a quarter of its shorter side along the
            // green bisector at value_degree[0]/2. For a 240° green slice the bisector is 120°, so
            // x1 = 95 + 47.5 × (−0.5) + 10 = 81.25 and y1 = 95 + 47.5 × 0.866 + 10 ≈ 146.1. Angles
            // run clockwise from 3 o'clock, so a positive sine moves the text down.
            x1 = (float) (rectf.width() / 2f +
                    Math.min(rectf.width(), rectf.height()) / 4f *
                    Math.cos(Math.toRadians(value_degree[0] / 2))) +
                    rectf.left;

            y1 = (float) (rectf.height() / 2f +
                    Math.min(rectf.width(), rectf.height()) / 4f *
                    Math.sin(Math.toRadians(value_degree[0] / 2))) +
                    rectf.top;

            RectF rectf2 = new RectF(15, 15, 205, 192);

            // A red slice of a quarter turn or more gets a taller box that starts higher up.
            if (value_degree[1] >= 90.0f) {
                rectf2 = new RectF(10, 4, 205, 198);
            }

            // The cast drops the fraction, so the red arc can start up to one degree before the
            // green one ends; being drawn second, it covers that sliver.
            startAngle = startAngle + (int) value_degree[0];
            paint.setColor(getContext().getResources().getColor(R.color.red));
            canvas.drawArc(rectf2, startAngle, value_degree[1], true, paint);


            paint.setColor(getContext().getResources().getColor(R.color.white));


            canvas.drawText(percents.get(0), x1, y1, paint);


            // Subtracting the same offset mirrors the green label through the centre. With just
            // two values summing to 360, the red bisector is 180° plus half the green sweep, so
            // this point lies on it.
            x2 = (float) (rectf2.width() / 2f -
                    Math.min(rectf2.width(), rectf2.height()) / 4f *
                            Math.cos(Math.toRadians(value_degree[0] / 2))) +
                    rectf2.left;

            y2 = (float) (rectf2.height() / 2f -
                    Math.min(rectf2.width(), rectf2.height()) / 4f *
                            Math.sin(Math.toRadians(value_degree[0] / 2))) +
                    rectf2.top;

            // Below 30° the label is moved right of the circle, to x = 190 + 20 = 210, and drawn
            // in grey.
            if (value_degree[1] < 30f) {
                x2 = rectf2.width() + 20;
                paint.setColor(getContext().getResources().getColor(R.color.grey_login));
            }
            canvas.drawText(percents.get(1), x2, y2, paint);

        }

        // With only two values both sweeps are 180°: green takes the lower half (0° to 180°
        // clockwise) and red the upper half.
        if (value_degree[0] == value_degree[1]) {
            startAngle = 0;
            paint.setColor(getContext().getResources().getColor(R.color.green_counter));

            // Centre alignment stays set on the shared paint, so every later draw in any branch
            // centres its labels on the computed points.
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawArc(rectf, startAngle, value_degree[0], true, paint);

            x1 = (float) (rectf.width() / 2f +
                    Math.min(rectf.width(), rectf.height()) / 4f *
                            Math.cos(Math.toRadians(value_degree[0] / 2))) +
                    rectf.left;

            y1 = (float) (rectf.height() / 2f +
                    Math.min(rectf.width(), rectf.height()) / 4f *
                            Math.sin(Math.toRadians(value_degree[0] / 2))) +
                    rectf.top;

            Timber.i("top: " + rectf.top + " bottom: " + rectf.bottom + " left: " + rectf.left + " right " + rectf.right);
            Timber.i("Lx: " + rectf.width() + " Ly: " + rectf.height());

            Timber.i("centerx: " + rectf.centerX() + " centery: " + rectf.centerY());

            Timber.i("---- y1: " + y1 + " x1: " + x1);

            paint.setColor(getContext().getResources().getColor(R.color.white));


            startAngle = startAngle + (int) value_degree[0];

            paint.setColor(getContext().getResources().getColor(R.color.red));

            RectF rectf2 = new RectF(10, 7, 200, 197);
            canvas.drawArc(rectf2, startAngle, value_degree[1], true, paint);

            x2 = (float) (rectf2.width() / 2f -
                    Math.min(rectf2.width(), rectf2.height()) / 4f *
                            Math.cos(Math.toRadians(value_degree[0] / 2))) +
                    rectf2.left;

            y2 = (float) (rectf2.height() / 2f -
                    Math.min(rectf2.width(), rectf2.height()) / 4f *
                            Math.sin(Math.toRadians(value_degree[0] / 2))) +
                    rectf2.top;

            paint.setColor(getContext().getResources().getColor(R.color.white));

            Timber.i("centerx 2: " + rectf2.centerX() + " centery 2: " + rectf2.centerY());

            canvas.drawText(percents.get(0), x1, y1, paint);
            canvas.drawText(percents.get(1), x2, y2, paint);
        }


        // Red larger: here green uses a smaller inset box, rect2, while red takes the full rectf.
        if ((value_degree[0] < value_degree[1])) {
            startAngle = 0;
            paint.setColor(getContext().getResources().getColor(R.color.green_counter));

            RectF rect2 = new RectF(17, 19, 195, 200);

            if (value_degree[1] >= 90.0f) {
                rect2 = new RectF(24, 19, 195, 193);
            }

            canvas.drawArc(rect2, startAngle, value_degree[0], true, paint);

            x1 = (float) (rect2.width() / 2f +
                    Math.min(rect2.width(), rect2.height()) / 4f *
                            Math.cos(Math.toRadians(value_degree[0] / 2))) +
                    rect2.left;

            y1 = (float) (rect2.height() / 2f +
                    Math.min(rect2.width(), rect2.height()) / 4f *
                            Math.sin(Math.toRadians(value_degree[0] / 2))) +
                    rect2.top;

            paint.setColor(getContext().getResources().getColor(R.color.white));


            startAngle = startAngle + (int) value_degree[0];

            paint.setColor(getContext().getResources().getColor(R.color.red));
            canvas.drawArc(rectf, startAngle, value_degree[1], true, paint);


            x2 = (float) (rectf.width() / 2f -
                    Math.min(rectf.width(), rectf.height()) / 4f *
                            Math.cos(Math.toRadians(value_degree[0] / 2))) +
                    rectf.left;

            y2 = (float) (rectf.height() / 2f -
                    Math.min(rectf.width(), rectf.height()) / 4f *
                            Math.sin(Math.toRadians(value_degree[0] / 2))) +
                    rectf.top;


            paint.setColor(getContext().getResources().getColor(R.color.white));

            canvas.drawText(percents.get(0), x1, y1, paint);
            canvas.drawText(percents.get(1), x2, y2, paint);


        }

    }


    /**
     * Sums the values, then rewrites each one in place as its share of 360°. For {30, 90} the sum
     * is 120 and the result is {90, 270}. A zero sum makes every entry NaN or infinite, and an
     * empty array comes back unchanged.
     */
    private float[] calculateData(float[] array) {
        float sum = 0;
        for (float v : array) {
            sum += v;
        }

        for (int i = 0; i < array.length; i++) {
            array[i] = (array[i] / sum) * 360;
        }

        return array;
    }

    /**
     * Halves the square root of a·b²/2; for a = 2 and b = 3 that is √9 / 2 = 1.5.
     */
    private float calculateSliceArea(float a, float b) {

        float F = (float) (a * Math.pow(b, 2) / 2);
        double c = Math.sqrt(F);
        float r = (float) (c / 2);

        return r;
    }

}
