/*
 * Locale settings record: language, text direction, number separators, and display and report
 * date, time and decimal formats. A static method finds an entry by id.
 */
package com.bririno.janus.model;

import java.util.List;
import java.util.Objects;

public class Culture {

    public Long id;

    public String code;

    public String language;

    public String description;

    public boolean isRtl;

    public String numberDecimalSeparator;
    public String numberGroupSeparator;

    public String shortDateFormat;
    public String shortTimeFormat;
    public String longDateFormat;
    public String longTimeFormat;

    public String reportShortDateFormat;
    public String reportShortTimeFormat;
    public String reportLongDateFormat;
    public String reportLongTimeFormat;

    public String reportDecimalFormat;

    /**
     * Scans the list in order and returns the first element whose id equals the given one under
     * Objects.equals. A null id therefore matches the first entry whose id is also null. It
     * returns null when nothing matches or the list is empty; a null list throws.
     */
    public static Culture findCultureById(List<Culture> _cultres, Long id) {
        Culture _c = null;
        boolean _find = false;
        int i = 0;
        while (i < _cultres.size() && !_find) {
            if (Objects.equals(_cultres.get(i).id, id)) {
                _c = _cultres.get(i);
                _find = true;
            }
            i++;
        }
        return _c;
    }
}
