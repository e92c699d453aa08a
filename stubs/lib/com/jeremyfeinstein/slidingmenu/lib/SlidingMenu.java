/* Stand-in for the SlidingMenu library: a small working replacement written from the app's calls.
 * The content (added below the panels by SlidingFragmentActivity) fills the view; the menu (left)
 * and the secondary menu (right) are panels shown over it, four fifths of the width wide, and
 * hidden again by showContent or toggle. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private final FrameLayout menuPanel;
    private final FrameLayout secondaryPanel;
    private View menu;
    private View secondaryMenu;

    public SlidingMenu(Context context) {
        super(context);
        menuPanel = panel(context, Gravity.START);
        secondaryPanel = panel(context, Gravity.END);
        addView(menuPanel);
        addView(secondaryPanel);
    }

    private static FrameLayout panel(Context context, int gravity) {
        FrameLayout p = new FrameLayout(context);
        p.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        p.setClickable(true); // touches on an open menu do not reach the content below
        p.setVisibility(GONE);
        return p;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int panelWidth = MeasureSpec.getSize(widthMeasureSpec) * 4 / 5;
        menuPanel.getLayoutParams().width = panelWidth;
        secondaryPanel.getLayoutParams().width = panelWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static void put(FrameLayout panel, View view) {
        if (view.getParent() == panel) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        panel.removeAllViews();
        panel.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menu = view;
        put(menuPanel, view);
    }

    public View getMenu() {
        return menu;
    }

    public void setSecondaryMenu(View view) {
        secondaryMenu = view;
        put(secondaryPanel, view);
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    public void showMenu() {
        secondaryPanel.setVisibility(GONE);
        menuPanel.setVisibility(VISIBLE);
        menuPanel.bringToFront();
    }

    public void showSecondaryMenu() {
        menuPanel.setVisibility(GONE);
        secondaryPanel.setVisibility(VISIBLE);
        secondaryPanel.bringToFront();
    }

    public void showContent() {
        menuPanel.setVisibility(GONE);
        secondaryPanel.setVisibility(GONE);
    }

    /** True while either menu is open. */
    public boolean isMenuShowing() {
        return menuPanel.getVisibility() == VISIBLE || isSecondaryMenuShowing();
    }

    public boolean isSecondaryMenuShowing() {
        return secondaryPanel.getVisibility() == VISIBLE;
    }

    /** Closes an open menu, or opens the (left) menu when none is open. */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }
}
