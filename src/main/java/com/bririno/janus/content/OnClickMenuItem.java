package com.bririno.janus.content;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.UserNotification;
import com.faac.jms.R;
import com.slidinglayer.SlidingLayer;

import java.util.List;

/**
 * Click handler for menu items.
 * <p/>
 * Based on the ClickFunction passed to chooseFunction, routes the call
 * to the corresponding action.
 */
public class OnClickMenuItem {

    public enum ClickFunction {
        ALARMS,
        NOTIFICATION,
        SETTINGS,
        ACCOUNT,
        NO_CLICK,
        LOGIN,
        LOGOUT
    }

    /**
     * Based on the ClickFunction passed, open the corresponding action
     */
    public void chooseFunction(ClickFunction clickFunction, Activity activity, List<UserNotification> notifications, View root) {
        // Only NOTIFICATION has an action. Every other function, including LOGIN and LOGOUT, shows
        // the 'function not available' dialog.
        switch (clickFunction) {
            case NOTIFICATION:
                openNotification(activity, notifications, root);
                break;
            default:
                setNoActionAvailableClick(root);
                break;
        }
    }

    private void openNotification(Activity activity, List<UserNotification> notifications, View root) {
        // The activity must be a FragmentSlideActivity, or the cast throws. The sliding menu is
        // toggled before the notification layer is opened.
        FragmentSlideActivity slideActivity = (FragmentSlideActivity) activity;
        slideActivity.getSlidingMenu().toggle();
        SlidingLayer slidingLayer = (SlidingLayer) activity.findViewById(R.id.sliding_down_notification);
        slidingLayer.openLayer(true);
    }

    /**
     * Shows a dialog telling that the function is not available
     */
    private static void setNoActionAvailableClick(View v) {
        // The message is looked up by key, and the dialog opens in the view's context.
        String mess = LocalizationManager.getLocalizedValue(v.getContext(), "generic.message.function_not_available");
        SharedPreferences sh = v.getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        ManageDialog.openDialog(mess, v.getContext());
    }


}
