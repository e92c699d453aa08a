/* Stand-in for the ImageZoom library (ImageAttacher): a small working replacement written from the
 * app's calls. Attached to an ImageView, it fits the image in the view, zooms it with a pinch
 * (between MIN_ZOOM and MAX_ZOOM), pans it with a drag, and reports a tap on the image as
 * coordinates relative to the image (0..1 on each axis) and each new displayed rectangle. */
package com.imagezoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ImageAttacher {

    public static float MAX_ZOOM = 3f;
    public static float MIN_ZOOM = 1f;

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    private final ImageView imageView;
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private OnMatrixChangedListener matrixChangeListener;

    public ImageAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                if (!scaleDetector.isInProgress()) {
                    gestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (r - l != or - ol || b - t != ob - ot) {
                    update();
                }
            }
        });
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The pan has no limit here, so the image can be dragged off the view; the
                // library's attacher keeps the image's edges within the view as it pans.
                suppMatrix.postTranslate(-dx, -dy);
                update();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float[] v = new float[9];
                suppMatrix.getValues(v);
                float scale = v[Matrix.MSCALE_X];
                float factor = Math.max(MIN_ZOOM / scale, Math.min(MAX_ZOOM / scale, d.getScaleFactor()));
                suppMatrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                update();
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    /** The image's rectangle on screen: fitted to the view (centred), then zoomed and panned. */
    private RectF displayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        drawMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = new RectF(src);
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void update() {
        RectF rect = displayRect();
        if (rect == null) {
            return;
        }
        imageView.setImageMatrix(drawMatrix);
        if (matrixChangeListener != null) {
            matrixChangeListener.onMatrixChanged(rect);
        }
    }

    private void tap(float x, float y) {
        RectF rect = displayRect();
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        }
    }
}
