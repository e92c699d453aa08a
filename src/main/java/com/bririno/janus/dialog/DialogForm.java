/*
 * Builds one labelled input row for a dialog, picking its widgets from DialogFormType: plain,
 * multi-line or numeric text fields, a single-select list of option rows, a date-time row that
 * opens a calendar and time picker, or a switch. createElement inflates the row and stores it in
 * element, and getValue, setValue, enableElement, setTextStyle and the listener setters all look
 * up views inside it, so createElement must run before them. The current value is kept per type:
 * in param for DATE_TIME, in selected for SINGLE_SELECT and SWITCH, and in the EditText text for
 * the rest. Mandatory rows show a red header ending in MANDATORY, and edits can call the owning
 * dialog's setExecuteButton when the setExecuteButton flag is true.
 */
package com.bririno.janus.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.CustomSwitch;
import com.bririno.janus.CustomTimePicker;
import com.bririno.janus.calendar.CalendarView;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class DialogForm {

    public static String TAG = "dialog_form";
    /**
     * Marker added to mandatory headers. setMandatory removes every copy before adding one back,
     * so a header never carries it twice.
     */
    public final static String MANDATORY = " * ";
    /**
     * Bottom margin under each row, passed straight to setMargins, so it is in pixels, not dp.
     */
    private final static int MARGINS = 10;
    private final Context context;
    /**
     * Label text and current value of a DATE_TIME row. getValue, the date-time click handler and
     * setValue cast it to String, so for that type it must be a String or null.
     */
    Object param;
    private final DialogFormType type;
    private final AlarmDetailsDialog dialog;
    /**
     * Root view built by createElement; null until then. Most public methods dereference it.
     */
    View element;
    private String title;
    private List<String> options = new ArrayList<>();
    private String id;
    /**
     * Row height in pixels. The multi-line row uses MATCH_PARENT when it is 0, and the switch row
     * uses half of it.
     */
    private int height;
    /**
     * Text of the chosen option for SINGLE_SELECT, or the value stored by setValue for SWITCH; ""
     * until one is set.
     */
    private String selected = "";
    private EditText elementEditText;
    /**
     * Option row that the click listeners compare against the tapped row.
     */
    private View previousView;
    /**
     * Option text to preselect. It is compared with equals against each option, so null or an
     * unknown text preselects nothing.
     */
    private String predefine = "";
    private boolean mandatory = true;
    /**
     * When true, value changes call the dialog's setExecuteButton.
     */
    private boolean setExecuteButton = true;

    /**
     * Uses the defaults: mandatory and setExecuteButton both true, and an empty option list.
     */
    public DialogForm(Object param, Context context, int height, DialogFormType type,
                      String title, AlarmDetailsDialog dialog) {
        this.param = param;
        this.height = height;
        this.type = type;
        this.title = title;
        this.dialog = dialog;
        this.context = context;
    }

    /**
     * Same as the first constructor, but the caller sets the mandatory and execute-button flags.
     */
    public DialogForm(Object param, Context context, int height, DialogFormType type,
                      String title, AlarmDetailsDialog dialog, boolean mandatory, boolean executeButton) {
        this.param = param;
        this.height = height;
        this.type = type;
        this.title = title;
        this.dialog = dialog;
        this.mandatory = mandatory;
        this.setExecuteButton = executeButton;
        this.context = context;
    }

    /**
     * Dialog form used for single select view
     *
     * @param param     parameter used for the label
     * @param options   options for single select
     * @param context   Activity context
     * @param height    Height of view
     * @param type      Type of dialog form view (single select)
     * @param title     Title of dialog form view
     * @param predefine value for set the predefined option. This param can be null in
     *                  case you want not predefined values
     * @param dialog    The Dialog which is attached to our Dialog Form
     */
    public DialogForm(Object param, List<String> options, Context context, int height, DialogFormType type,
                      String title, String predefine, AlarmDetailsDialog dialog) {
        this.param = param;
        this.options = options;
        this.height = height;
        this.type = type;
        this.title = title;
        this.predefine = predefine;
        this.dialog = dialog;
        this.context = context;
    }

    public boolean isSetExecuteButton() {
        return setExecuteButton;
    }

    public void setSetExecuteButton(boolean setExecuteButton) {
        this.setExecuteButton = setExecuteButton;
    }

    /**
     * Picks the builder for the type and stores its view in element. An unlisted type leaves
     * element as it was, which is null on a first call.
     */
    View createElement(final Context context) {
        switch (type) {
            case MULTI_EDIT_TEXT:
                element = createMultiLineEditText(context);
                break;
            case SIMPLE_EDIT_TEXT:
                element = createSimpleTextView(context);
                break;
            case INTEGER_EDIT_TEXT_SIGNED:
                element = getNumberEditTextSigned(context);
                break;
            case INTEGER_EDIT_TEXT:
                element = getNumberEditText(context);
                break;
            case SINGLE_SELECT:
                element = createValuesList(context);
                break;
            case DATE_TIME:
                element = createDateTimeView(context);
                break;
            case SWITCH:
                element = createSwitch(context);
                break;
            default:
                break;
        }

        return element;
    }

    /**
     * Reuses the simple text row, then turns its EditText multi-line. Setting height 0 with weight
     * 2 makes the field's size come from the leftover space in the row instead of its content.
     */
    private View createMultiLineEditText(final Context context) {
        View view = createSimpleTextView(context);
        TextView header = view.findViewById(R.id.header);
        EditText editText = view.findViewById(R.id.edit_text);
        editText.setSingleLine(false);

        //setto l'editText più grande quindi setto anche peso
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 2;
        editText.setLayoutParams(layoutParams);

        // These params replace the ones createSimpleTextView set. A height of 0 becomes
        // MATCH_PARENT here, because a fixed 0 would hide the row.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height != 0 ? height : LinearLayout.LayoutParams.MATCH_PARENT);

        layoutParams1.setMargins(0, 0, 0, MARGINS);
        view.setLayoutParams(layoutParams1);

        return view;
    }

    /**
     * Date-time row: a label, with the mandatory marker in red when required, and a value text
     * showing param followed by " >". Tapping it hands a calendar and time picker view to the
     * owning dialog.
     */
    private View createDateTimeView(final Context context) {
        final RelativeLayout layout =
                (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.reporting_date_time, null, false);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams1.setMargins(0, 0, 0, MARGINS);
        layout.setLayoutParams(layoutParams1);

        TextView label = layout.findViewById(R.id.date_time_label);
        label.setTextAppearance(context, R.style.myTextViewMedium);
        String titleText = title;
        if (mandatory) {
            titleText += MANDATORY;
            label.setTextColor(Color.RED);
        }
        label.setText(titleText);
        final TextView dateTime = layout.findViewById(R.id.date_time);
        dateTime.setText(param + " >");
        // The picker view is inflated once, outside the listener, so each tap shows the same
        // instance with its last chosen date and time.
        final View content = LayoutInflater.from(context).inflate(R.layout.reporting_datepicker, null);
        TextView time_picker_hours = content.findViewById(R.id.time_picker_hours);
        time_picker_hours.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        TextView time_picker_minutes = content.findViewById(R.id.time_picker_minutes);
        time_picker_minutes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only these dialog types can host the picker. For any other dialog, a tap does
                // nothing.
                if (dialog instanceof ExtendedLostTicketDialog || dialog instanceof PlateCorrectionDialog
                        || dialog instanceof ActionForceDialog || dialog instanceof PlateCorrectionDialog) {
                    TextView titleCalendar = content.findViewById(R.id.date_time_title);
                    titleCalendar.setText(title);
                    titleCalendar.setTextAppearance(context, R.style.myTextViewTitles);
                    CalendarView calendarView = content.findViewById(R.id.DatePicker1);
                    // A non-empty param preselects that date in the calendar. Otherwise the
                    // calendar is set to its own current selection.
                    if (!TextUtils.isEmpty((String) param)) {
                        calendarView.setSelectedDate((String) param);
                    } else {
                        calendarView.setSelectedDate(calendarView.getDateSelected());
                    }
                    // Each supported dialog gets the same wiring: setContent shows the picker, OK
                    // writes the choice through setCalendar, and No clears it. Both buttons call
                    // resetContent first.
                    if (dialog instanceof ExtendedLostTicketDialog) {
                        final ExtendedLostTicketDialog dialog = (ExtendedLostTicketDialog) DialogForm.this.dialog;
                        dialog.setContent(content);
                        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.resetContent();
                                setCalendar(content, dateTime);
                            }
                        });

                        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.resetContent();
                                // Clearing leaves only " >" on screen and sets param to "", so
                                // getValue then returns an empty string rather than null.
                                dateTime.setText(" >");
                                param = "";
                                if (setExecuteButton) {
                                    DialogForm.this.dialog.setExecuteButton();
                                }
                            }
                        });

                    } else if (dialog instanceof PlateCorrectionDialog) {
                        final PlateCorrectionDialog dialog = (PlateCorrectionDialog) DialogForm.this.dialog;
                        dialog.setContent(content);
                        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.resetContent();
                                setCalendar(content, dateTime);
                            }
                        });

                        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.resetContent();
                                dateTime.setText(" >");
                                param = "";
                                if (setExecuteButton) {
                                    DialogForm.this.dialog.setExecuteButton();
                                }
                            }
                        });

                    } else if (dialog instanceof ActionForceDialog) {
                        Timber.i("set content");
                        final ActionForceDialog dialog = (ActionForceDialog) DialogForm.this.dialog;
                        dialog.setContent(content);
                        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.resetContent();
                                dateTime.setText(" >");
                                param = "";
                                if (setExecuteButton) {
                                    DialogForm.this.dialog.setExecuteButton();
                                }

                            }
                        });
                        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.resetContent();
                                setCalendar(content, dateTime);
                            }
                        });

                    }
                }
            }
        });

        return layout;
    }

    /**
     * Joins the calendar date and the picker time with one space. For example, a date "D" and a
     * time "T" give "D T". The result is stored in param and replaces the row text, which drops
     * the " >" suffix.
     */
    private void setCalendar(View content, TextView dateTime) {
        CalendarView calendar = content.findViewById(R.id.DatePicker1);
        CustomTimePicker timePicker = content.findViewById(R.id.time_picker);
        String param = calendar.getDateSelected() + " " + timePicker.getStringTime();
        this.param = param;

        dateTime.setText(param);
        if (setExecuteButton) {
            dialog.setExecuteButton();
        }
    }

    /**
     * Inflates the single-line text row, sets the header, height and mandatory marker, and keeps
     * its EditText in elementEditText. The multi-line and numeric builders also go through here,
     * so elementEditText is set for all text types.
     */
    private View createSimpleTextView(final Context context) {
        final LinearLayout layout =
                (LinearLayout) LayoutInflater.from(context).inflate(R.layout.reporting_simple_edit_text, null);

        final TextView header = layout.findViewById(R.id.header);
        header.setText(title);
        LinearLayout.LayoutParams layoutParams1 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams1.setMargins(0, 0, 0, MARGINS);
        layout.setLayoutParams(layoutParams1);
        //devono essere segnati come mandatori per default

        setMandatory(mandatory, header, context);

        elementEditText = layout.findViewById(R.id.edit_text);
        // The watcher acts only on mandatory rows. It shows the marker while the field is empty,
        // hides it once text is typed, and calls the dialog's setExecuteButton after each change
        // when the flag is set and a dialog exists.
        elementEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                Timber.i("text: %s", text);
                if (mandatory) {
                    if (text.length() > 0) {
                        setMandatory(false, header, context);
                    } else {
                        setMandatory(true, header, context);
                    }

                    //Anche la simple edit text può avere execute button disabilitato
                    if (setExecuteButton && dialog != null) {
                        dialog.setExecuteButton();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return layout;
    }

    /**
     * Marks or unmarks a header by color and suffix. For example, "Name" becomes "Name * " in red,
     * and unmarking returns "Name" in grey. Any " * " inside the title itself is removed too.
     */
    public void setMandatory(boolean mandatoryParam, TextView header, Context context) {
        if (mandatoryParam) {
            header.setTextColor(context.getResources().getColor(R.color.red));
            header.setText(header.getText().toString().replace(MANDATORY, "") + MANDATORY);
        } else {
            header.setTextColor(context.getResources().getColor(R.color.grey_words));
            header.setText(header.getText().toString().replace(MANDATORY, ""));

        }
    }

    private View getNumberEditText(Context context) {
        element = createSimpleTextView(context);
        EditText et = element.findViewById(R.id.edit_text);
        // Digits only, so a minus sign cannot be typed.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        return element;
    }

    private View getNumberEditTextSigned(Context context) {
        element = createSimpleTextView(context);
        EditText et = element.findViewById(R.id.edit_text);
        // The signed flag also allows a leading minus sign.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return element;
    }


    /**
     * Builds the single-select list: one row per option, all starting unchecked. The row whose
     * text equals predefine is then checked. The header is marked mandatory only when nothing was
     * preselected.
     */
    private View createValuesList(final Context context) {
        element = LayoutInflater.from(context).inflate(R.layout.value_select_listview, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, 0, 0, MARGINS);
        element.setLayoutParams(layoutParams);

        final TextView header = element.findViewById(R.id.header);
        header.setText(title);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        final LinearLayout layout = element.findViewById(R.id.select_custom_listview);

        boolean predefineNull = true;
        String id = "";
        int index = 0;
        for (int i = 0; i < options.size(); i++) {
            final View option = getOption(options.get(i), context);
            Timber.i("predefine: " + predefine + "option: " + options.get(i));
            // If predefine appears more than once, the last matching index wins.
            if (options.get(i).equals(predefine)) {
                id = options.get(i);
                index = i;
                predefineNull = false;
            }

            // Only the last row gets the rounded background, which closes the list visually.
            if (i == options.size() - 1) {
                option.setBackgroundResource(R.drawable.rounded_background);
            }

            layout.addView(option);
            // Captures the loop index as a final value so the click listener can pass it to
            // setSelected.
            final int count = i;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setSelected with this row's index unchecks every other row and checks this
                    // one. It also records the text in selected and can call the dialog's
                    // setExecuteButton.
                    setSelected(option, true, layout, count);
                    if (previousView != null && previousView != option) {
                        setSelected(previousView, false, layout, count);
                        previousView = option;
                    }
                }
            };
            option.findViewById(R.id.button).setOnClickListener(listener);
            option.setOnClickListener(listener);
            // Each row starts unchecked, so setExecuteButton is not called here. After the loop,
            // previousView is the last row.
            setSelected(option, false, layout, i);
            previousView = option;
        }

        // Preselection runs after every row is added, because setSelected walks all children of
        // layout to uncheck the others.
        if (!predefineNull) {
            setSelected(layout.getChildAt(index), true, layout, index);
        }

        setMandatory(predefineNull, header, context);


        return element;
    }

    /**
     * Switch row with half the configured height; integer division turns 101 into 50. The switch
     * itself is not read here: its listener comes from setOnCheckedListener, and its value is
     * whatever setValue stored in selected.
     */
    private View createSwitch(final Context context) {
        element = LayoutInflater.from(context).inflate(R.layout.reporting_switch_button, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height / 2);

        layoutParams.setMargins(0, 0, 0, MARGINS);
        element.setLayoutParams(layoutParams);

        TextView label = element.findViewById(R.id.label);
        label.setText(title);
        label.setTextAppearance(context, R.style.myTextViewMedium);
        CustomSwitch cs = element.findViewById(R.id.switch2);
        return element;
    }

    /**
     * Used to set a listener for switch button
     *
     * @param listener listener to attach
     */
    public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        // Does nothing for other types. It needs createElement to have run, since it looks up the
        // switch inside element.
        if (type.equals(DialogFormType.SWITCH)) {
            CustomSwitch cs = element.findViewById(R.id.switch2);
            cs.setOnCheckedChangeListener(listener);
        }
    }

    public void setValueChangedListener(TextWatcher watcher) {
        // Only SIMPLE_EDIT_TEXT forms accept the watcher, even though the multi-line and numeric
        // rows also set elementEditText. It is added after, and runs alongside, the mandatory
        // watcher.
        if (type.equals(DialogFormType.SIMPLE_EDIT_TEXT)) {
            elementEditText.addTextChangedListener(watcher);
        }
    }

    private View getOption(String option, Context context) {
        // requireNonNull throws NullPointerException if the context returns no inflater service.
        LayoutInflater inflater =
                (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view = inflater.inflate(R.layout.select_item, null);
        TextView textView = view.findViewById(R.id.option);
        textView.setText(option);
        return view;
    }

    /**
     * First unchecks the button of every child whose position differs from index. It then checks
     * or unchecks the given row. Checking also stores the row text in selected and can call the
     * dialog's setExecuteButton.
     */
    private void setSelected(View option, boolean select, LinearLayout layout, int index) {
        final ImageButton button = option.findViewById(R.id.button);
        Timber.i("index: %s", index);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (i != index) {
                ImageButton otherButton = view.findViewById(R.id.button);
                otherButton.setImageResource(R.drawable.btn_checkbox_disable);
            }
        }

        if (select) {
            TextView optionText = option.findViewById(R.id.option);
            selected = optionText.getText().toString();
            button.setImageResource(R.drawable.btn_checkbox_enable);

            //setto il pulsante solo quando cambia la selezione
            if (setExecuteButton) {
                dialog.setExecuteButton();
            }
        } else {
            button.setImageResource(R.drawable.btn_checkbox_disable);
        }
    }

    /**
     * Reads the value from where each type keeps it: param for DATE_TIME, the selected field for
     * SINGLE_SELECT and SWITCH, and the edit_text view for the text types.
     */
    public String getValue() {
        if (type.equals(DialogFormType.DATE_TIME) && param != null) {
            return (String) param;
        } else if (type.equals(DialogFormType.SINGLE_SELECT) || type.equals(DialogFormType.SWITCH)) {
            return selected;
        } else {
            EditText et = element.findViewById(R.id.edit_text);
            return et.getEditableText().toString();
        }
    }

    /**
     * Used to update value of dialogForm
     *
     * @param param result of call
     */
    public void setValue(String param) {
        // SINGLE_SELECT rows ignore this call. For SWITCH only the stored value changes, not the
        // switch view. Setting text on an EditText fires its watchers, including the mandatory
        // one.
        if (!type.equals(DialogFormType.SINGLE_SELECT)) {
            if (type.equals(DialogFormType.DATE_TIME)) {
                ((TextView) element.findViewById(R.id.date_time)).setText(param);
                this.param = param;
                //Need to update the TextView label too
                TextView label = element.findViewById(R.id.date_time_label);
                // An empty value marks the label mandatory again; a non-empty one clears the
                // marker.
                setMandatory(TextUtils.isEmpty(param), label, this.context);
            } else if (type.equals(DialogFormType.SWITCH)) {
                selected = param;
            } else {
                EditText et = element.findViewById(R.id.edit_text);
                if (et != null) {
                    et.setText(param);
                }
            }
        }
    }


    /**
     * Enable or not dialog form edittext. In case of disabled edittext, the color
     * is set to grey.
     *
     * @param enable true for enabling the element, false otherwise
     */
    public void enableElement(boolean enable) {
        // Disabling a date-time row stops taps from opening the picker, greys its value and calls
        // the dialog's setExecuteButton. Enabling one takes the else branch, where elementEditText
        // is null for this type, so nothing changes.
        if (type == DialogFormType.DATE_TIME && !enable) {
            element.setEnabled(false);
            element.setFocusable(false);
            TextView dateTime = element.findViewById(R.id.date_time);
            dateTime.setTextColor(dateTime.getResources().getColor(R.color.grey_select_language_list));
            dialog.setExecuteButton();
        } else {//setto il text in grigio

            if (elementEditText != null) {
                elementEditText.setEnabled(enable);
                if (!enable) {
                    elementEditText.setTextColor(elementEditText.getResources().getColor(R.color.grey_select_language_list));
                }
            }
        }
    }

    /**
     * Restyles the header and the edit_text view found in element, so the row's layout must
     * contain both ids.
     */
    public void setTextStyle() {
        if (element != null) {
            final TextView header = element.findViewById(R.id.header);
            header.setTextAppearance(context, R.style.myTextViewMedium);

            if (mandatory) {
                header.setTextColor(Color.RED);
            }
            EditText editText = element.findViewById(R.id.edit_text);
            editText.setTextAppearance(context, R.style.myTextViewEditext);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * One constant per builder that createElement can choose.
     */
    public enum DialogFormType {
        MULTI_EDIT_TEXT, SIMPLE_EDIT_TEXT,
        INTEGER_EDIT_TEXT, INTEGER_EDIT_TEXT_SIGNED,
        SINGLE_SELECT, DATE_TIME, SWITCH
    }
}
