/*
 * Receives the bridges broadcasts and dispatches each by the event tag under "message" to a
 * SocketMessagesManager. Depending on the tag, the decoded payload under "message_details" is
 * parsed as JSONObject, mapped with Gson or passed as a string. Any exception during handling is
 * caught and logged, so a bad message stops only its own handling.
 */
package socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ActionPerformed;
import com.bririno.janus.model.Counter;
import com.bririno.janus.monitoring.ParkingUtils;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONObject;

import timber.log.Timber;

public class SocketBroadcastReceiver extends BroadcastReceiver {
  private static final String TAG = "Socket_broadcast_receiver";
  /**
   * Created only by the MenuActivity constructor; the no-argument constructor leaves it null.
   */
  private SocketMessagesManager manager;

  public SocketBroadcastReceiver() {
  }

  public SocketBroadcastReceiver(final MenuActivity context) {
    manager = new SocketMessagesManager(context);
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    try {
      JSONObject eventJSON;
      Bundle bundle = intent.getBundleExtra("Bundle");
      // Tag written by the bridge; requireNonNull below throws for a Bundle without it, and the
      // outer catch logs that.
      String eventType = bundle.getString("message");
      Gson gson = new Gson();
      Timber.i("Menu activity gets message: %s", eventType);
      Timber.i("message: %s", bundle);

      // Only sets the static flag; no branch below matches this tag.
      if (Objects.requireNonNull(eventType).equals("show_toast_notification")) {
        MenuActivity.sendToastNotification = true;
      }

      if (eventType.equalsIgnoreCase("event_connection")) {
        // The bridge stores the event name (such as "connected") under the tag key.
        String connection = bundle.getString("event_connection");
        manager.changeButtonConnection(connection);
      } else if (eventType.equalsIgnoreCase("message_type")) {
        String messageType = bundle.getString("message_type");
        String messageDetails = bundle.getString("message_details");
        Timber.i("message type: %s", messageType);
        Timber.d("details: %s", messageDetails);

        if (Objects.requireNonNull(messageType).equalsIgnoreCase("message_deleted")) {
          // A parse failure here is logged without reaching the outer catch; for the other message
          // types it goes to the outer catch.
          try {
            eventJSON = new JSONObject(messageDetails);
            manager.manageMessage(eventJSON, true);
          } catch (final Exception e) {
            Timber.e(e);
          }
        } else {
          eventJSON = new JSONObject(messageDetails);
          if (messageType.equalsIgnoreCase("new_not_real_time_message")) {
            manager.manageNotRealTimeMessage(eventJSON);
          } else if (messageType.equalsIgnoreCase("new_message")
              || messageType.equalsIgnoreCase("message_updated")) {
            manager.manageMessage(eventJSON, false);
          }
        }
      } else if (eventType.equalsIgnoreCase("notification")) {
        String eventDetails = bundle.getString("notification");
        String destination = bundle.getString("message_details");
        manager.manageNotifications(eventDetails, destination);
      } else if (eventType.equalsIgnoreCase("counter")) {
        String messageDetails = bundle.getString("message_details");
        // Gson maps the JSON payload fields onto a Counter object.
        Counter counter = gson.fromJson(messageDetails, Counter.class);
        manager.manageCounter(counter);
        Timber.i("counter message details: %s", messageDetails);
      } else if (eventType.equalsIgnoreCase("performed_action")) {
        String messageDetails = bundle.getString("message_details");
        ActionPerformed actionPerformed = gson.fromJson(messageDetails, ActionPerformed.class);
        Timber.i("action performed code: %s", messageDetails);
        manager.setActionPerformedCode(actionPerformed);
      } else if (eventType.equalsIgnoreCase("hook_done")) {
        String messageDetails = bundle.getString("message_details");
        eventJSON = new JSONObject(messageDetails);
        // The same hook result is handed to ParkingUtils and then to four manager updates, in
        // order.
        ParkingUtils.loadMessages(eventJSON);
        manager.loadMessages(eventJSON);
        manager.updateNotificationList(eventJSON);
        manager.updateActionPerformedList(eventJSON);
      } else if (eventType.equalsIgnoreCase("new_journal")) {
        String messageDetails = bundle.getString("message_details");
        eventJSON = new JSONObject(messageDetails);
        Timber.d("details: %s", eventJSON.toString());
        manager.loadJournal(eventJSON);
      } else if (eventType.startsWith("status_event_")) {
        String messageDetails = bundle.getString("message_details");
        eventJSON = new JSONObject(messageDetails);
        Timber.d("status: %s", eventJSON.toString());

        // Passes the full tag, e.g. "status_event_update", so the manager can read the event name
        // after the prefix.
        manager.setStatus(eventJSON, eventType);
      } else if (eventType.equals("alarm_counter")) {
        String event = bundle.getString(eventType);
        Timber.i("event alarm counter");
        // Repeats the bridge's own condition for the alarm_counter tag.
        if (Objects.requireNonNull(event).equals("alarm_counter_update")) {
          String messageDetails = bundle.getString("message_details");
          eventJSON = new JSONObject(messageDetails);
          manager.updateAlarmCounters(eventJSON);
        }
      } else if (eventType.equals("ms_event")) {
        String messageDetails = bundle.getString("message_details");
        eventJSON = new JSONObject(messageDetails);
        Timber.d("status: %s", eventJSON.toString());

        manager.setMsEventType(eventJSON, eventType);
      } else if (eventType.equals("device")) {
        String messageDetails = bundle.getString("message_details");
        eventJSON = new JSONObject(messageDetails);
        manager.updateNode(eventJSON);
      }
    } catch (Exception e) {
      Timber.e(e, "Error managing websocket messages");
    }
  }
}
