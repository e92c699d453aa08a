/*
 * Plays a camera's MJPEG stream on a SurfaceView. setSource stops any running PlaybackThread and
 * starts a new one. That thread opens an HTTP connection, cuts JPEG frames out of the bytes with
 * readFrame, decodes them and draws each through draw, placed by destination according to
 * displayMode. The flags set from the caller's side (paused, surfaceReady, displayMode, showFps)
 * are volatile so the playback thread sees changes. The thread tells the listener when the first
 * frame arrives and calls fail when the stream ends or breaks while still wanted; stopPlayback and
 * onDetachedFromWindow end it by disconnecting.
 */
package com.bririno.janus.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Plays a camera's MJPEG stream (multipart/x-mixed-replace of JPEG frames) from a URL: a thread
 * reads the frames and draws each one on the surface. The listener hears about loading, errors
 * and recovery, from the reading thread.
 */
public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Values for setDisplayMode. SIZE_STANDARD draws the frame at its own size, centred;
     * SIZE_BEST_FIT scales it to fit while keeping the aspect ratio; SIZE_FULLSCREEN stretches it
     * over the whole view. destination treats any other value like SIZE_STANDARD.
     */
    public static final int SIZE_STANDARD = 1;
    public static final int SIZE_BEST_FIT = 4;
    public static final int SIZE_FULLSCREEN = 8;

    /**
     * In milliseconds, used for both connecting and each read, so a stream that stalls for 10 s
     * ends in an IOException and then fail.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Upper bound on one frame (8 MiB); readFrame throws once a frame grows past it, ending
     * playback instead of buffering a stream that never sends an end marker.
     */
    private static final int MAX_FRAME_SIZE = 8 * 1024 * 1024;

    public interface Listener {
        void showMessage(String message);

        void hideMessage();

        void showLoading(boolean show);

        boolean isLoadingShowing();

        void showBackground(boolean show);
    }

    /**
     * Null when built through two of the constructors; every use below checks for null first.
     */
    private final Listener listener;
    private final Paint fpsPaint = new Paint();
    private final Paint overlayPaint = new Paint();

    /**
     * The last URL given to setSource, kept so resumePlayback can reopen it.
     */
    private String source;
    /**
     * Each PlaybackThread has its own running flag, so a replaced thread stops on its own even
     * after this field points at a newer one.
     */
    private PlaybackThread thread;
    /**
     * Follows the SurfaceHolder callbacks; while it is false, draw skips frames because there is
     * no canvas to lock.
     */
    private volatile boolean surfaceReady = false;
    private volatile boolean paused = false;
    private volatile int displayMode = SIZE_BEST_FIT;
    private volatile boolean showFps = false;

    public MjpegView(Context context) {
        this(context, (Listener) null);
    }

    public MjpegView(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        init();
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listener = null;
        init();
    }

    /**
     * Registers this view for its own surface callbacks, which drive surfaceReady.
     */
    private void init() {
        getHolder().addCallback(this);
        setFocusable(true);
        fpsPaint.setColor(Color.WHITE);
        fpsPaint.setTextSize(24);
        fpsPaint.setAntiAlias(true);
        overlayPaint.setColor(Color.BLACK);
    }

    /**
     * Starts playing the stream at url, replacing any stream played before.
     */
    public void setSource(String url) {
        // The previous thread is told to finish before the new one starts; it stops at its next
        // loop check or when its closed connection makes the read fail.
        stopPlayback();
        source = url;
        paused = false;
        thread = new PlaybackThread(url);
        thread.start();
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void showFps(boolean show) {
        showFps = show;
    }

    public void setOverlayBackgroundColor(int color) {
        overlayPaint.setColor(color);
    }

    /**
     * Frames keep being read but are not drawn.
     */
    public void pausePlayback() {
        paused = true;
    }

    /**
     * Draws again; a stopped stream is opened again.
     */
    public void resumePlayback() {
        paused = false;
        // A thread that is still alive is kept; one that has ended, through a stream failure or
        // stopPlayback, is replaced by a new connection to the saved source.
        if ((thread == null || !thread.isAlive()) && source != null) {
            thread = new PlaybackThread(source);
            thread.start();
        }
    }

    public void stopPlayback() {
        // The field is cleared before finish so that a later resumePlayback starts a new thread
        // instead of finding the old one.
        PlaybackThread running = thread;
        thread = null;
        if (running != null) {
            running.finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the thread and its connection when the view leaves the window, so neither outlives
        // the view.
        stopPlayback();
        super.onDetachedFromWindow();
    }

    private Rect destination(int bitmapWidth, int bitmapHeight) {
        int width = getWidth();
        int height = getHeight();
        // In fullscreen mode, or for a frame without a size, the frame fills the whole view and is
        // stretched if the aspect ratios differ.
        if (displayMode == SIZE_FULLSCREEN || bitmapWidth <= 0 || bitmapHeight <= 0) {
            return new Rect(0, 0, width, height);
        }
        int w = bitmapWidth;
        int h = bitmapHeight;
        if (displayMode == SIZE_BEST_FIT) {
            // Example: a 640x480 frame in a 1080x1920 view gives scale min(1.6875, 4.0) = 1.6875,
            // so it is drawn 1080x810 starting 555 px from the top.
            float scale = Math.min((float) width / bitmapWidth, (float) height / bitmapHeight);
            w = (int) (bitmapWidth * scale);
            h = (int) (bitmapHeight * scale);
        }
        // Centres the frame; in SIZE_STANDARD a frame larger than the view gives a negative left
        // or top and is cropped evenly on both sides.
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    private void draw(Bitmap frame, String fps) {
        // Frames that arrive while paused or without a surface are still decoded, but are then
        // dropped here.
        if (!surfaceReady || paused) return;
        SurfaceHolder holder = getHolder();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            // lockCanvas gives null when the surface is not available, for example when it was
            // destroyed after the check above.
            if (canvas == null) return;
            // Clears the bands left around a scaled or centred frame.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(frame, null, destination(frame.getWidth(), frame.getHeight()), null);
            if (showFps && fps != null) {
                Rect bounds = new Rect();
                fpsPaint.getTextBounds(fps, 0, fps.length(), bounds);
                // The backing box is the text bounds plus 10 px of padding on each side, in
                // overlayPaint's colour.
                canvas.drawRect(0, 0, bounds.width() + 20, bounds.height() + 20, overlayPaint);
                canvas.drawText(fps, 10, bounds.height() + 10, fpsPaint);
            }
        } finally {
            // Posting in finally unlocks the surface even when drawing throws.
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private class PlaybackThread extends Thread {
        private final String url;
        /**
         * Cleared by finish; it is checked on every frame and after an error, to tell a requested
         * stop from a failure.
         */
        private volatile boolean running = true;
        /**
         * Volatile so that finish, running on another thread, can disconnect the connection this
         * thread may be blocked reading.
         */
        private volatile HttpURLConnection connection;

        PlaybackThread(String url) {
            super("mjpeg-playback");
            this.url = url;
        }

        void finish() {
            running = false;
            // Disconnecting closes the stream a read may be waiting on; the read then fails, and
            // the error is ignored because running is already false.
            interrupt();
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            // The loading indicator stays until the first frame decodes.
            if (listener != null) listener.showLoading(true);
            boolean firstFrame = true;
            int frames = 0;
            long since = System.currentTimeMillis();
            String fps = null;
            InputStream in = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(CONNECT_TIMEOUT);
                in = new BufferedInputStream(connection.getInputStream());
                while (running) {
                    byte[] jpeg = readFrame(in);
                    // At the end of the stream the loop stops; if no stop was asked for, this is
                    // reported as a failure below.
                    if (jpeg == null) break;
                    Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                    // Bytes that do not decode as an image are skipped and are not counted as a
                    // frame.
                    if (frame == null) continue;
                    if (firstFrame) {
                        firstFrame = false;
                        if (listener != null) {
                            listener.showLoading(false);
                            listener.showBackground(false);
                            listener.hideMessage();
                        }
                    }
                    frames++;
                    long now = System.currentTimeMillis();
                    // The rate is counted over at least one second and is shown only after the
                    // first full second. For example, 25 frames in 1000 ms shows "25 fps". The
                    // count also includes frames that draw drops while paused.
                    if (now - since >= 1000) {
                        fps = frames + " fps";
                        frames = 0;
                        since = now;
                    }
                    draw(frame, fps);
                }
                // The stream ended while it was still wanted.
                if (running) {
                    fail();
                }
            } catch (IOException e) {
                // Errors after finish are the expected result of the disconnect, so they are not
                // reported.
                if (running) {
                    Timber.e(e, "error reading the video stream");
                    fail();
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Swaps the loading indicator for the background and shows the localized no-video message;
         * it runs on the playback thread.
         */
        private void fail() {
            if (listener == null) return;
            if (listener.isLoadingShowing()) {
                listener.showLoading(false);
            }
            listener.showBackground(true);
            Context context = getContext();
            listener.showMessage(LocalizationManager.getLocalizedValue(context,
                    context.getResources().getResourceName(R.string.video_no_videos_available)));
        }
    }

    /**
     * Reads the next JPEG of the multipart stream: the bytes from a start marker (FF D8) to the
     * following end marker (FF D9). Part headers and boundaries in between are skipped. Returns
     * null at the end of the stream.
     */
    static byte[] readFrame(InputStream in) throws IOException {
        // Scans byte by byte for FF D8, throwing away the part headers and boundary text that come
        // before it.
        int previous = -1;
        int current;
        while ((current = in.read()) != -1) {
            if (previous == 0xFF && current == 0xD8) break;
            previous = current;
        }
        // The stream ended before any start marker.
        if (current == -1) return null;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The scan consumed the start marker, so it is written back to make the bytes a complete
        // JPEG.
        frame.write(0xFF);
        frame.write(0xD8);
        previous = -1;
        while ((current = in.read()) != -1) {
            frame.write(current);
            // The frame ends at the first FF D9 after the start, and that marker is kept in the
            // result. Example: FF D8 01 FF D9 returns those five bytes.
            if (previous == 0xFF && current == 0xD9) {
                return frame.toByteArray();
            }
            // Checked after each byte, so a frame longer than MAX_FRAME_SIZE that has no end
            // marker throws.
            if (frame.size() > MAX_FRAME_SIZE) {
                throw new IOException("frame too large");
            }
            previous = current;
        }
        // The stream ended inside a frame, and the partial bytes are dropped.
        return null;
    }
}
