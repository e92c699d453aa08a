package com.bririno.janus.reporting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bririno.janus.model.JasperResource;
import com.faac.jms.R;

import java.util.List;

/*
* TemplatePagePortrait implements the template (listed reports) for portrait mode.
* receives a group of reports in list and adds them all (the difference with Landscape mode, is that there is no
* splitting of the list.
* creates a template (to display a report) for each report
 */
public class TemplatePagePortrait extends TemplatePage {

    public static final int ELEMENTS = 5;
    private LinearLayout layout;
    private List<JasperResource> resources;
    /**
     * This field, not the one in TemplatePage, is the one the constructor sets and create() uses.
     */
    private int height;

    public TemplatePagePortrait(List<JasperResource> resources, View parent,
                                JasperResource currentGroup, Reporting reporting, int height) {
        this.resources = resources;
        this.parent = parent;
        this.currentGroup = currentGroup;
        this.reporting = reporting;
        this.height = height;
    }

    /**
     * Every resource goes into a single template_list with no split, so an empty list gives an
     * empty page.
     */
    public void create() {
        layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.reporting_template_page, null);
        for (final JasperResource res : resources) {
            // layout was inflated from parent's context, so this is the same context as parent's.
            View template = new ReportingUtils().getTemplate(layout.getContext(), res, 300, height, reporting);
            template.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    generateReport(currentGroup, res);
                }
            });
            // The same view is found on every pass, so templates are appended in list order.
            LinearLayout templateList = (LinearLayout) layout.findViewById(R.id.template_list);
            templateList.addView(template);
        }
    }

    /**
     * Null until create() has run.
     */
    public LinearLayout getLayout() {
        return layout;
    }

}
