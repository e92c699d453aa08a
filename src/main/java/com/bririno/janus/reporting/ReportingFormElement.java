/*
 * Builds the Android views that let the user set one report template parameter (text or number
 * field, switch, date/time picker, multi-select list) and keeps param.value in step with what the
 * user enters. Each getter inflates a layout, sizes it with the static heightPx and marginsPx set
 * up in the constructor, stores the root in element and attaches listeners that write param.value.
 * When the IME done action, a switch toggle or the date dialog's OK sets a value, refreshParams
 * sends a recalculation request for parameters that have slave dependencies, and refreshElement
 * later redraws select lists through SelectManager. The check* and setWrong* methods look up views
 * inside element, so they work only after the matching getter has built it.
 */
package com.bririno.janus.reporting;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.CustomSwitch;
import com.bririno.janus.CustomTimePicker;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ReportingAction;
import com.bririno.janus.calendar.CalendarView;
import com.bririno.janus.dialog.GenericDialogContents;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.model.ReportTemplateParameter;
import com.bririno.janus.model.ReportTemplateParameterRuleType;
import com.bririno.janus.model.ReportTemplateParameterType;
import com.bririno.janus.model.ReportTemplateParameterValidationRule;
import com.faac.jms.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ReportingFormElement {
    
    /**
     * String forms of a boolean parameter's value: getSwitchElement writes them into param.value
     * and checkBoolean compares against FALSE, so the comparison is case sensitive.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    private final LayoutInflater inflater;
    final ReportTemplateParameter param;
    View element;
    private Context context;
    /**
     * Row height in pixels, static and so shared by every instance; it stays 0 until the first
     * constructor call computes it from 50dp. Edit texts use twice this height to fit both header
     * and field.
     */
    public static int heightPx;
    private static int marginsPx;
    
    /***
     * contructor of the class
     * @param report
     * @param reportDefinition
     * @param inflater
     * @param param
     */
    public ReportingFormElement(JasperResource report, JasperResource reportDefinition, LayoutInflater inflater, ReportTemplateParameter param, Context context, List<ReportTemplateParameter> reportTemplateParameters)
    {
        this.inflater = inflater;
        this.param = param;
        this.context = context;
        this.params = reportTemplateParameters;
        
        // The sizes are computed only while heightPx is still 0, so the context of the first
        // element built fixes heightPx and marginsPx for all later instances.
        synchronized (this) {
            if (heightPx == 0) {
                if (Utils.isSmartphone()) {
                    heightPx = (int) Utils.convertDpToPixels(context, 50);
                } else {
                    heightPx = (int) Utils.convertDpToPixels(context, 50);
                }
                marginsPx = (int) Utils.convertDpToPixels(context, 10);
            }
        }
        
    }
    
    /**
     * Builds the shared edit-text row with input type TYPE_NULL; getTextEditText and
     * getNumberEditText call this and then replace the input type.
     */
    public View getSimpleEditText()
    {
        element = inflater.inflate(R.layout.reporting_simple_edit_text, null, false);
        final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, heightPx * 2);
        params.setMargins(marginsPx,
                marginsPx, marginsPx, 0);
        element.setLayoutParams(params);
        
        ((EditText)element.findViewById(R.id.edit_text)).setInputType(InputType.TYPE_NULL);
        final TextView view = (TextView)element.findViewById(R.id.header);
        view.setText(param.label);
        
        final EditText text = (EditText) element.findViewById(R.id.edit_text);
        // Only a non-empty value is copied into the field, so a null or empty value leaves the
        // hint visible.
        if (param.value != null && !param.value.isEmpty()) {
            text.setText(param.value);
        }
        
        // The mandatory marker depends on the field text after prefilling: a mandatory parameter
        // with no value gets the red " * " header and the mandatory hint, and any other case gets
        // the grey header and the optional hint.
        if (param.isMandatory && (text.getText() == null || text.getText().length() == 0)) {
            setMandatory(true, view);
            
            ((EditText)element.findViewById(R.id.edit_text)).setHint(LocalizationManager.getLocalizedValue(context, "reporting.is_mandatory"));
        }
        else
        {
            setMandatory(false, view);
            ((EditText)element.findViewById(R.id.edit_text)).setHint(LocalizationManager.getLocalizedValue(context, "reporting.not_mandatory"));
        }
        
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke updates param.value, but no recalculation is sent from here; that
                // waits for the IME done action below.
                param.value = s.toString();
            }
        });
        
        ((EditText)element.findViewById(R.id.edit_text)).setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                Timber.i("action id: " + actionId + " action done id: " + EditorInfo.IME_ACTION_DONE);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Typed text reaches param.value as it changes. The IME "done" action also
                    // triggers the recalculation.
                    param.value = ((EditText)element.findViewById(R.id.edit_text)).getEditableText().toString();
                    refreshParams(param, ReportingFormElement.this.params, context);
                }
                // Returning false leaves the event unconsumed, so the editor still performs its
                // default handling of the action.
                return false;
            }
        });
        
        return element;
    }
    
    public View getTextEditText()
    {
        // Reuses the full edit-text setup, including listeners and the mandatory marker, and
        // changes only the input type.
        element = getSimpleEditText();
        ((EditText)element.findViewById(R.id.edit_text)).setInputType(InputType.TYPE_CLASS_TEXT);
        return element;
    }
    
    public View getNumberEditText()
    {
        element = getSimpleEditText();
        ((EditText)element.findViewById(R.id.edit_text)).setInputType(InputType.TYPE_CLASS_NUMBER);
        return element;
    }
    
    public View getSwitchElement()
    {
        element = inflater.inflate(R.layout.reporting_switch_button, null, false);
        final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, heightPx);
        params.setMargins(marginsPx,
                marginsPx, marginsPx, 0);
        element.setLayoutParams(params);
        
        ((TextView)element.findViewById(R.id.label)).setText(param.label);
        CustomSwitch customSwitch = (CustomSwitch) element.findViewById(R.id.switch2);
        // The switch is set before its listener is attached, so this initial state does not
        // trigger a refresh. param.value is set to match the displayed state.
        customSwitch.setChecked(TRUE.equals(param.value));
        // Any stored value other than exactly "true" (null, empty or "True") shows the switch off
        // and is normalised to "false", so param.value is never null after this method.
        param.value = customSwitch.isChecked() ? TRUE : FALSE;
        
        customSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Timber.i("is checked: %s", isChecked);
                if (isChecked) {
                    param.value = TRUE;
                }
                else
                {
                    param.value = FALSE;
                }
                // Each user toggle sends a recalculation, though refreshParams does nothing when
                // the parameter has no slave dependencies.
                refreshParams(param, ReportingFormElement.this.params, context);
            }
        });
        return element;
    }
    
    /**
     * The content view passed in is the dialog body and must contain DatePicker1 and
     * date_time_title; the same view is handed to a new dialog on every tap of the row.
     */
    public View getDateAndTimeElement(final View content)
    {
        element = inflater.inflate(R.layout.reporting_date_time, null, false);
        final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, heightPx);
        params.setMargins(marginsPx,
                marginsPx, marginsPx, 0);
        element.setLayoutParams(params);
        
        final TextView view = ((TextView)element.findViewById(R.id.date_time_label));
        view.setText(param.label);
        
        if (param.isMandatory && (param.value == null || param.value.isEmpty())) {
            setMandatory(true, view);
        }
        else
        {
            setMandatory(false, view);
        }
        
        final TextView dateTime = (TextView) element.findViewById(R.id.date_time);
        
        element.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final GenericDialogContents contents = new GenericDialogContents(v.getContext(), R.style.myDialog, R.layout.dialog) {
                    
                    @Override
                    protected void onClickCloseDialog() {
                        dismiss();
                    }
                    
                    @Override
                    public void onBackPressed() {
                        onClickCloseDialog();
                    }
                    
                    @Override
                    public void onClickOkDialog() {
                        // Three independent checks on param.type: a time value is the picker's
                        // time string, a date value is the calendar's selected date, and a
                        // date-time value joins both with one space. Any other type leaves
                        // param.value unchanged but still triggers the refresh and closes the
                        // dialog.
                        if (param.type.equals(ReportTemplateParameterType.SINGLE_VALUE_TIME)) {
                            final CustomTimePicker timePicker = (CustomTimePicker) findViewById(R.id.time_picker);
                            param.value = timePicker.getStringTime();
                            dateTime.setText(param.value + " >");
                        }
                        if (param.type.equals(ReportTemplateParameterType.SINGLE_VALUE_DATE)) {
                            final CalendarView calendar = (CalendarView) content.findViewById(R.id.DatePicker1);
                            param.value = calendar.getDateSelected();
                            dateTime.setText(param.value + " >");
                        }
                        if (param.type.equals(ReportTemplateParameterType.SINGLE_VALUE_DATETIME)) {
                            final CalendarView calendar = (CalendarView) content.findViewById(R.id.DatePicker1);
                            final CustomTimePicker timePicker = (CustomTimePicker) findViewById(R.id.time_picker);
                            param.value = calendar.getDateSelected() + " " + timePicker.getStringTime();
                            dateTime.setText(param.value + " >");
                        }
                        // Runs only after param.value holds the new selection, so the
                        // recalculation request carries the value just picked.
                        refreshParams(param, ReportingFormElement.this.params, ReportingFormElement.this.context);
                        dismiss();
                    }
                };
                
                ((TextView)content.findViewById(R.id.date_time_title)).setText(param.label);
                final CalendarView calendar = (CalendarView) content.findViewById(R.id.DatePicker1);
                calendar.setSelectedDate(calendar.getDateSelected());
                
                contents.setContent(content);
                contents.show();
            }
        });
       
              
        // A non-empty incoming value is parsed with the format from the parameter's DATE_FORMAT
        // rule. The loop does not stop early, so if several such rules exist the last one wins;
        // with none it falls back to "yyyy-MM-dd HH:mm:ss.SSS".
        if (param.value != null && !param.value.isEmpty()) {
            
            String format = null;
            
            for (ReportTemplateParameterValidationRule rule : param.validationRules) {
                if (rule.type.equals(ReportTemplateParameterRuleType.DATE_FORMAT)) {
                    format = rule.data.get("format");
                }
            }
            
            try {
                if (format == null) {
                    format = "yyyy-MM-dd HH:mm:ss.SSS";
                }
                
                // On success param.value is rewritten in the application's date-time format, so
                // later reads of the value use that display form. On a ParseException param.value
                // keeps its original text and the row shows only " >".
                final Date date = new SimpleDateFormat(format).parse(param.value);
                param.value = new SimpleDateFormat(ApplicationContext.getDateTimeFormat()).format(date);
                dateTime.setText(param.value + " >");
            } catch (ParseException e) {
                dateTime.setText(" >");
            }
               
        }
        
        return element;
    }
    
    /**
     * Set only by getMultiSelectCheckbox; refreshSelect and setContext check for null, so select
     * parameters built by other means are never redrawn.
     */
    private SelectManager selectManager;
    /**
     * The template's full parameter list, assigned in the constructor and passed to SelectManager
     * and to each recalculation request.
     */
    private List<ReportTemplateParameter> params;
    
    public View getMultiSelectCheckbox()
    {
        element = inflater.inflate(R.layout.value_select_listview, null, false);
        // Wrap-content height lets the row grow with the number of option views, while the header
        // alone is held at heightPx.
        final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(marginsPx,
                marginsPx, marginsPx, 0);
        element.setLayoutParams(params);
        
        final TextView view = ((TextView)element.findViewById(R.id.header));
        view.setText(param.label);
        view.getLayoutParams().height = heightPx;
        final LinearLayout listView = ((LinearLayout) element.findViewById(R.id.select_custom_listview));
       
        selectManager = new SelectManager(context, listView, param, this.params, view);
        selectManager.addViews();
        
        Timber.i("param: " + param.label + " is mandatory: " + param.isMandatory);
        
        // A mandatory select is marked as missing while SelectManager reports no selected items,
        // the same rule refreshSelect applies after a redraw.
        if (param.isMandatory && selectManager.getSelecteditems().isEmpty()) {
            setMandatory(true, view);
        }
        else
        {
            setMandatory(false, view);
        }
        
        return element;
    }
    
    public void refreshElement()
    {
        // Only the four select types have anything to redraw; every other type is left as it is.
        switch (param.type) {
            case SINGLE_SELECT:
            case SINGLE_SELECT_RADIO:
            case MULTI_SELECT:
            case MULTI_SELECT_CHECKBOX:
                refreshSelect();
                break;
            default:
                break;
        }
    }
    
    private void refreshSelect()
    {
        if (selectManager != null) {
            selectManager.refreshView(param);
            
            final TextView view = ((TextView) element.findViewById(R.id.header));
            
            if (param.isMandatory && selectManager.getSelecteditems().isEmpty()) {
                setMandatory(true, view);
            }
            else
            {
                setMandatory(false, view);
            }
        }
    }
    
    /**
     * Sends a recalculation only when the changed parameter has slave dependencies: it builds a
     * ParameterRecalculation JSON from the whole list and the changed parameter, then calls
     * ReportingAction with the server URL and token read from the context. With an empty
     * dependency list no request is made.
     */
    public static void refreshParams(final ReportTemplateParameter param, List<ReportTemplateParameter> params, final Context context)
    {
        
        if (param.slaveDependencies.size() > 0) {
            final ParameterRecalculation recalculation = new ParameterRecalculation(params,param);
            
            final String serverAddress = Utils.getServerUrl(context);
            final String token = Utils.getToken(context);
            
            final ReportingAction reportingAction = new ReportingAction();
            reportingAction.refreshReportParameters(serverAddress, token, context, recalculation.getJson());
            
            Timber.i("json: %s", recalculation.getJson().toString());
        }
    }

    /***
     * check if there is some multiselect value
     * @return
     */
    public boolean checkIsMandatoryMultiSelect()
    {
        // Returns true as soon as one option is selected and false for an empty option list; it
        // does not read param.isMandatory, so the caller decides whether the result matters.
        boolean isDone = false;
        
        for (int i=0; i<param.options.size() && !isDone; i++)
        {
            if (param.options.get(i).isSelected) {
                isDone = true;
            }
        }
        
        return isDone;
    }
    
    /***
     * check a text edit text element
     * @return
     */
    public boolean checkSingleValue()
    {
        // Reads the EditText text rather than param.value, so it needs element to have been built
        // by one of the edit-text getters.
        EditText editText = (EditText) element.findViewById(R.id.edit_text);
        
        if (editText.getEditableText() != null && editText.getEditableText().length() != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /***
     * check a date time elmenet
     * @return
     */
    public boolean checkDateTime()
    {
        // The literal text "null" counts as no value, like null or an empty string.
        return param.value != null && !param.value.equals("null") && !param.value.isEmpty();
    }
    
    /***
     * set the header for a multi select or a simple edit text
     * @param isWrong
     */
    public void setWrongParamHeader(boolean isWrong)
    {
        // Only adds the marker when isWrong is true; passing false leaves the header as it is, so
        // clearing happens only through setMandatory(false, ...) elsewhere in this class.
        TextView header = ((TextView)element.findViewById(R.id.header));
        if (isWrong) {
            setMandatory(true, header);
        }
    }
    
    /***
     * set the header for wrong parameter for date and time
     * @param isWrong
     */
    public void setWrongParamHeaderDateTime(boolean isWrong)
    {
        TextView header = ((TextView)element.findViewById(R.id.date_time_label));
        if (isWrong) {
            setMandatory(true, header);
        }
    }
    
    /***
     * set the header for boolean type
     * @param isWrong
     */
    public void setWrongParamBoolean(boolean isWrong)
    {
        TextView header = ((TextView)element.findViewById(R.id.label));
        if (isWrong) {
            setMandatory(true, header);
        }
    }
    
    /***
     * check if a boolean param is correct or not. A mandatory one must not be false
     * @return
     */
    public boolean checkBoolean()
    {
        // Needs param.value to be non-null, which getSwitchElement guarantees; a mandatory
        // parameter whose value is "false" fails, and a non-mandatory one always passes.
        Timber.i("is mandatory: " + param.isMandatory + " value: " + param.value + " " + (param.isMandatory && param.value.equals(FALSE)));
        return !(param.isMandatory && param.value.equals(FALSE));
    }
    
    public void setContext(Context context)
    {
        // The SelectManager keeps its own context reference, so it is updated here too so that
        // later redraws use the new context.
        if (selectManager != null) {
            selectManager.context = context;
        }
        
        this.context = context;
    }
    
    private void setMandatory(boolean isMandatory, TextView textView)
    {
        setMandatory(isMandatory, textView, context);
    }
    
    public static void setMandatory(boolean isMandatory, TextView textView, Context context)
    {
        // Every occurrence of " * " is stripped first, so repeated calls never stack markers: a
        // label "Start" becomes " * Start" in red, and a later call with false turns it back into
        // grey "Start". A label that itself contains " * " loses that text as well.
        final String mandatory = " * ";
        String text = textView.getText().toString().replace(mandatory, "");
        
        if (isMandatory) {
            textView.setTextColor(context.getResources().getColorStateList(R.color.red));
            text = mandatory + text;
        } else {
            textView.setTextColor(context.getResources().getColorStateList(R.color.grey_words));
        }

        textView.setText(text);
    }
    
}
