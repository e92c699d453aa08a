/*
 * Lists the pass-type filter choices: a blank "---" entry, ticket and seasonal. Each constant
 * carries the parking value sent to the server, which is null for the blank entry. Labels are
 * localized on each toString call, and fromString looks a label up again.
 */
package com.bririno.janus.monitoring.enumfilters;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;

public enum PassTypeStatusEnum {

    /**
     * Fixed label with no server value; the other constructor is used for the localized entries.
     */
    EMPTY("---", null),
    TICKET(R.string.lpr_filter_passType_ticket, "transient_parking"),
    SEASONAL(R.string.lpr_filter_passType_seasonal, "seasonal_parking");

    //variable that assists the translation to other languages
    private int mResourceId;
    private String labelSendServer;
    private String resource;

    PassTypeStatusEnum(int resourceId, String labelSendServer) {

        mResourceId = resourceId;
        this.labelSendServer = labelSendServer;
    }

    PassTypeStatusEnum(String resource, String labelSendServer) {

        this.resource = resource;
        this.labelSendServer = labelSendServer;
    }

    public String getLabelSendServer() {
        return labelSendServer;
    }

    @Override
    public String toString() {
        // Needs ApplicationContext.context to be set for every constant except EMPTY.
        if (resource != null)
            return resource;
        else
            return LocalizationManager.getLocalizedValue(ApplicationContext.context, ApplicationContext.context.getResources().getResourceName(mResourceId));
    }

    public static PassTypeStatusEnum fromString(String text) {

        // Returns the first constant whose label equals the text, ignoring case, or null; server
        // values such as seasonal_parking are not matched.
        for (PassTypeStatusEnum b : PassTypeStatusEnum.values())
           if (b.toString().equalsIgnoreCase(text))
                return b;
        return null;
    }
}
