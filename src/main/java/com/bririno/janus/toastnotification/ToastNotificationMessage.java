/*
 * Carries one banner message to ToastNotification. The text and type are always set, while the
 * three constructors fill different extras: priority for alarms, and name, status and menu
 * activity for action results. Fields a constructor leaves out stay null, so an ALARM message
 * needs the priority constructor.
 */
package com.bririno.janus.toastnotification;

import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ActionPerformedStatus;
import com.bririno.janus.model.MessagePriority;

public class ToastNotificationMessage {
    public final String message;
    public final ToastNotification.ToastNotificationType type;
    public String name;


    public MessagePriority priority;
    public ActionPerformedStatus status;
    public MenuActivity menuActivity;

    public ToastNotificationMessage(String message, ToastNotification.ToastNotificationType type) {
        this.message = message;
        this.type = type;
    }

    public ToastNotificationMessage(String message, ToastNotification.ToastNotificationType type, MessagePriority priority) {
        this.message = message;
        this.type = type;
        this.priority = priority;
    }

    public ToastNotificationMessage(String message, ToastNotification.ToastNotificationType type, String name, ActionPerformedStatus status, MenuActivity menuActivity) {
        this.message = message;
        this.type = type;
        this.name = name;
        this.status = status;
        this.menuActivity = menuActivity;
    }
}
