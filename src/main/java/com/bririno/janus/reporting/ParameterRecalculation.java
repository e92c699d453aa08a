/*
 * Builds JSON payloads of report parameter values from a shared list of ReportTemplateParameter
 * objects. getJson finds each parameter that the edited parameter's slave dependencies name,
 * gathers the current values of that parameter's masters keyed by master id under "values", and
 * lists the slave ids under "controlIds". getSettedParams instead writes every typed parameter's
 * values into a flat object keyed by parameter id. Both paths read select types from their
 * selected options and other types from the value string. The master path marks null and empty
 * inputs with marker strings, while the full path uses empty strings. getJson reads editedParam,
 * which only the two-argument constructor sets.
 */
package com.bririno.janus.reporting;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.model.ReportTemplateParameter;
import com.bririno.janus.model.ReportTemplateParameterOption;
import com.bririno.janus.model.ReportTemplateParameterType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ParameterRecalculation {
    private List<ReportTemplateParameter> params;
    /**
     * Master-path markers: VALUE_NULL stands for a null value or the literal text "null", and
     * NO_SELECTED_VALUE stands for no selected option or an empty value.
     */
    private static final String VALUE_NULL = "~NULL~";
    private static final String NO_SELECTED_VALUE = "~NOTHING~";
    /**
     * Keys of the object returned by getJson: CONTROLSID holds the slave ids and VALUE holds the
     * master values.
     */
    private static final String CONTROLSID = "controlIds";
    private static final String VALUE = "values";

    private ReportTemplateParameter editedParam;

    public ParameterRecalculation(List<ReportTemplateParameter> params,  ReportTemplateParameter editedParam) {
        this.params = params;
        this.editedParam = editedParam;
    }

    public ParameterRecalculation(List<ReportTemplateParameter> params) {
        this.params = params;
    }

    public JSONObject getJson() {

        JSONObject json = new JSONObject();

        // A master shared by several slaves ends up as one entry, because the map is keyed by id
        // and a later put replaces the earlier one with the same values.
        Map<String, JSONArray> map = getMasters(editedParam.slaveDependencies);
        // The slave ids are copied as given, so ids that match no parameter still appear here,
        // even though they add nothing to the values.
        JSONArray paramControlIdArray = new JSONArray(editedParam.slaveDependencies);
        JSONObject valuesArray = new JSONObject();
        try {
            for (Iterator<Map.Entry<String, JSONArray>> it = map.entrySet().iterator(); it
                    .hasNext();) {
                Map.Entry<String, JSONArray> entry = it.next();
                valuesArray.put(entry.getKey().toString(), entry.getValue());
                // Each entry is removed as soon as it is copied, so the local map is empty when
                // the loop ends.
                it.remove();
            }
            json.put(VALUE, valuesArray);
            json.put(CONTROLSID, paramControlIdArray);
        } catch (JSONException e) {
            Timber.e(e, "error creating refresh params json");
        }

        return json;
    }

    /**
     * isSnapshot selects how datetime values are written and whether the scheduled-datetime key is
     * added.
     */
    public JSONObject getSettedParams(boolean isSnapshot) {

        JSONObject json = new JSONObject();

        Map<String, JSONArray> map = new HashMap<String, JSONArray>();
        addAllParamValues(map, isSnapshot);
        try {
            for (Iterator<Map.Entry<String, JSONArray>> it = map.entrySet().iterator(); it
                    .hasNext();) {
                Map.Entry<String, JSONArray> entry = it.next();
                json.put(entry.getKey().toString(), entry.getValue());
                it.remove();
            }
            Timber.i("json: %s", json.toString());
        } catch (JSONException e) {
            Timber.e(e, "error creating refresh params json");
        }

        return json;
    }

    /**
     * Each control id is matched to the first parameter with that id, and the flag stops the
     * search there. Ids with no match are skipped without error.
     */
    private Map<String, JSONArray> getMasters(List<String> controlIds) {

        HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();

        for (int i = 0; i < controlIds.size(); i++) {

            boolean flag = false;

            for (int j = 0; j < params.size() && !flag; j++) {
                if (controlIds.get(i).equals(params.get(j).id)) {
                    flag = true;
                    addToMasterMap(params.get(j), map);
                }
            }
        }
        return map;
    }

    /**
     * Parameters with a null type are skipped, so they are absent from the output entirely.
     */
    private void addAllParamValues(Map<String, JSONArray> map, boolean isSnapshot) {

        for (int i = 0; i < params.size(); i++) {

            ReportTemplateParameter sourceParam = params.get(i);

            if (sourceParam.type != null) {

                List<String> values = new ArrayList<String>();

                if (sourceParam.type.equals(ReportTemplateParameterType.MULTI_SELECT)
                        || sourceParam.type
                        .equals(ReportTemplateParameterType.MULTI_SELECT_CHECKBOX)
                        || sourceParam.type
                        .equals(ReportTemplateParameterType.SINGLE_SELECT)
                        || sourceParam.type
                        .equals(ReportTemplateParameterType.SINGLE_SELECT_RADIO)) {

                    // Example: options A (selected), B (not selected) and C (selected, value null)
                    // give ["A", ""]. If no option is selected, the result is [""].
                    boolean hasSelection = false;
                    for (ReportTemplateParameterOption option : sourceParam.options) {
                        Timber.i("value: %s", option.value);
                        if (option.isSelected) {
                            hasSelection = true;
                            if (option.value == null
                                    || option.value.equals("null")) {
                                values.add("");
                            } else {
                                values.add(option.value);
                            }
                        }
                    }
                    // add an empty value when no option is selected
                    if (!hasSelection) {
                        values.add("");
                    }
                } else {
                    // The literal string "null" is treated the same as a missing value, and both
                    // give [""].
                    if (sourceParam.value != null
                            && !sourceParam.value.equals("null")) {

                        if (sourceParam.value.isEmpty()) {
                            values.add("");
                        } else {

                            if (sourceParam.type
                                    .equals(ReportTemplateParameterType.SINGLE_VALUE_DATE)) {
                                // The parsed date is cleared to midnight in the default calendar
                                // and time zone. It is then sent as the text of Date.toString(),
                                // not as epoch milliseconds.
                                Date d = ApplicationContext.getUininxTimestamp(
                                        ApplicationContext.context,
                                        sourceParam.value, true);
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(d);
                                cal.set(Calendar.HOUR_OF_DAY, 0);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);
                                cal.set(Calendar.MILLISECOND, 0);
                                values.add("" + cal.getTime());
                            } else if (sourceParam.type
                                    .equals(ReportTemplateParameterType.SINGLE_VALUE_DATETIME)) {
                                Date d = ApplicationContext.getUininxTimestamp(
                                        ApplicationContext.context,
                                        sourceParam.value);
                                // Snapshots get a formatted "yyyy-MM-dd HH:mm:ss.SSS" string.
                                // Otherwise the epoch milliseconds are sent as a decimal string.
                                if (isSnapshot) {
                                    values.add(ApplicationContext
                                            .getDateFormattedFromTimeStamp(d.getTime(),
                                                    "yyyy-MM-dd HH:mm:ss.SSS"));
                                } else {
                                    values.add("" + d.getTime());
                                }
                            } else {
                                values.add(sourceParam.value);
                            }
                        }
                    } else {
                        values.add("");
                    }

                }
                // Entries are keyed by parameter id, so a later parameter with a duplicate id
                // replaces the earlier one.
                map.put(params.get(i).id, new JSONArray(values));
            }
        }

        // Outside snapshots, P_SCHEDULED_DATETIME_FROM_TO is added with a single empty string.
        // This happens only when at least one typed parameter was written, so an all-untyped or
        // empty list yields {}.
        if(!isSnapshot) {
            if(map.size() > 0){
                List<String> dateValue = new ArrayList<>();
                dateValue.add("");
                map.put("P_SCHEDULED_DATETIME_FROM_TO", new JSONArray(dateValue));
            }
        }
    }

    /**
     * For each id in the given parameter's masterDependencies, this writes the values of the first
     * matching parameter into the map, using marker strings instead of empty strings.
     */
    private void addToMasterMap(ReportTemplateParameter param, Map<String, JSONArray> map) {

        List<String> masters = param.masterDependencies;

        for (int i = 0; i < masters.size(); i++) {

            boolean flag = false;

            for (int j = 0; j < params.size() && !flag; j++) {

                if (masters.get(i).equals(params.get(j).id)) {

                    flag = true;

                    ReportTemplateParameter sourceParam = params.get(j);

                    List<String> values = new ArrayList<String>();

                    // Example: no selected option gives ["~NOTHING~"], and a selected option whose
                    // value is null gives ["~NULL~"].
                    if (sourceParam.type.equals(ReportTemplateParameterType.MULTI_SELECT)
                            || sourceParam.type
                                    .equals(ReportTemplateParameterType.MULTI_SELECT_CHECKBOX)
                            || sourceParam.type
                                    .equals(ReportTemplateParameterType.SINGLE_SELECT)
                            || sourceParam.type
                                    .equals(ReportTemplateParameterType.SINGLE_SELECT_RADIO)) {

                        boolean hasSelection = false;
                        for (ReportTemplateParameterOption option : sourceParam.options) {
                            Timber.i("value: %s", option.value);
                            if (option.isSelected) {
                                hasSelection = true;
                                if (option.value == null
                                        || option.value.equals("null")) {
                                    values.add(VALUE_NULL);
                                } else {
                                    values.add(option.value);
                                }
                            }
                        }
                        // mark the master as having no selection
                        if (!hasSelection) {
                            values.add(NO_SELECTED_VALUE);
                        }
                    } else {
                        // For non-select masters, a null or "null" value gives ["~NULL~"], ""
                        // gives ["~NOTHING~"], and any other string is passed through unchanged,
                        // with no date conversion.
                        if (sourceParam.value != null
                                && !sourceParam.value.equals("null")) {
                            if(sourceParam.value.isEmpty()){
                                values.add(NO_SELECTED_VALUE);
                            }else {
                                values.add(sourceParam.value);
                            }
                        } else {
                            values.add(VALUE_NULL);
                        }

                    }
                    // The master's id is the key, so masters shared across slaves or repeated in
                    // the list collapse into one entry.
                    map.put(params.get(j).id, new JSONArray(values));
                }
            }
        }
    }
}
