package com.bririno.janus.content;

import android.os.Bundle;
import android.view.View;

import com.bririno.janus.JanusSlidingFragmentActivity;
import com.faac.jms.R;

/**
 * An activity with two sliding menus: on the left the contextual actions of what is shown
 * ({@link #menuView}), on the right the app menu (performed actions, connection, SIP, settings,
 * login / logout).
 */
public class FragmentSlideActivity extends JanusSlidingFragmentActivity {

    /** The left, contextual menu. */
    public View menuView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuView = getLayoutInflater().inflate(R.layout.contextual_menu, null);
        setBehindContentView(menuView);
        getSlidingMenu().setSecondaryMenu(getLayoutInflater().inflate(R.layout.right_menu, null));
    }
}
