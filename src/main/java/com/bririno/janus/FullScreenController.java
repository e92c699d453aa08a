/*
 * Animates a video view between its place in the layout and the full screen, and back again.
 * goToFullscreen detaches the view from its parent, re-adds it to MenuActivity's main layout and
 * grows it over animationSteps frames. setOriginalPosition shrinks it back to the geometry
 * captured by the constructor and returns it to the saved parent. Both methods compute each frame
 * on the calling thread and post every geometry change to the UI thread through
 * setGeometryOnUiThread, which positions the view with RelativeLayout margins.
 */
package com.bririno.janus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.mjpeg.MjpegView;
import com.faac.jms.R;

public class FullScreenController {
    public static final String TAG = "fullscreen_controller";
    Context context;
    View v;
    ViewGroup parent;
    /**
     * Number of frames per transition; each size and position delta is the total distance divided
     * by this.
     */
    float animationSteps = 15;
    /**
     * Pause in milliseconds between frames, passed to Thread.sleep, so one transition blocks its
     * calling thread for roughly 15 × 15 = 225 ms.
     */
    int animationDelay = 15;
    /**
     * Set at the start of each transition, before its animation has run, so it reports the
     * requested state rather than the drawn one.
     */
    boolean isFullScreen = false;

    /**
     * Screen position and size measured in the constructor, used as the first frame of
     * goToFullscreen and the last frame of setOriginalPosition.
     */
    protected float x, y, h, w;

    public FullScreenController(View view, Context context){
        this.context = context;
        this.v = view;
        int location[] = new int[2];
        // getWidth and getHeight return 0 before the view has been laid out, so the controller
        // needs an already measured view.
        view.getLocationOnScreen(location);
        this.x = location[0];
        this.y = location[1];

        this.h = view.getHeight();
        this.w = view.getWidth();
    }
    public void goToFullscreen(){
        this.isFullScreen = true;
        Log.i(TAG, "go to fullscreen");
        // The video is paused before the UI runnable moves the view, and resumed at the end of
        // that runnable.
        final MjpegView video = (MjpegView)v.findViewById(R.id.video);

        video.pausePlayback();


        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // parent is assigned here and nowhere else; setOriginalPosition puts the view back into
        // it, so goToFullscreen must have run first.
        parent = (ViewGroup) v.getParent();
        parent.removeView(v);

        // Applies the constructor's measured position and size in the new layout as the
        // animation's first frame.
        setGeometryOnUiThread(x, y, w, h);

        v.bringToFront();
        // Consume all touches while the view is shown fullscreen
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        MenuActivity.getMainLayout().addView(v);

        video.resumePlayback();
            }
        });

        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float screenWidth = size.x;
        float screenHeight = size.y;

        float animationW = w;
        float animationH = h;
        float animationX = v.getX();
        float animationY = v.getY();

        // Per-frame deltas, e.g. w = 300 on a 1080-wide screen gives deltaW = 780 / 15 = 52, so
        // the width reaches 1080 after 15 frames while x and y shrink toward 0.
        float deltaW = (screenWidth-w)/animationSteps;
        float deltaH = (screenHeight-h)/animationSteps;
        float deltaX = animationX/animationSteps;
        float deltaY = animationY/animationSteps;

        // If the view is already at least as wide as the screen, no frame runs and only the final
        // snap applies.
        while(animationW < screenWidth){
            animationW+=deltaW;
            animationH+=deltaH;
            animationX-=deltaX;
            animationY-=deltaY;

            // Clamp so float drift never produces a negative margin.
            if(animationX < 0)
                animationX = 0;
            if(animationY < 0)
                animationY = 0;

            setGeometryOnUiThread(animationX, animationY, animationW, animationH);

            try { Thread.sleep(animationDelay); } catch (InterruptedException e) { }

        }
        // Snaps to the exact screen size, since the loop stops only once the width has reached or
        // passed it and the height can end elsewhere.
        setGeometryOnUiThread(0, 0, screenWidth, screenHeight);
        // Swaps the button icon to the close variant; unlike the geometry updates, this call is
        // not posted through runOnUiThread.
        ImageButton button = (ImageButton) ((Activity)context).findViewById(R.id.button_fullscreen);
        button.setImageResource(R.drawable.btn_video_close_fullscreen);

    }

    public void setOriginalPosition(){
        this.isFullScreen = false;
        Log.i(TAG, "fullscreen controller go to original size");

        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Starts from the current layout width and height, i.e. the full-screen size set by
        // goToFullscreen, at position 0,0.
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

        float animationW = layoutParams.width;
        float animationH = layoutParams.height;
        float animationX = 0;
        float animationY = 0;

        // Same deltas as goToFullscreen: with the numbers there, the width falls from 1080 to 300
        // in 15 steps of 52 while x and y grow back toward the stored position.
        float deltaW = (size.x - w) / animationSteps;
        float deltaH = (size.y - h) / animationSteps;
        float deltaX = this.getX() / animationSteps;
        float deltaY = this.getY() / animationSteps;

        while(animationW > this.getW()){
            animationW-=deltaW;
            animationH-=deltaH;
            animationX+=deltaX;
            animationY+=deltaY;

            if(animationX < 0)
                animationX = 0;
            if(animationY < 0)
                animationY = 0;

            setGeometryOnUiThread(animationX, animationY, animationW, animationH);

            try { Thread.sleep(animationDelay); } catch (InterruptedException e) { }

        }
        setGeometryOnUiThread(this.getX(), this.getY(), this.getW(), this.getH());

        // The view now sits in the main layout, so the video is looked up there.
        final MjpegView video = (MjpegView)MenuActivity.getMainLayout().findViewById(R.id.video);
        video.pausePlayback();
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
        MenuActivity.getMainLayout().removeView(v);
        parent.addView(v);
        ImageButton button = (ImageButton) v.findViewById(R.id.button_fullscreen);
        button.setImageResource(R.drawable.btn_video_fullscreen);
        // originalSize posts a further runnable that replaces the stored-size params with
        // MATCH_PARENT and zero margins; it runs after this runnable, so the view ends up filling
        // its parent.
        originalSize();

        video.resumePlayback();
            }
        });
    }

    protected void setGeometryOnUiThread(float x, float y, float w, float h){
        // Math.round(float) returns int, so this call resolves to the private int overload rather
        // than recursing.
        setGeometryOnUiThread(Math.round(x), Math.round(y), Math.round(w), Math.round(h));

    }

    private void setGeometryOnUiThread(final int x, final int y, final int w, final int h){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The cast requires v's current layout params to be RelativeLayout.LayoutParams;
                // the left and top margins serve as the x and y position.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
                layoutParams.setMargins(x, y, 0, 0);
                layoutParams.width = w;
                layoutParams.height = h;
                v.setLayoutParams(layoutParams);
                v.invalidate();
            }
        });
    }

    private void originalSize(){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                v.setLayoutParams(layoutParams);
                v.invalidate();
            }
        });
    }

    public void setX(int x){
        this.x = x;

    }
    public void setY(int y){
        this.y = y;
    }

    public void setH(int h){
        this.h = h;
    }
    public void setW(int w){
        this.w = w;
    }
    public void setV(View v){
        this.v = v;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }
}
