/*
 * Shows one parking message in a dialog and lets the operator act on it. It does this by swapping
 * the dialog's content view between three screens: message details, a parameter form for a chosen
 * action, and a counter change form. The Message constructor builds the details screen through
 * setMainContent, which fills the header, message text, priority colour, info rows and action
 * picker, and for alarms sends a take-in-care request. showActionParameters, showChangeCounter and
 * setTakeInCaredetail are public entry points that replace or refresh that content, and the
 * secondary screens' close buttons call setMainContent to rebuild the details view. The action
 * list is held in a static field, so all instances share it, while server address and token are
 * re-read from the "Preferences" shared preferences on each request.
 */
package com.bririno.janus.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.AlarmsDialogListAdapter;
import com.bririno.janus.adapters.CounterListAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.ActionParameter;
import com.bririno.janus.model.ActionParameterType;
import com.bririno.janus.model.AlarmType;
import com.bririno.janus.model.Counter;
import com.bririno.janus.model.CounterType;
import com.bririno.janus.model.Message;
import com.bririno.janus.model.MessagePriority;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.TakeInCareDetail;
import com.bririno.janus.model.TakeInCareOperationType;
import com.bririno.janus.monitoring.CustomTextView;
import com.bririno.janus.monitoring.MonitoringSuper;
import com.bririno.janus.monitoring.OccupancyUtils;
import com.bririno.janus.monitoring.ParkingUtils;
import com.bririno.janus.monitoring.nodedetails.ParkingNodeDetails;
import com.faac.jms.R;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Class displaying detailed alarm related information
 * <p/>
 * Additionally provided message and list of actions of type:
 * {@link Action}
 */
public class AlarmDetailsDialog extends Dialog {


    /**
     * Forms on the current action screen, in display order. setExecuteButton walks this list to
     * build the request, and showActionParameters clears it before rebuilding, so entries never
     * carry over between actions.
     */
    private List<DialogForm> formElements = new ArrayList<>();
    /**
     * Reason text captured by setExecuteButton from the form whose param is not an
     * ActionParameter; sent with every action execution.
     */
    private String reason = "";
    private String virtualParkingId;
    private String deviceId;
    /**
     * Height divisor for action form rows. A reason box gets height/5 + height/10, a plain field
     * height/5 and a list picker height/10; for an 800 px dialog that is 240, 160 and 80 px.
     */
    private static final int divider = 5;
    MenuActivity activity;
    /**
     * Bold label followed by plain text, rendered through Html.fromHtml in setDetails.
     */
    private final static String HTML_TEXT = "<p><b>%s</b>%s</p>";

    /**
     * Dialog displays alarm details and given actions
     *
     * @param activity        current activity
     * @param actions         to execute
     * @param virtualParkingId connected parking
     * @param deviceId        connected device
     * @param message         message displayed in details window
     */
    public AlarmDetailsDialog(MenuActivity activity, List<Action> actions, String virtualParkingId, String deviceId, Message message) {
        // The Message must be non-null here, because setMainContent reads it right away for the
        // date, text, priority and alarm flag.
        super(activity, R.style.myDialog);
        this.virtualParkingId = virtualParkingId;
        this.deviceId = deviceId;
        this.message = message;
        this.activity = activity;
        // Written to the static field, so the list passed by the most recently built dialog
        // replaces the one every other instance sees.
        AlarmDetailsDialog.actions = actions;
        setMainContent();
    }

    /**
     * Inflates and sizes the details screen, then wires the close button, the fields, the action
     * picker, take-in-care and the node-details link. It runs again each time a secondary screen's
     * close button returns here, which re-inflates the view and refills everything from the stored
     * message and the static action list.
     */
    private void setMainContent() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.alarm_details_dialog, null);

        setContentView(content);
        // The layout params are only non-null after setContentView has attached the view, which is
        // why sizing comes after that call.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();

        Point p = Utils.getScreenDimensions(activity);

        if (Utils.isTablet(activity)) {
            // Tablet: 2/3 of screen height, e.g. 1200 gives 800.
            // Integer math multiplies before dividing.
            params.height = p.y * 2 / 3;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            //to avoid resize problem
            content.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(activity, 400), p.y));
        } else {
            // Phone: 80% of the height and 13/14 of the width, so a 1080×1920 screen gives
            // 1002×1536 px (14040/14 truncates to 1002).
            params.height = p.y * 8 / 10;
            params.width = p.x * 13 / 14;
        }

        content.setLayoutParams(params);
        // Only the close button or a back press can end the dialog, since an outside tap is
        // ignored.
        setCanceledOnTouchOutside(false);

        TextView okButton = (TextView) findViewById(R.id.dialog_close);

        okButton.setText(LocalizationManager.getLocalizedValue(activity, R.string.generic_close));

        //everybody can close the window
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Fill order matters for the shared button: setActions runs before the take-in-care calls,
        // and those calls then decide the shared_action button's state and text.
        setDetails();
        setMessage();
        setActions(actions);
        setInfo();
        if (message.isAlarm()) {
            // The button starts disabled while the take-in-care request is sent; setTakenInCare
            // re-enables it only when nobody has taken the alarm yet.
            enableTakeInCare(false);
            takeInCare();
        } else {
            // For non-alarm messages the take-in-care button is hidden and the taken-in-care text
            // view is shown in its place.
            showTakeInCare(false);
        }

        ParkingTreeNode node = getNode();
        // A match on a sub-device is lifted to its parent, so the link opens the device or parking
        // level rather than the sub-device.
        if (node != null && node.getSubDevice() != null) {
            node = node.getFather();
        }

        final ParkingTreeNode fnode = node;

        final Fragment currentFragment = Utils.getCurrentFragment(activity);
        //We don't display Node details if we're presently showing node details of the same node
        if (fnode == null || (currentFragment instanceof ParkingNodeDetails && fnode.equals(((ParkingNodeDetails) currentFragment).getNode()))) {
            View nodeDetailsContainer = findViewById(R.id.node_details);

            nodeDetailsContainer.setVisibility(View.GONE);
        } else {
            //open node details
            findViewById(R.id.node_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The node is looked up again at click time rather than reusing fnode, so the
                    // result reflects activity.getAllNodes() at that moment.
                    ParkingTreeNode node = getNode();
                    if (node.getSubDevice() != null) {
                        node = node.getFather();
                    }

                    OnClickTile.TileFunction tileFunction = OnClickTile.TileFunction.MONITORING;
                    int tileIcon;

                    // The opened details keep the current monitoring fragment's tile function and
                    // footer icon; from any other fragment they fall back to MONITORING and the
                    // monitor icon.
                    if (currentFragment instanceof MonitoringSuper) {
                        MonitoringSuper fragment = (MonitoringSuper) currentFragment;
                        tileFunction = fragment.getTileFunction();
                        tileIcon = fragment.getFooterIconHover();
                    } else {
                        //otherwise we display the Monitoring icon
                        tileIcon = R.drawable.icon_monitor_over;
                    }

                    OccupancyUtils ou = new OccupancyUtils();
                    ou.openNodeDetails(node, activity, 0, tileFunction, tileIcon, false, false);

                    // Dismissed after navigating, because the node details screen replaces this
                    // dialog's purpose.
                    dismiss();
                }
            });
        }
    }

    /**
     * Set the title with the details label and the message date
     */
    private void setDetails() {

        TextView detailsTextView = (TextView) findViewById(R.id.title_alarm_details);

        //date.format=dd.MM.yyyy\n hh:mm a
        String dateFormat = LocalizationManager.getLocalizedValue(activity, "date.format", "dd.MM.yyyy\n hh:mm a");
        // The format comes from localization, with the pattern shown above as fallback, and the
        // timestamp is formatted in the message's own GMT offset.
        String date = Utils.getDateFormatted(dateFormat, message.timestamp, message.getGmt(getContext()), getContext());

        // Produces e.g. "<p><b>Details - </b>01.02.2024 ...</p>", with the label in bold and the
        // date plain.
        String text = String.format(HTML_TEXT, LocalizationManager.getLocalizedValue(activity, "generic.details") + " - ", date);
        detailsTextView.setText(Html.fromHtml(text));

        if (Utils.isSmartphone()) {
            // getDimension returns pixels, and dividing by density turns the value back into dp
            // for setTextSize (which takes sp by default). For example, 36 px at density 2.0 gives
            // 18.
            float scale = getContext().getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) getContext().getResources().getDimension(R.dimen.smallx_text_size);

            detailsTextView.setTextSize(dpAsPixels / scale);
        } else {
            float scale = getContext().getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) getContext().getResources().getDimension(R.dimen.normal_text_size);

            detailsTextView.setTextSize(dpAsPixels / scale);
        }
    }

    //alarm
    private Message message;
    private Action action;

    /**
     * Set the message and priority icon
     */
    private void setMessage() {
        TextView messageTextView = (TextView) findViewById(R.id.message);
        messageTextView.setMovementMethod(new ScrollingMovementMethod());
        // ScrollingMovementMethod lets a long message scroll inside its TextView instead of
        // growing the dialog.
        messageTextView.setText(message.message);

        if (Utils.isSmartphone()) {
            messageTextView.setTextSize(20f);
        }

        View priorityTextView = findViewById(R.id.message_priority);
        // HIGH shows red and NORMAL yellow; any other priority falls through to green.
        if (message.priority.equals(MessagePriority.HIGH)) {
            priorityTextView.setBackgroundColor(getContext().getResources().getColor(R.color.red));
        } else {
            if (message.priority.equals(MessagePriority.NORMAL)) {
                priorityTextView.setBackgroundColor(getContext().getResources().getColor(R.color.yellow));
            } else { //low priority
                priorityTextView.setBackgroundColor(getContext().getResources().getColor(R.color.green));
            }
        }
    }

    /**
     * Finds the tree node for the message by parking, device and sub-device ids. If that exact
     * triple is missing, it retries with only the parking id, so a message for an unknown device
     * still resolves to its parking. It returns null when neither search matches.
     */
    private ParkingTreeNode getNode() {

        List<ParkingTreeNode> allNodes = activity.getAllNodes();
        Long id = message.virtualParkingId;
        Long deviceId = message.deviceId;
        Long subDeviceId = message.subDeviceId;

        ParkingTreeNode node = ParkingTreeNode.findNodeById(allNodes, id, deviceId, subDeviceId);

        //in case node was not found look without deviceId and subDeviceId
        if (node == null) {
            node = ParkingTreeNode.findNodeById(allNodes, id, null, null);
        }

        return node;
    }

    /**
     * <p/>
     * Sets information of:
     * Device, State, Occupancy, VIN Number, and Counters
     */
    void setInfo() {

        // The node may be null when the message's parking is not in the tree; ParkingUtils.getInfo
        // receives it as is.
        ParkingTreeNode node = getNode();

        //get titles and values to display
        Map<String, String> map = ParkingUtils.getInfo(message, activity, node);

        LinearLayout titles = (LinearLayout) findViewById(R.id.info_titles);
        LinearLayout values = (LinearLayout) findViewById(R.id.info_text);

        setInfo(map, titles, values);
    }


    //sets info from pairs of titles and values
    void setInfo(Map<String, String> map, LinearLayout titles, LinearLayout values) {

        // Both columns are cleared first so repeated calls do not append duplicate rows.
        titles.removeAllViews();
        values.removeAllViews();

        // Titles and values go into two separate vertical columns, so row i of one aligns with row
        // i of the other only while both get exactly one view per entry.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            //row for single detail

            LinearLayout row = new LinearLayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(params);
            row.setOrientation(LinearLayout.HORIZONTAL);

            CustomTextView title = new CustomTextView(activity, entry.getKey().toString(), R.color.grey_words, false, 1);
            if (Utils.isSmartphone()) {
                title.setTextSize(17);
            }
            titles.addView(title);

            // A null value shows as "-" so the value column keeps one line per title.
            String value = "-";
            if (entry.getValue() != null) {
                value = entry.getValue().toString();
            }

            CustomTextView text = new CustomTextView(activity, value, R.color.grey_read, true, 1);
            if (Utils.isSmartphone()) {
                text.setTextSize(17);
            }
            values.addView(text);
        }
    }

    void setMarginEnable(boolean on) {
        View closew = findViewById(R.id.dialog_close);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) closew.getLayoutParams();
        // Raw pixels, not dp: 10 px when the take-in-care button is visible beside close, 0 when
        // it is hidden.
        layoutParams.rightMargin = on ? 10 : 0;
        closew.setLayoutParams(layoutParams);
    }

    /**
     * Configures the take-in-care area from the message's current state. It shows an active button
     * while the alarm is unclaimed, or the claimant's name and time once claimed; any other
     * message type hides the button.
     */
    private void setTakenInCare() {
        TextView takeInCareButton = (TextView) findViewById(R.id.shared_action);
        takeInCareButton.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_take_in_care)));

        final TextView takenInCareTextView = (TextView) findViewById(R.id.taken_in_care);

        //for clear message Participate button must be hidden
        boolean showTakeInCareButton = true;
        // The second clause excludes CLEARED, so the whole test passes only when alarmType is
        // ALARM.
        if ((message.alarmType.equals(AlarmType.CLEARED) || message.alarmType.equals(AlarmType.ALARM)) && (!message.alarmType.equals(AlarmType.CLEARED))) {

            // Unclaimed means both the user id and the username are null; a value in either counts
            // as taken.
            if (message.takenInCareByUserId == null && message.takenInCareByUsername == null) {
                enableTakeInCare(true);
                showTakeInCare(true);

                takeInCareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //ask for different actions
                        showTakeInCareDetails();
                    }
                });
            } else {

                showTakeInCare(false);
                showTakeInCareButton = false;

                // Builds text like "<localized taken by> alice at " and appends the formatted
                // claim time below.
                String message_taken = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_message_taken_in_care_by)) + " " + this.message.takenInCareByUsername + " at ";
                // takenInCareByTimestamp is read as epoch milliseconds by the Date constructor.
                Date date = new Date(this.message.takenInCareByTimestamp);
                String dateFormat = LocalizationManager.getLocalizedValue(activity, "date.format.inline", "dd.MM.yyyy hh:mm a");

                SimpleDateFormat simple = new SimpleDateFormat(dateFormat, Locale.getDefault());

                takenInCareTextView.setText(message_taken + simple.format(date));
            }

        } else {
            takeInCareButton.setVisibility(View.GONE);
            setMarginEnable(false);

            showTakeInCareButton = false;
        }

        Timber.i("message type: " + message.alarmType.name() + " message status: " + message.status.name() + " show take in care: " + showTakeInCareButton);
    }

    /**
     * Sends the take-in-care request for this message to "url:port", using the stored user token.
     * It then immediately refreshes the button area from the message's current claim fields. The
     * dialog itself is passed to ParkingAction along with the message id.
     */
    private void takeInCare() {
        TextView takeInCareButton = (TextView) findViewById(R.id.shared_action);

        takeInCareButton.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_take_in_care)));

        SharedPreferences userDetails = getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        String url = userDetails.getString("com.bririno.janus.serverUrl", "");
        String port = userDetails.getString("com.bririno.janus.serverPort", "");
        url = url + ":" + port;

        String token = userDetails.getString("com.bririno.janus.user", "");

        ParkingAction pa = new ParkingAction();
        pa.takeInCare(url, token, "" + message.id, activity, this);

        setTakenInCare();
    }

    //////////////////////////////////////Actions////////////////////////////////////////////
    //active actions
    private static List<Action> actions = new ArrayList<>();

    /**
     * Shows or hides action buttons rendering data from a list of {@link Action} objects
     *
     * @param actions to render
     */
    @SuppressLint("NewApi")
    public void setActions(final List<Action> actions) {
        AlarmDetailsDialog.actions = actions;

        // The API level gates the layout listener below, because
        // ViewTreeObserver.removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN).
        int currentapiVersion = Build.VERSION.SDK_INT;

        final RelativeLayout.LayoutParams infoLayout = (RelativeLayout.LayoutParams) findViewById(R.id.alarm_info_details).getLayoutParams();
        final TextView noActionsTextView = (TextView) findViewById(R.id.no_actions);
        BitmapFactory.Options dimensions = new BitmapFactory.Options();

        final ComboBox actionComboBox = (ComboBox) findViewById(R.id.show_actions_button);

        // The popup background is decoded at medium density on tablets and xx-high on phones. Its
        // pixel height then sizes the combo box list rows.
        if (Utils.isTablet(getActivity())) {
            dimensions.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
        } else {
            dimensions.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
        }

        Bitmap countersButtonBitmap = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), R.drawable.box_action_popup, dimensions);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noActionsTextView.getLayoutParams();
        // The empty-actions label wraps its text, so its measured height below matches the message
        // length.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        noActionsTextView.setLayoutParams(layoutParams);

        if (actions.isEmpty()) {
            actionComboBox.setVisibility(View.GONE);
            noActionsTextView.setVisibility(View.VISIBLE);
            noActionsTextView.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_no_actions)));

            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                ViewTreeObserver vto = noActionsTextView.getViewTreeObserver();

                if (vto.isAlive()) {
                    // Heights are known only after layout, so this one-shot listener waits for the
                    // label to be measured. It then pushes the info block down by that height plus
                    // 20 dp, and removes itself first so later layouts don't run it again.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            noActionsTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int height = noActionsTextView.getHeight();
                            infoLayout.setMargins(0, height + (int) Utils.convertDpToPixels(actionComboBox.getContext(), 20), 0, 0);
                        }
                    });
                }
            }
        } else {
            noActionsTextView.setVisibility(View.GONE);
            actionComboBox.setVisibility(View.VISIBLE);

            actionComboBox.setLabel(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_actions)));
            actionComboBox.setPickerBackground(getContext().getResources().getDrawable(R.drawable.box_action_popup));
            actionComboBox.setListBackground(getContext().getResources().getColor(R.color.blue_background));
            actionComboBox.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover);

            // The adapter gets the same list that was just stored in the static field.
            AlarmsDialogListAdapter adapter = new AlarmsDialogListAdapter(getActivity(), actions);
            actionComboBox.resetListDimensions(countersButtonBitmap.getHeight());
            actionComboBox.setAdapter(adapter);
            ListView actionsList = actionComboBox.getListView();

            actionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    SharedPreferences userDetails = getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                    String url = userDetails.getString("com.bririno.janus.serverUrl", "");
                    String port = userDetails.getString("com.bririno.janus.serverPort", "");
                    url = url + ":" + port;

                    String token = userDetails.getString("com.bririno.janus.user", "");

                    ParkingAction pa = new ParkingAction();

                    // The item comes from the adapter, so the position maps straight onto the
                    // actions list.
                    Action selectedItem = (Action) parent.getAdapter().getItem(position);

                    //PRESENT ACTION DIALOG
                    pa.getActionParameters(token, url, activity, selectedItem, AlarmDetailsDialog.this);

                }
            });

            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                ViewTreeObserver vto = actionComboBox.getViewTreeObserver();

                if (vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            actionComboBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Uses the picker's height, not the whole combo box, so the margin
                            // clears only the collapsed button and not an opened list.
                            int height = actionComboBox.getPicker().getHeight();
                            infoLayout.setMargins(0, height + (int) Utils.convertDpToPixels(actionComboBox.getContext(), 20), 0, 0);
                        }
                    });
                }
            }
        }
    }

    /**
     * Replaces the dialog content with a form for one action. When isNeedReason is set, a reason
     * box comes first, then one field per parameter, chosen by type: integer field, text field, or
     * single-select list for either list type. Each form is appended to formElements in the same
     * order as it appears on screen, and setExecuteButton reads that list.
     */
    public void showActionParameters(List<ActionParameter> actionParameters, Action fromAction) {
        action = fromAction;
        formElements.clear();

        final View content = LayoutInflater.from(activity).inflate(R.layout.alarms_details_dialog_action, null);
        setContentView(content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();

        Point p = Utils.getScreenDimensions(activity);

        if (Utils.isTablet(activity)) {
            params.height = p.y * 2 / 3;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            //to avoid resize problem
            content.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(activity, 400), p.y));
        } else {
            params.height = p.y * 8 / 10;
            // Action and counter screens use 9/10 of the width on phones, narrower than the 13/14
            // of the details screen.
            params.width = p.x * 9 / 10;
        }

        content.setLayoutParams(params);

        TextView okButton = (TextView) findViewById(R.id.dialog_close);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes back to the details screen by re-inflating it, instead of dismissing
                // the dialog.
                setMainContent();
            }
        });

        // Called right after formElements is cleared, so at this point the loop inside sees no
        // forms and leaves the execute button enabled.
        setExecuteButton();


        TextView title = (TextView) findViewById(R.id.title_alarm_details);
        title.setText(fromAction.name);

        TextViewCustom noParameters = (TextViewCustom) findViewById(R.id.no_parameters_textview);
        LinearLayout layout = (LinearLayout) findViewById(R.id.action_fields);
        layout.removeAllViews();

        if (fromAction.isNeedReason) {
            findViewById(R.id.alarm_info).setVisibility(View.VISIBLE);
            noParameters.setVisibility(View.GONE);

            // The reason box is 1.5 plain rows tall: for params.height 800, 800/5 + 800/10 = 240
            // px.
            int height = params.height / divider + params.height / (divider * 2);

            DialogForm dialogForm = new DialogForm(fromAction, getContext(), height, DialogForm.DialogFormType.MULTI_EDIT_TEXT, LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_reason)).toUpperCase(), this);
            formElements.add(dialogForm);

            layout.addView(dialogForm.createElement(getContext()));
        }

        // A null and an empty parameter list are treated the same: the reason form alone, or a
        // confirmation prompt when no reason is needed.
        if (actionParameters == null || actionParameters.isEmpty()) {

            if (!fromAction.isNeedReason) {
                findViewById(R.id.alarm_info).setVisibility(View.GONE);
                noParameters.setVisibility(View.VISIBLE);
                noParameters.setText(LocalizationManager.getLocalizedValue(activity, getContext().getResources().getResourceName(R.string.action_do_you_want_to_execute)));

            }
            return;
        }

        findViewById(R.id.alarm_info).setVisibility(View.VISIBLE);
        noParameters.setVisibility(View.GONE);

        try {
            for (ActionParameter actionParameter : actionParameters) {
                DialogForm dialogForm = null;

                // Types are matched by enum name, case-insensitively, through three independent
                // checks, so each parameter matches at most one branch.
                if (ActionParameterType.INTEGER.name().equalsIgnoreCase(actionParameter.parameterType.name())) {
                    int height = params.height / divider;
                    dialogForm = new DialogForm(actionParameter, getContext(), height, DialogForm.DialogFormType.INTEGER_EDIT_TEXT, actionParameter.name, this);

                    layout.addView(dialogForm.createElement(getContext()));
                }

                if (ActionParameterType.STRING.name().equalsIgnoreCase(actionParameter.parameterType.name())) {
                    int height = params.height / divider;
                    dialogForm = new DialogForm(actionParameter, getContext(), height, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT, actionParameter.name, this);

                    layout.addView(dialogForm.createElement(getContext()));
                }

                if (ActionParameterType.INTEGER_LIST.name().equalsIgnoreCase(actionParameter.parameterType.name()) ||
                        ActionParameterType.STRING_LIST.name().equalsIgnoreCase(actionParameter.parameterType.name())) {
                    // List parameters offer all their values, with getPredefine() passed as the
                    // initial choice.
                    List<String> values = actionParameter.getAllValues();
                    int height = params.height / (divider * 2);
                    dialogForm = new DialogForm(actionParameter, values, getContext(), height, DialogForm.DialogFormType.SINGLE_SELECT, actionParameter.name, actionParameter.getPredefine(), this);

                    layout.addView(dialogForm.createElement(getContext()));
                }

                formElements.add(dialogForm);
            }

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Replaces the content with a counter form for the given node. A combo box picks one counter,
     * and read-only actual and limit fields show its current values. There is an editable
     * new-value field and a reason box, plus an adjustment switch and signed difference field when
     * counterAdjustment is true. Execute sends either changeCounter or changeCounterAdjust for the
     * selected counter.
     */
    public void showChangeCounter(final Action action, final ParkingTreeNode node,final boolean counterAdjustment) {
        this.action = action;
        final View content = LayoutInflater.from(activity).inflate(R.layout.change_counter, null);
        setContentView(content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        Point p = Utils.getScreenDimensions(activity);

        if (Utils.isTablet(activity)) {
            params.height = p.y * 2 / 3;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            //to avoid resize problem
            content.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(activity, 400), p.y));
        } else {
            params.height = p.y * 8 / 10;
            params.width = p.x * 9 / 10;
        }

        content.setLayoutParams(params);
        TextView okButton = (TextView) findViewById(R.id.dialog_close);

        //everybody can close the window
        okButton.setText(LocalizationManager.getLocalizedValue(activity, getContext().getResources().getResourceName(R.string.generic_close)));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialogs built with the context constructors have no message and no details
                // screen to return to, so close cancels them instead.
                if (message == null) {
                    cancel();
                } else {
                    setMainContent();
                }
            }
        });

        BitmapFactory.Options dimensions = new BitmapFactory.Options();

        final ComboBox box = (ComboBox) findViewById(R.id.show_counters_button);

        if (Utils.isTablet(getActivity())) {
            dimensions.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
        } else {
            dimensions.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
        }

        Bitmap countersButtonBitmap = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), R.drawable.box_action_popup, dimensions);

        box.setPickerBackground(getContext().getResources().getDrawable(R.drawable.box_action_popup));
        box.setListBackground(getContext().getResources().getColor(R.color.blue_background));
        box.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover);
        box.resetListDimensions(countersButtonBitmap.getHeight());
        // Raised above the form rows so the opened counter list draws over them.
        box.bringToFront();

        ViewGroup list = (ViewGroup) findViewById(R.id.counters_params);
        int padding = (int) Utils.convertDpToPixels(getContext(), 20);
        // Each form row gets a quarter of the dialog height less 20 dp of padding: 800 px at
        // density 2 gives 200 − 40 = 160 px.
        int height = params.height / 4 - padding;

        final DialogForm actualForm = new DialogForm("", getContext(), height, DialogForm.DialogFormType.INTEGER_EDIT_TEXT, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.counter_actual)), this, false,false);
        final DialogForm changeForm = new DialogForm("", getContext(), height, DialogForm.DialogFormType.INTEGER_EDIT_TEXT, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_change_newActual)), this, true,false);
        DialogForm adjustmentForm = new DialogForm("", getContext(), height, DialogForm.DialogFormType.SWITCH, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_change_counter_use_adjustment)), this, false,false);
        final DialogForm  limitForm = new DialogForm("", getContext(), height, DialogForm.DialogFormType.INTEGER_EDIT_TEXT, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.counter_limit)), this, false,false);
        final DialogForm differenceForm = new DialogForm("", getContext(), height, DialogForm.DialogFormType.INTEGER_EDIT_TEXT_SIGNED, LocalizationManager.getLocalizedValue(getContext(), getContext().getResources().getResourceName(R.string.action_change_counter_adjustment)), this, true,false);

        // The adjustment switch is added first, so it sits above the new-value field; the
        // difference field it controls is added last, further down.
        if(counterAdjustment) {
            list.addView(adjustmentForm.createElement(getContext()));

            //OnClick listener enabling or disabling adjustment text view
            adjustmentForm.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        differenceForm.element.setVisibility(View.VISIBLE);
                    }else{
                        differenceForm.element.setVisibility(View.GONE);
                    }

                }
            });

        }

        list.addView(changeForm.createElement(getContext()));

        list.addView(actualForm.createElement(getContext()));
        list.addView(limitForm.createElement(getContext()));

        // Actual and limit fields only display the selected counter's values and cannot be edited.
        limitForm.enableElement(false);
        actualForm.enableElement(false);

        if(counterAdjustment){
            //difference edit text stays hidden until the adjustment switch is checked
            list.addView(differenceForm.createElement(getContext()));
            // Hidden right after creation, so it stays invisible until the switch is checked.
            differenceForm.element.setVisibility(View.GONE);
        }

        final DialogForm reasonForm = new DialogForm(action, getContext(), height, DialogForm.DialogFormType.MULTI_EDIT_TEXT, LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_reason)).toUpperCase(), this, false,false);
        list.addView(reasonForm.createElement(getContext()));

        if (Utils.isSmartphone()) {
            changeForm.setTextStyle();
            actualForm.setTextStyle();
            limitForm.setTextStyle();
            reasonForm.setTextStyle();
        }

        // Prefills from the first updatable counter; the adapter block below overwrites these
        // values with item 0 once an adapter exists.
        List<Counter> lc = node.getUpdatableCounters();
        if (lc != null && !lc.isEmpty()) {
            actualForm.setValue(lc.get(0).actualValue + "");

            if(!counterAdjustment) {
                limitForm.setValue(lc.get(0).limitValue != null ? lc.get(0).limitValue + "" : "");
            }
        }

        //first, get counters adapter with info from node
        final CounterListAdapter countersAdapter;

        // Updatable counters are preferred. Failing those, all counters are used except the first
        // TOTAL_OCCUPANCY one (the loop breaks after one removal). With neither, there is no
        // adapter.
        if (node.getUpdatableCounters() != null && node.getUpdatableCounters().size() > 0) {
            countersAdapter = new CounterListAdapter(node.getUpdatableCounters(), getActivity());
        } else {
            if (node.getCounters() != null && node.getCounters().size() > 0) {
                //remove the total occupancy counter
                ArrayList<Counter> copy = (ArrayList<Counter>) node.getCounters();
                for (int i = 0; i < copy.size(); i++) {
                    if (copy.get(i).type == CounterType.TOTAL_OCCUPANCY) {
                        copy.remove(i);
                        break;
                    }
                }
                countersAdapter = new CounterListAdapter(copy, getActivity());
            } else {
                countersAdapter = null;
            }
        }

        box.setAdapter(countersAdapter);

        // Without counters the execute button is disabled and only the title is set; no item
        // listener or execute handler is attached.
        if (countersAdapter == null) {
            findViewById(R.id.shared_action).setEnabled(false);
            ((TextView) findViewById(R.id.title_alarm_details)).setText(action.name);
            return;
        }

        final ListView countersList = box.getListView();
        // Item 0 is selected and shown as the label, so a counter is always selected before the
        // first execute click.
        countersAdapter.setSelected(0);
        countersAdapter.notifyDataSetChanged();

        Counter counter = (Counter) countersAdapter.getItem(0);

        actualForm.setValue(counter.actualValue + "");
        if (counter.limitValue != null) {
            limitForm.setValue(counter.limitValue + "");
        } else {
            limitForm.setValue("");
        }

        box.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
        box.setLabel(countersAdapter.getName(0));

        countersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting an item updates the adapter's selection, which getSelectedCounter
                // later returns, refreshes both read-only fields and collapses the list.
                countersAdapter.setSelected(position);
                countersAdapter.notifyDataSetChanged();

                Counter item = (Counter) countersAdapter.getItem(position);

                actualForm.setValue(item.actualValue + "");

                limitForm.setValue(item.limitValue != null ? item.limitValue + "" : "");

                box.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
                box.setLabel(countersAdapter.getName(position));
            }
        });

        okButton.setText(LocalizationManager.getLocalizedValue(activity, R.string.generic_close));

        TextView shareButton = (TextView) findViewById(R.id.shared_action);
        shareButton.setEnabled(true);
        shareButton.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_execute)));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParkingAction pa = new ParkingAction();

                if(counterAdjustment){
                    //adjust
                    String adjustValue;
                    // The difference field's visibility doubles as the switch state. When visible,
                    // the signed difference is sent and the last argument is true; otherwise the
                    // new-value field is sent with false.
                    if(differenceForm.element.getVisibility() == View.VISIBLE){ //difference enabled
                        adjustValue = differenceForm.getValue();
                    }else{ //difference disabled
                        adjustValue = changeForm.getValue();
                    }

                    // Token and server URL come from Utils helpers here, unlike the other
                    // requests, which read the preferences directly.
                    pa.changeCounterAdjust(Utils.getToken(getContext()),Utils.getServerUrl(getContext()), activity, AlarmDetailsDialog.this, countersAdapter.getSelectedCounter(), adjustValue, reasonForm.getValue(), differenceForm.element.getVisibility() == View.VISIBLE);

                }else{ //change
                    pa.changeCounter(Utils.getToken(getContext()),Utils.getServerUrl(getContext()), activity, AlarmDetailsDialog.this, countersAdapter.getSelectedCounter(), changeForm.getValue(), reasonForm.getValue());
                }


            }
        });

        TextView title = (TextView) findViewById(R.id.title_alarm_details);
        title.setText(action.name);
    }


    /**
     * Checks the current forms and, if all are filled, wires the execute button to send the
     * action. Each parameter value is put into a JSON object under its parameter id, integers
     * parsed. The loop stops at the first empty required value, and an empty or unparsable value
     * leaves the button disabled. For example, id 3 = "12" (INTEGER) and id 7 = "abc" (STRING)
     * give {"3":12,"7":"abc"}.
     */
    public void setExecuteButton() {
        try {
            final JSONObject searchParameters = new JSONObject();

            // The properties are read only for the error text shown if sending fails.
            final Properties prop = Data.loadProperties(activity);

            boolean resultFinal = false;
            try {
                for (int i = 0; i < formElements.size() && !resultFinal; i++) {
                    DialogForm c = formElements.get(i);

                    String cursor = c.getValue();


                    if (c.param instanceof ActionParameter) {
                        ActionParameter param = (ActionParameter) c.param;

                        if (param.parameterType.equals(ActionParameterType.INTEGER) || param.parameterType.equals(ActionParameterType.INTEGER_LIST)) {
                            if (cursor == null || cursor.isEmpty()) {
                                // An empty value sets resultFinal, which also ends the loop, so
                                // later forms are not read in this pass.
                                resultFinal = true;
                            } else {
                                // Integer.parseInt throws on non-numeric input such as "1a"; the
                                // catch below then disables execution.
                                searchParameters.put("" + ((ActionParameter) c.param).id, Integer.parseInt(cursor));
                            }
                        } else {
                            if (cursor == null || cursor.isEmpty()) {
                                resultFinal = true;
                            } else {
                                searchParameters.put("" + ((ActionParameter) c.param).id, cursor);
                            }
                        }
                    } else {
                        //reason
                        if (action.isNeedReason && (cursor == null || cursor.isEmpty())) {
                            resultFinal = true;
                        } else {
                            reason = cursor;
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
                // Any error while reading forms counts as incomplete input, so the button stays
                // disabled.
                resultFinal = true;
            }

            TextView okButton = (TextView) findViewById(R.id.dialog_close);
            okButton.setText(LocalizationManager.getLocalizedValue(activity, R.string.generic_close));

            TextView shareButton = (TextView) findViewById(R.id.shared_action);

            if (resultFinal) {
                shareButton.setEnabled(false);
            } else {
                shareButton.setEnabled(true);
                shareButton.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_execute)));

                // The listener captures searchParameters as built in this pass. Values typed
                // afterwards reach the request only if setExecuteButton runs again.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SharedPreferences userDetails = getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                        String url = userDetails.getString("com.bririno.janus.serverUrl", "");
                        String port = userDetails.getString("com.bririno.janus.serverPort", "");
                        url = url + ":" + port;

                        String token = userDetails.getString("com.bririno.janus.user", "");

                        ParkingAction pa = new ParkingAction();

                        try {
                            // Sends to the current action with the stored parking and device ids;
                            // an encoding failure opens an error dialog with the localized
                            // "error_execute_action" text or its fallback.
                            pa.sendActionParameters(token, url, activity, virtualParkingId, deviceId, reason, searchParameters, AlarmDetailsDialog.this, action);
                        } catch (UnsupportedEncodingException e) {
                            Timber.e(e);
                            ManageDialog.openDialog(prop.getProperty("error_execute_action", "Error executing action"), activity);
                        }
                    }
                });

            }
        } catch (Exception e) {

        }

    }

    /**
     * Makes the close button plainly dismiss the dialog, replacing the back-to-details handler set
     * by the secondary screens.
     */
    public void resetClose() {
        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    //Take In Care handling/////////////


    private TakeInCareDetail takeInCaredetail;

    /**
     * Stores the take-in-care detail that showTakeInCareDetails branches on, then refreshes the
     * button area from the message.
     */
    public void setTakeInCaredetail(TakeInCareDetail takeInCaredetail) {
        this.takeInCaredetail = takeInCaredetail;
        setTakenInCare();
    }

    /**
     * Picks the follow-up from the detail's operation type. DO_NOTHING and
     * ALARM_CLEARING_REQUESTED execute the take-in-care directly. REASON_REQUESTED and
     * ALARM_CLEARING_WITH_REASON_REQUESTED open the reason dialog. ACTION_REQUESTED opens the same
     * dialog with the detail's actions. Any other type does nothing.
     */
    private void showTakeInCareDetails() {

        //do nothing or send action
        if (takeInCaredetail.operationType.equals(TakeInCareOperationType.DO_NOTHING) || takeInCaredetail.operationType.equals(TakeInCareOperationType.ALARM_CLEARING_REQUESTED)) {
            SharedPreferences userDetails = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

            String url = userDetails.getString("com.bririno.janus.serverUrl", "");
            String port = userDetails.getString("com.bririno.janus.serverPort", "");
            url = url + ":" + port;

            String token = userDetails.getString("com.bririno.janus.user", "");

            ParkingAction pa = new ParkingAction();

            // Sends with the stored server address and token, passing the message id as a string.
            pa.executeTakeInCare(url, token, "" + message.id, activity, this);
        } else {
            //show reason window or action window
            if (takeInCaredetail.operationType.equals(TakeInCareOperationType.REASON_REQUESTED) || takeInCaredetail.operationType.equals(TakeInCareOperationType.ALARM_CLEARING_WITH_REASON_REQUESTED)) {
                //show reason dialog
                ManageDialog.openReasonTakeIncareDialog(activity, "" + message.id, this);
            } else {
                if (takeInCaredetail.operationType.equals(TakeInCareOperationType.ACTION_REQUESTED)) {
                    //show action list
                    ManageDialog.openReasonTakeIncareDialog(activity, "" + message.id, this, takeInCaredetail.actions);
                }
            }
        }
    }

    /**
     * Exactly one of the two views is visible: the button when show is true, otherwise the
     * taken-in-care text. The close button's margin follows the button.
     */
    public void showTakeInCare(boolean show) {
        TextView takeInCareButton = (TextView) findViewById(R.id.shared_action);

        takeInCareButton.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_take_in_care)));

        final TextView takenInCareTextView = (TextView) findViewById(R.id.taken_in_care);

        if (show) {
            takeInCareButton.setVisibility(View.VISIBLE);
            takenInCareTextView.setVisibility(View.GONE);

            setMarginEnable(true);
        } else {
            takeInCareButton.setVisibility(View.GONE);
            takenInCareTextView.setVisibility(View.VISIBLE);
            setMarginEnable(false);
        }
    }

    /**
     * Changes only the enabled state, not visibility or text.
     */
    private void enableTakeInCare(boolean enable) {
        TextView takeInCareButton = (TextView) findViewById(R.id.shared_action);
        takeInCareButton.setEnabled(enable);
    }

/////////////////// helpers

    TextView getHeader(String text) {
        return getHeader(text, 1);
    }

    /**
     * Builds a white, centred, single-line header cell. Its width comes from the layout weight
     * (width 0), and long text is cut with an ellipsis. Padding is 5 dp except on the left.
     */
    TextView getHeader(String text, int weight) {
        int padding = (int) Utils.convertDpToPixels(activity, 5);

        TextViewCustom tv = new TextViewCustom(activity, null, R.style.myTextView);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        tv.setTextAppearance(activity, R.style.myTextView);

        tv.setTextColor(Color.WHITE);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        tv.setPadding(0, padding, padding, padding);

        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);

        return tv;
    }

    public Message getMessage () {
        return message;
    }

    public MenuActivity getActivity () {
        return activity;
    }

    /**
     * Returns the shared static list, i.e. whatever the last setActions or Message constructor
     * stored.
     */
    public static List<Action> getActions () {
        return actions;
    }

    public String getVirtualParkingId () {
        return virtualParkingId;
    }

    public String getDeviceId () {
        return deviceId;
    }


    /**
     * Sets no activity, ids or content, so only the style is applied.
     */
    AlarmDetailsDialog(Context context) {
        super(context, R.style.myDialog);
    }

    /**
     * The context must be a MenuActivity, or the cast throws ClassCastException. No message is
     * set, so showChangeCounter's close button cancels this dialog rather than returning to
     * details.
     */
    public AlarmDetailsDialog(Context context, String virtualParkingId, String deviceId) {
        super(context, R.style.myDialog);

        activity = (MenuActivity) (context);
        setOwnerActivity(activity);

        this.virtualParkingId = virtualParkingId;
        this.deviceId = deviceId;

        setContentView(R.layout.alarm_details_dialog);
        setCanceledOnTouchOutside(false);
    }

    public AlarmDetailsDialog(ContextThemeWrapper context, String virtualParkingId, String deviceId) {
        super(context, R.style.myDialog);


        // Here the wrapper's base context must be the MenuActivity; the wrapper itself is only
        // used for the Dialog superclass.
        activity = (MenuActivity) (context.getBaseContext());
        setOwnerActivity(activity);

        this.virtualParkingId = virtualParkingId;
        this.deviceId = deviceId;

        setContentView(R.layout.alarm_details_dialog);
        setCanceledOnTouchOutside(false);
    }


}
