/*
 * Holds one log record and renders it as ordered label/value rows for display. getHashMapValues
 * fills a LinkedHashMap whose keys are localized labels and whose values come from the fields, the
 * inherited timestamp and the parsed detail JSON. mapToString flattens that JSON into a single
 * string.
 */
package com.bririno.janus.model;

import android.content.Context;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JournalLog extends Time {


    private Long id;
    private String action;
    private String severity;
    public String result;
    private Long userId;
    private String username;
    public Long managementSystemId;
    public Long virtualParkingId;
    public Long deviceId;
    public Long subDeviceId;
    private String ip;
    private String detail;

    /**
     * Rows keep insertion order. Each label key is the full "package:type/entry" name from
     * getResourceName, passed on to LocalizationManager. id, userId and action are dereferenced,
     * so they must be non-null. If two labels localize to the same text, the later value replaces
     * the earlier one in the earlier slot.
     */
    public LinkedHashMap<String, String> getHashMapValues(Context context){
        LinkedHashMap<String,String> values = new LinkedHashMap<>();
        values.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_id)),id.toString());
        // The format comes from "date.format.inline", with "dd.MM.yyyy hh:mm a" passed as the
        // fallback.
        values.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_timestamp)), Utils.getDateFormatted(LocalizationManager.getLocalizedValue(context, "date.format.inline", "dd.MM.yyyy hh:mm a"), timestamp, localGmt,context));
        values.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_operation_type)), "log");
        values.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_severity)),severity);
        values.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_userid)),userId.toString());
        values.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_username)),username);
        values.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_ip)),ip);
        // Underscores become spaces, so "open_gate" is shown as "open gate".
        values.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_action)),action.replaceAll("_", " "));
        // Binds into a HashMap, so rows follow hash order rather than the key order in the JSON.
        values.put(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_log_detail)),mapToString(new Gson().fromJson(detail, new HashMap<String, Object>().getClass())));
        return values;
    }

    /**
     * Joins each entry as "key - value" with no separator between entries: {"a":1,"b":"x"} can
     * give "a - 1b - x".
     */
    private String mapToString(Map<String, Object> map){
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            // Null values are skipped without a row.
            if (entry.getValue() == null){
                continue;
            }
            try{
                // Gson reads untyped JSON numbers as Double, and intValue truncates them, so 12.0
                // gives "12" and 2.7 gives "2". Booleans or nested objects fail the String cast,
                // and the catch drops them. The value is computed before anything is appended, so
                // a failed entry leaves no stray key.
                String value = entry.getValue() instanceof Double ? (((Double)entry.getValue()).intValue() +"") : (String) entry.getValue();
                stringBuilder.append(entry.getKey());
                stringBuilder.append(" - ");
                stringBuilder.append(value);
            }catch(Exception e){
            }
        }
        return stringBuilder.toString();
    }

    public JournalLog(){

    }




}
