/*
 * Describes one named action parameter, with a type and a list of candidate values. Its two
 * methods turn values into display strings. When the parameter type is INTEGER or INTEGER_LIST, a
 * value is rounded, so 2.6 becomes "3". Any value the double cast rejects, such as a boxed Integer
 * or a null, falls back to plain string concatenation. The values list must be non-null before
 * either method is called.
 */
package com.bririno.janus.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ActionParameter {

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public Long id;
    public String name;
    public String description;
    public String identifier;

    public ActionParameterType parameterType;
    public List<ActionParameterValue> values;

    /**
     * Returns one string per value, in list order. For a Double 4.0 on an INTEGER parameter the
     * result is "4". For a String value the cast throws, and the catch adds the text unchanged.
     */
    public List<String> getAllValues() {

        List<String> _list = new ArrayList<>();
        for (ActionParameterValue apv : values) {
            try {
                if (
                        ActionParameterType.INTEGER_LIST.equals(parameterType) ||
                                ActionParameterType.INTEGER.equals(parameterType))
                    _list.add("" + Math.round((double) apv.value));
                else
                    _list.add("" + apv.value);
            } catch (Exception e) {
                _list.add("" + apv.value);
            }
        }

        return _list;

    }

    /**
     * Walks values until the first entry with isPredefined set and formats it the same way as
     * getAllValues. It returns "" when no entry is predefined or the list is empty.
     */
    public String getPredefine() {
        String _str = "";
        boolean _found = false;

        int i = 0;
        while (i < values.size() && !_found) {
            ActionParameterValue apv = values.get(i);
            if (apv.isPredefined) {

                try {
                    if (
                            ActionParameterType.INTEGER_LIST.equals(parameterType) ||
                                    ActionParameterType.INTEGER.equals(parameterType))
                        _str = "" + Math.round((double) apv.value);
                    else
                        _str = "" + apv.value;
                } catch (Exception e) {
                    _str = "" + apv.value;
                }
                _found = true;
            }
            i++;
        }

        return _str;

    }
}
