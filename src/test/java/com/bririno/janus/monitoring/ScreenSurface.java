package com.bririno.janus.monitoring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Under Robolectric a SurfaceView has no surface to draw on. This shadow stands for the display:
 * the surface is created when the view is attached, a locked canvas draws into a bitmap the size
 * of the view, and every posted canvas is counted, so a test can read what was shown.
 */
@Implements(SurfaceView.class)
public class ScreenSurface extends ShadowSurfaceView {

    @RealObject
    private SurfaceView real;
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : holder.callbacks)
            callback.surfaceCreated(holder);
    }

    /** How many frames were posted to the view's surface. */
    public static int posted(SurfaceView view) {
        return ((ScreenSurface) Shadow.extract(view)).holder.posted;
    }

    /** What the view's surface shows (its last posted frame), or null. */
    public static Bitmap shown(SurfaceView view) {
        return ((ScreenSurface) Shadow.extract(view)).holder.shown;
    }

    private class Holder implements SurfaceHolder {
        final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        volatile Bitmap drawing, shown;
        volatile int posted;

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public Canvas lockCanvas() {
            drawing = Bitmap.createBitmap(Math.max(1, real.getWidth()), Math.max(1, real.getHeight()), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            shown = drawing;
            posted++;
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, real.getWidth(), real.getHeight());
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    }
}
