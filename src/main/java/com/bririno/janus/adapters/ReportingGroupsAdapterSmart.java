/*
 * Renders each reporting group of the inherited list as a plain white TextView whose text is the
 * group's localized name, looked up through report keys built from the group name, with the raw
 * name as fallback.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.reporting.ReportingUtils;
import com.faac.jms.R;

import java.util.List;
import java.util.Map;

public class ReportingGroupsAdapterSmart extends ReportingGroupsAdapter {
    public ReportingGroupsAdapterSmart(List<JasperResource> groups, Context context) {
        super(groups, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JasperResource item = (JasperResource) getItem(position);
        // convertView is not used; every call builds and styles a new TextView.
        TextView tvReportingGroup = new TextView(context);
        tvReportingGroup.setTextAppearance(context, R.style.myTextViewMedium);
        Map<String, String> reportKeys = ReportingUtils.getReportKeys("group", item.name);
        String localizedGroupName = LocalizationManager.getLocalizedValueLocalKey(context, reportKeys.get("key"), reportKeys.get("localKey"));

        // A null or empty localization falls back to item.name, so a group with no translation
        // still shows its raw name.
        tvReportingGroup.setText(localizedGroupName != null && !localizedGroupName.isEmpty() ? localizedGroupName : item.name);
        tvReportingGroup.setTextColor(Color.WHITE);
        tvReportingGroup.setPadding(40, 40, 40, 40);
        tvReportingGroup.setGravity(Gravity.CENTER_VERTICAL);

        return tvReportingGroup;
    }
}
