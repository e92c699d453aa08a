/*
 * Lists the congress ticket status filter choices: a blank "---" entry, then entered, exited,
 * issued and paid. Each constant pairs a localized label with the upper-case status sent to the
 * server, which is null for the blank entry. toString produces the label and fromString reverses
 * it.
 */
package com.bririno.janus.monitoring.enumfilters;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;

public enum CongressStatusEnum {

    /**
     * The blank entry keeps a fixed label and sends no value, so choosing it adds no status to the
     * request.
     */
    EMPTY("---", null),
    ENTRY_SUCESSUFL(R.string.congress_ticket_filter_status_entry_successful, "ENTERED"),
    EXIT_SUCESSFUL(R.string.congress_ticket_filter_status_exit_successful, "EXITED"),
    ISSUED(R.string.congress_ticket_filter_status_issued, "ISSUED"),
    PAID(R.string.congress_ticket_filter_status_paid, "PAYED");


    //variable that assists the translation to other languages
    private int mResourceId;
    private String labelSendServer;
    private String resource;

    CongressStatusEnum(int resourceId, String labelSendServer) {

        mResourceId = resourceId;
        this.labelSendServer = labelSendServer;
    }

    CongressStatusEnum(String resource, String labelSendServer) {

        this.resource = resource;
        this.labelSendServer = labelSendServer;
    }

    public String getLabelSendServer() {
        return labelSendServer;
    }

    @Override
    public String toString() {
        // Only EMPTY sets resource; every other constant reads its label through
        // LocalizationManager using the full resource name of its string id.
        if (resource != null)
            return resource;
        else
            return LocalizationManager.getLocalizedValue(ApplicationContext.context, ApplicationContext.context.getResources().getResourceName(mResourceId));
    }

    public static CongressStatusEnum fromString(String text) {

        // Text is compared with toString output, ignoring case, so the match follows the current
        // language; returns null when nothing matches.
        for (CongressStatusEnum b : CongressStatusEnum.values())
            if (b.toString().equalsIgnoreCase(text))
                return b;
        return null;
    }

}
