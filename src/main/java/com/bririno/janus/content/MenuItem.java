/*
 * Builds the view for one side-menu entry by inflating a layout chosen from its MenuItemType.
 * Alarm and notification entries get their own layouts with only a title; every other type gets
 * the general layout with a title and an icon. The view is built once in the constructor and
 * returned by getView.
 */
package com.bririno.janus.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.faac.jms.R;

public class MenuItem {

    private final Context context;
    private final MenuItemType type;
    private View view;

    public MenuItem(MenuItemType type, String menuTitle, int resid,
            Context context,
            OnClickMenuItem.ClickFunction clickFunction) {
        this.type = type;
        this.context = context;

        // The type must be assigned before create runs, because create switches on it.
        create(menuTitle, resid);
    }

    private void create(String menuTitle, int resid) {
        switch (type) {
            case ALARMS:
                setAlarmsItem(menuTitle);
                break;
                case NOTIFICATIONS:
                    setNotificationsItem(menuTitle);
                    break;
                default:
                        setMenuItem(menuTitle, resid);
        }
    }

    private void setAlarmsItem(String menuTitle) {
        // Inflated with a null parent, so the XML root's layout params are ignored until a caller
        // sets them.
        view = LayoutInflater.from(context).inflate(R.layout.alarm_menu_item_2,
                null);
        TextView tv = (TextView) view.findViewById(R.id.menu_text);
        tv.setText(menuTitle);
    }

    private void setNotificationsItem(String menuTitle) {
        view = LayoutInflater.from(context).inflate(
                R.layout.action_performed_menu_item, null);
        TextView tv = (TextView) view.findViewById(R.id.menu_text);
        tv.setText(menuTitle);
    }

    private void setMenuItem(final String menuTitle, int resid) {
        view = LayoutInflater.from(context).inflate(R.layout.general_menu_item, null);
        TextView tv = (TextView) view.findViewById(R.id.menu_text);
        tv.setText(menuTitle);
        ImageView img = (ImageView) view.findViewById(R.id.menu_icon);
        // resid has to be a valid drawable id, because getDrawable resolves it directly.
        img.setImageDrawable(context.getResources().getDrawable(resid));
    }

    public View getView() {
        return view;
    }
}
