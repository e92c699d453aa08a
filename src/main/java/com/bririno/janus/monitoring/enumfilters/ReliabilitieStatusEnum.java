/*
 * Lists the reliability filter choices: a blank "---" entry, high and low. Each constant holds the
 * lower-case value sent to the server, which is null for the blank entry. toString resolves the
 * localized label and fromString turns a displayed label back into its constant.
 */
package com.bririno.janus.monitoring.enumfilters;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;

public enum ReliabilitieStatusEnum {

    /**
     * The blank entry has a literal label and no server value, so it needs no resource lookup.
     */
    EMPTY("---", null),
    HIGH(R.string.lpr_filter_reliability_high, "high"),
    LOW(R.string.lpr_filter_reliability_low, "low");

    //variable that assists the translation to other languages
    private int mResourceId;
    private String labelSendServer;
    private String resource;

    ReliabilitieStatusEnum(int resourceId, String labelSendServer) {

        mResourceId = resourceId;
        this.labelSendServer = labelSendServer;
    }

    ReliabilitieStatusEnum(String resource, String labelSendServer) {

        this.resource = resource;
        this.labelSendServer = labelSendServer;
    }

    public String getLabelSendServer() {
        return labelSendServer;
    }

    @Override
    public String toString() {
        // Every call other than for EMPTY looks up the label again, so a language change shows up
        // without rebuilding the enum.
        if (resource != null)
            return resource;
        else
            return LocalizationManager.getLocalizedValue(ApplicationContext.context, ApplicationContext.context.getResources().getResourceName(mResourceId));
    }

    /**
     * Compares against the localized labels, ignoring case, and returns null for any other text,
     * including null.
     */
    public static ReliabilitieStatusEnum fromString(String text) {

        for (ReliabilitieStatusEnum b : ReliabilitieStatusEnum.values())
            if (b.toString().equalsIgnoreCase(text))
                return b;
        return null;
    }
}
