/* Stand-in for the SlidingMenu library's SlidingFragmentActivity: a small working replacement
 * written from the app's calls. The activity's content is placed inside a SlidingMenu, whose
 * menus are shown over it; findViewById reaches the content and both menus. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlidingMenu();
    }

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            content = new FrameLayout(this);
            slidingMenu.addView(content, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu();
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    /** Sets the view behind the content, that is the (left) menu. */
    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }
}
