/*
 * Holds a timestamp with a local and a management-system GMT offset, and chooses which offset to
 * show from the settings held by the application context. getGmt returns the management-system
 * offset only when that offset exists, the settings are named TENANT and choice_gmt maps to
 * MANAGEMENT_SYSTEM_GMT, both compared in any case; otherwise it returns the local offset.
 */
package com.bririno.janus.model;

import android.content.Context;

import com.bririno.janus.ApplicationContext;

import java.io.Serializable;

public class Time implements Serializable, GmtInterface {
    private static final String LOCAL_GMT = "LOCAL_GMT";
    private static final String MANAGEMENT_SYSTEM_GMT = "MANAGEMENT_SYSTEM_GMT";
    private static final String TENANT = "TENANT";
    private static final String CHOICE_GMT_KEY = "choice_gmt";
    Short localGmt;
    Short managementSystemGmt;
    public Long timestamp;

    public short getGmt(Context context) {
        try {
            UiSettings settings = ((ApplicationContext) (context.getApplicationContext())).getSettings();

            boolean showManagementSystemHour = false; // by default the app show local hour
            boolean checkSetting = false;
            // Example: settings named TENANT with choice_gmt "local_gmt" leave the flag false, so
            // localGmt is returned.
            if (managementSystemGmt != null &&
                    settings != null && /* to avoid crash */
                    TENANT.equalsIgnoreCase(settings.getName()) &&
                    settings.getValue().containsKey(CHOICE_GMT_KEY)) {

                if (MANAGEMENT_SYSTEM_GMT.equalsIgnoreCase(settings.getValue().get(CHOICE_GMT_KEY))) {
                    checkSetting = true;
                    showManagementSystemHour = true;
                } else {
                    if (LOCAL_GMT.equalsIgnoreCase(settings.getValue().get(CHOICE_GMT_KEY))) {
                        checkSetting = true;
                    }
                }
            }

            if (!checkSetting && showManagementSystemHour) {
                return -1;
            }

            return showManagementSystemHour ? managementSystemGmt : localGmt;
        } catch (Exception e) {
            return localGmt;
        }
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
