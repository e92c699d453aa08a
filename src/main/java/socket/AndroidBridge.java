/*
 * Relays messages between a page running in a WebView and the rest of the app. The page calls
 * onInvoke with a URL-encoded, '&'-separated string; messages whose first field is action=event
 * become an event tag, event name and decoded data payload, which are broadcast inside this app's
 * package in a Bundle. The page calls onData with prefixed hook ids, which are stored on the
 * visible fragment or in static fields and then passed back to the page through invokeHook.
 */
package socket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import com.bririno.janus.Utils;
import com.bririno.janus.actions.ActionPerformedCode;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.UserNotification;
import com.bririno.janus.monitoring.Monitoring;
import com.bririno.janus.monitoring.nodedetails.ParkingNodeDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Parceling writes no data, so a bridge rebuilt from a Parcel has no context until setContext is
 * called.
 */
public class AndroidBridge implements Parcelable {

  /**
   * Must be an Activity for onData and a MenuActivity for its hook routing; the Parcel constructor
   * leaves it null.
   */
  private Context context;

  public AndroidBridge(Context context) {
    Timber.i("Android bridge");
    this.context = context;
  }

  private AndroidBridge(Parcel in) {
  }

  @JavascriptInterface
  public void onInvoke(String message) {
    try {
      // sendMessage is evaluated here only for the log text; the send decision is evaluated again
      // below.
      Timber.i("Message: " + URLDecoder.decode(message, "UTF-8") + " sendMessage: "
          + sendMessage(message));
      Timber.i("content: %s", URLDecoder.decode(message, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      Timber.e(e, "Error: ");
    }

    // Messages whose first '&' field is not action=event are only logged, never broadcast.
    if (sendMessage(message)) {

      final Message msg = new Message();
      Bundle bundle = new Bundle();
      List<String> eventAttributes = getEvent(message);
      bundle.putString("message", eventAttributes.get(0));
      // The event name is stored under a key equal to the tag (e.g. "event_connection" maps to
      // "connected"), which is how the receiver looks it up.
      bundle.putString(eventAttributes.get(0), eventAttributes.get(1));

      bundle.putString("message_details", getMessageDetails(message));
      msg.setData(bundle);
      Intent intent = new Intent("com.bririno.janus.SOCKET_ACTION");
      // Limiting the intent to this app's package keeps the broadcast from reaching other apps.
      intent.setPackage(context.getPackageName());
      intent.putExtra("Bundle", bundle);

      context.sendBroadcast(intent);
    }
  }

  /*
   * Restituisce i due valori posti tra 'event=routingKey1' e
   * 'data=content_1'
   *
   * Nel caso i messaggi contengano keywords specifiche, restituisce una
   * stringa diversa nella sezione 'event'
   */

  private List<String> getEvent(String message) {
    List<String> event = new ArrayList<>();
    String eventTag;

    eventTag = "";

    // Everything after the last "sender=" starts with the sender name, so its prefix selects the
    // tag; for "action=event&sender=journal&event=new_item&data=..." that segment is
    // "journal&event=new_item&data=...".
    String[] params = message.split("sender=");

    String[] params2 = message.split("&");
    // Assumes at least three '&' fields, the third being event=...; fewer throws
    // ArrayIndexOutOfBoundsException, which onInvoke does not catch.
    String body = params2[2];
    String eventName = body.split("event=")[1];

    // Each matching check overwrites eventTag, so later checks take precedence over earlier ones.
    if (params[params.length - 1].startsWith("realtime_status_socket")) {
      eventTag = "status_event_" + eventName;
    }

    if (params[params.length - 1].startsWith("ms_event")) {
      eventTag = "ms_event";
    }

    if (params[params.length - 1].startsWith("hook")) {
      eventTag = "hook_done";
    }

    if (params[params.length - 1].startsWith("journal") && eventName.equals("new_item")) {
      eventTag = "new_journal";
    }

    if (params[params.length - 1].startsWith("device") || params[params.length - 1].startsWith(
        "virtualParking")) {
      eventTag = "device";
    }

    // This chain runs after the sender checks and overrides them: sender realtime_status_socket
    // with event "connected" first gets status_event_connected, then ends as event_connection.
    if (params[params.length - 1].startsWith("alarmCounter") && eventName.equals(
        "alarm_counter_update")) {
      eventTag = "alarm_counter";
    } else 
    if (eventName.equalsIgnoreCase("connecting") || 
      eventName.equals("connected") || 
      eventName.equalsIgnoreCase("disconnected")
      || eventName.equals("subscribed")) {
      eventTag = "event_connection";
    } else if (eventName.contains("message")) {
      eventTag = "message_type";
    } else if (eventName.equals("unread_count")
        || eventName.equals("new_notification")) {
      eventTag = "notification";
    } else if (eventName.contains("counter")) {
      eventTag = "counter";
    } else if (eventName.contains("managers_resynced")) {
      eventTag = "show_toast_notification";
    } else if ((message.contains("performed_action") && message.contains(
        "status_update"))) {
      eventTag = "performed_action";
    } 
    // If no check matches, the tag stays empty and the event name is still returned at index 1.
    event.add(eventTag);
    event.add(eventName);
    return event;
  }

  /*
   * La procedura di notifica viene eseguita solo se il primo
   * parametro del messaggio è 'action=event'
   */

  private boolean sendMessage(String message) {
    // Only the first '&' field is compared, ignoring case.
    String[] messageEvent = message.split("&");
    return (messageEvent[0]
        .equalsIgnoreCase("action=event"));
  }

  private String getMessageDetails(String message) {
    // Returns the URL-decoded text after the first "&data="; with no such marker the result is
    // empty.
    String[] data = message.split("&data=");

    if (data != null && data.length > 1) {
      try {
        return (URLDecoder.decode(data[1], "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        Timber.e(e, "Error decoding datas message");
      }
    }
    return "";
  }

  @JavascriptInterface
  public void onData(String value) {
    ((Activity) context).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Timber.i("value = %s", value);

        String val = value;

        if (context instanceof MenuActivity) {
          Fragment currentFragment = Utils.getCurrentFragment(((MenuActivity) context));

          if (currentFragment instanceof ParkingNodeDetails) {
            // setMessageId and setAlarmId receive the full prefixed value, while the journal
            // branches pass the stripped id (e.g. "journal_subscribed_hook_42" gives "42").
            if (value.startsWith("hook_message_id_")) {
              ((ParkingNodeDetails) currentFragment).setMessageId(value);
              val = val.replace("hook_message_id_", "");
            } else {
              if (value.startsWith("hook_alarms_id_")) {
                ((ParkingNodeDetails) currentFragment).setAlarmId(value);
                val = val.replace("hook_alarms_id_", "");
              } else {
                if (value.startsWith("journal_subscribed_hook_")) {
                  val = val.replace("journal_subscribed_hook_", "");

                  ((ParkingNodeDetails) currentFragment).setJournalId(val);
                } else {
                  if (value.startsWith("hook_journals_id_")) {
                    val = val.replace("hook_journals_id_", "");
                    ((ParkingNodeDetails) currentFragment).setJournalId(val);
                  } else {
                    if (value.startsWith("status_subscribe_hook_")) {
                      val = val.replace("status_subscribe_hook_", "");
                    }
                  }
                }
              }
            }
          }
          if (currentFragment instanceof Monitoring) {
            if (value.startsWith("hook_monitoring_message_id_")) {
              val = val.replace("hook_monitoring_message_id_", "");
            }
            // Runs for any value while Monitoring is shown, so an unprefixed value is stored
            // unchanged.
            Monitoring.setMessage_hook_id(val);

          }
          if (value.startsWith("old_notifications_")) {
            // Strips from the original value, replacing whatever earlier branches put in val.
            val = value.replace("old_notifications_", "");
            UserNotification.notificationsHookId = val;
          }
          if (value.startsWith("old_performed_actions_")) {
            val = value.replace("old_performed_actions_", "");
            ActionPerformedCode.performedActionsHookId = val;
          }
        }
        try {

          // If the context is not a MenuActivity this cast throws; the catch below logs it.
          if (((MenuActivity) context).getWebView() != null) {
            Timber.i("invoke hook: javascript:invokeHook('" + val + "')");
            ((MenuActivity) context).getWebView()
                .loadUrl("javascript:invokeHook('" + val + "')");
          }
        } catch (Exception e) {
          Timber.e(e, "error invoking hook");
        }
      }
    });
  }

  /**
   * Supplies the context after the bridge has been rebuilt from a Parcel.
   */
  public void setContext(Context context) {
    this.context = context;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }

  /**
   * Required by Parcelable; each created bridge has a null context.
   */
  public static final Creator<AndroidBridge> CREATOR = new Creator<AndroidBridge>() {
    @Override
    public AndroidBridge createFromParcel(Parcel in) {
      return new AndroidBridge(in);
    }

    @Override
    public AndroidBridge[] newArray(int size) {
      return new AndroidBridge[size];
    }
  };
}
