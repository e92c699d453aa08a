/*
 * Collects the input for a take-in-care alarm action in one of two layouts: a free-text reason, or
 * a list of actions from which one is picked. Both constructors size the content to a fixed 400 by
 * 400 pixels on tablets, or to 90% of the screen width and 80% of its height otherwise. Both bind
 * close to dismiss and start with confirm disabled. Confirming reads the server URL, port and user
 * token from the "Preferences" shared preferences and builds "url:port". It hands that, the
 * message id and the alarm details dialog to ParkingAction.executeTakeInCare, then dismisses. In
 * the list layout, previousView holds the last selected row, so a new selection clears the old
 * one.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.model.Action;
import com.faac.jms.R;

import java.util.List;

/**
 * Dialog used to insert the reason about Take in Care alarm action
 *
 */
public class TakeInCareParamsDialog extends Dialog {
    /**
     * Owner used for localization, for shared preferences and as the context passed to
     * ParkingAction.
     */
    private final Activity activity;
    private final String messageId;
    /**
     * Not read by this dialog itself; it is passed through to executeTakeInCare.
     */
    private final AlarmDetailsDialog dialog;
    /**
     * Used directly as pixels for both width and height on tablets, with no dp conversion.
     */
    private static final int tabletDimensions = 400;
	private Action actionSelected = null;
    /**
     * Last row selected through the setActions listener; null until the first selection.
     */
    private View previousView = null;


    /**
     * Reason-text layout: confirm becomes usable only while the reason field holds text.
     */
    public TakeInCareParamsDialog(Activity newActivity, String messageId, AlarmDetailsDialog alDetailsDialog, String title) {

        super(newActivity, R.style.myDialog);
        this.activity = newActivity;
        this.dialog = alDetailsDialog;
        this.messageId = messageId;
        View inflate = LayoutInflater.from(activity).inflate(R.layout.take_in_care_reason_dialog, null);
        setContentView(inflate);
        int width = tabletDimensions;
        int height = tabletDimensions;
        if (!Utils.isTablet(activity)){
            Point point = Utils.getScreenDimensions(activity);
            // The integer math multiplies before dividing; on a 1080 by 1920 screen this gives
            // width 972 and height 1536.
            height = point.y * 8 / 10;
            width = point.x * 9 / 10;
        }
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        inflate.setLayoutParams(layoutParams);

        //TITLES LOCALIZATION
		TextView titleText = findViewById(R.id.title);
		titleText.setText(title);

		TextView msgHead = findViewById(R.id.header);
		String actionReason = activity.getResources().getResourceName(R.string.action_reason);
		msgHead.setText(LocalizationManager.getLocalizedValue(activity, actionReason));

		setBackButton();
		// Confirm starts disabled; the watcher installed by setEditText is what enables it.
		eneableExecuteButton(false);
		setExecuteButton();

		setEditText();

    }

    /**
     * Action-list layout: confirm sends the id of the selected action with an empty reason instead
     * of typed text.
     */
    public TakeInCareParamsDialog(final Activity newActivity, final String messageId,
                                  AlarmDetailsDialog dialog, String title, final List<Action> actions) {
        super(newActivity, R.style.myDialog);
        this.activity = newActivity;
        this.dialog=dialog;
        this.messageId=messageId;
		View inflate = LayoutInflater.from(activity).inflate(R.layout.take_in_care_list_dialog_new, null);
		setContentView(inflate);
        int width = tabletDimensions;
        int height = tabletDimensions;
        if (!Utils.isTablet(activity)){
            Point point = Utils.getScreenDimensions(activity);
            height = point.y * 8 / 10;
            width = point.x * 9 / 10;
        }

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        inflate.setLayoutParams(layoutParams);

		TextView titleText = findViewById(R.id.title);
		titleText.setText(title);

		setBackButton();
		// Rows are added before the confirm listener that scans them is bound; each
		// ActionSelectOption also receives this dialog.
		setActions(actions);
        eneableExecuteButton(false);
		setExecuteActionButton();
    }

    /**
     * setBackButton
     * back button, it closes the dialog without further actions
     */
    private void setBackButton(){
        TextView backText= findViewById(R.id.cancel);
        backText.setText(LocalizationManager.getLocalizedValue(activity, "generic.close"));
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TakeInCareParamsDialog.this.dismiss();
            }
        });
    }

    /**
     * eneableExecuteButton, enables and disables the confirm button
     * @param enable true to enable, false to disable
     */
    public void eneableExecuteButton(boolean enable) {
        // Rewrites the localized label on every call, so the text is set even before any click
        // listener is bound.
        TextView confirm = findViewById(R.id.ok);
        confirm.setText(LocalizationManager.getLocalizedValue(activity, "generic.ok"));
        if (enable)
            confirm.setEnabled(true);
        else
            confirm.setEnabled(false);
    }


    /**
     * setEditText
     * it sets the edit text to insert the take in care reason.
     * When the user inserts text, the confirm button is enabled in order to call executeTakeInCare.
     */
    private void setEditText() {
        EditText editText = findViewById(R.id.reason);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty content, spaces included, enables confirm; clearing the field
                // disables it again.
                if (s.length() > 0)
                    eneableExecuteButton(true);
                else
                    eneableExecuteButton(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * setExecuteButton
     * confirm button, it executes TAKE IN CARE ACTION (which consists in a parking alarm action)
     */
    private void setExecuteButton() {
        TextView confirm = findViewById(R.id.ok);
        confirm.setText(LocalizationManager.getLocalizedValue(activity, "generic.ok"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reason is read at tap time; confirm stays disabled while the field is empty,
                // so it is normally non-empty here.
                EditText editText = findViewById(R.id.reason);
                String reason = editText.getText().toString();
                SharedPreferences preferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                String janusServerUrl = preferences.getString("com.bririno.janus.serverUrl", "");
                String janusServerPort= preferences.getString("com.bririno.janus.serverPort", "");
                String wsUrl = janusServerUrl+":"+janusServerPort;
                String token = preferences.getString("com.bririno.janus.user", "");
                ParkingAction parkingAction =  new ParkingAction();
                // This overload carries the typed reason and no action id.
                parkingAction.executeTakeInCare(wsUrl, token, messageId, activity, dialog, reason);
                TakeInCareParamsDialog.this.dismiss();
            }
        });
    }


    /**
     * Adds one tappable row per action to the list container, each with a 15 pixel bottom margin.
     * A tap runs take-in-care for that action at once, with no confirm step, and dismisses.
     */
    public void insertAction(List<Action> actions) {

        LinearLayout ll = findViewById(R.id.take_in_care_action_list);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 15 );
        for (final Action action : actions) {
            final ActionTextView btn = new ActionTextView(getContext(), action);
            btn.setTextView();
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences preferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    String janusServerUrl = preferences.getString("com.bririno.janus.serverUrl", "");
                    String janusServerPort= preferences.getString("com.bririno.janus.serverPort", "");
                    String wsUrl = janusServerUrl+":"+janusServerPort;
                    String token = preferences.getString("com.bririno.janus.user", "");
                    ParkingAction parkingAction =  new ParkingAction();
                    // Concatenating with "" turns the action id into a string; the reason is left
                    // empty.
                    parkingAction.executeTakeInCare(wsUrl, token, messageId, activity, dialog, "", btn.action.id +"");
                    TakeInCareParamsDialog.this.dismiss();

                }
            });

            ll.addView(btn, params);
        }

    }

    /**
     * Adds one ActionSelectOption per action. An empty list adds nothing, so confirm then finds no
     * selection.
     */
    private void setActions(final List<Action> actions) {
        final ViewGroup list = findViewById(R.id.take_in_care_action_list);

        for (int i=0; i<actions.size(); i++) {
            Action action = actions.get(i);
            final ActionSelectOption selectedOption = new ActionSelectOption(getContext(), action, this);
            // Only the final row's first child gets the rounded background.
            if (i == actions.size()-1)
                selectedOption.getChildAt(0).setBackgroundResource(R.drawable.rounded_background);
            list.addView(selectedOption);
            ImageButton button = selectedOption.findViewById(R.id.button);
            // Shared by the row and its inner button, so a tap on either behaves the same.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedOption.click();
                    // After click() updates the row, a newly selected row clears the earlier
                    // selection, so this listener keeps at most one row selected. A row that ends
                    // up unselected stays in previousView.
                    if (selectedOption.isSelected && previousView != null && previousView != selectedOption
                            && previousView instanceof ActionSelectOption) {
                        ((ActionSelectOption)previousView).unselectItem();
                    }
                    if (selectedOption.isSelected)
                        previousView = selectedOption;
                }
            };
            selectedOption.setOnClickListener(listener);
            button.setOnClickListener(listener);

        }
    }

    private void setExecuteActionButton() {

        // Scans the list at tap time rather than at bind time, so it sees the current selection.
        View.OnClickListener executeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewGroup list = findViewById(R.id.take_in_care_action_list);
                int count = list.getChildCount();
                boolean ok = false;
                Action selectedAction = null;
                // The first selected option wins. If its option is not an Action, selectedAction
                // stays null and the error dialog is shown instead of trying later rows.
                for (int i=0; i<count; i++) {
                    if (ok) break;
                    View child = list.getChildAt(i);
                    if (child instanceof ActionSelectOption) {
                        ActionSelectOption optionRow = (ActionSelectOption) child;
                        if (optionRow.isSelected) {
                            ok = true;
                            if (optionRow.option instanceof Action) {
                                selectedAction = (Action) optionRow.option;
                            }

                        }
                    }
                }

                // Preferences are read when confirm is tapped, so the most recently saved server
                // is used.
                if (selectedAction != null) {
                    SharedPreferences preferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    String janusServerUrl = preferences.getString("com.bririno.janus.serverUrl", "");
                    String janusServerPort = preferences.getString("com.bririno.janus.serverPort", "");
                    String wsUrl = janusServerUrl + ":" + janusServerPort;
                    String token = preferences.getString("com.bririno.janus.user", "");
                    ParkingAction parkingAction = new ParkingAction();
                    parkingAction.executeTakeInCare(wsUrl, token, messageId, activity, dialog, "", selectedAction.id + "");
                    TakeInCareParamsDialog.this.dismiss();
                } else {
                    // With no selected Action, an error dialog opens over this one, which stays
                    // open for another try.
                    Data.loadProperties(activity);
                    String title = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_take_in_care));
                    String Message = LocalizationManager.getLocalizedValue(activity, "generic.message.error_connection");
                    ManageDialog.openDialog(title, Message, activity);
                }
            }

        };
        // Confirm also gets its localized label here.
        TextView confirm = findViewById(R.id.ok);
        confirm.setOnClickListener(executeListener);
        confirm.setText(LocalizationManager.getLocalizedValue(activity, "generic.ok"));

    }

}
