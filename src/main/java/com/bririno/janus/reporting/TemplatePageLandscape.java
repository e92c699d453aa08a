package com.bririno.janus.reporting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bririno.janus.model.JasperResource;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

/*TemplatePageLandscape implements the template (listed reports) for landscape mode.
* Receives a group of reports in list and adds them appending ELEMENTS (defined with 3) at most to the layout
* if number of reports to display is greater than ELEMENTS, a new list is split to include only those reports
* creates a template (to display a report) for each report
*
*/
public class TemplatePageLandscape extends TemplatePage {

    public static final int ELEMENTS = 3;
    private LinearLayout layout;
    private List<JasperResource> resources;

    public TemplatePageLandscape(List<JasperResource> resources, View parent, JasperResource currentGroup, Reporting reporting, int height) {
        this.resources = resources;
        this.parent = parent;
        this.currentGroup = currentGroup;
        this.reporting = reporting;
        this.height = height;
    }

    /**
     * The first ELEMENTS resources go to the left column and all the rest to the right, with no
     * upper limit. For example, 5 resources give 3 left and 2 right, 8 give 3 and 5, and 2 give 2
     * and an empty right column.
     */
    public void create() {
        // With a null root the XML root's layout params are not applied; the caller attaches the
        // view returned by getLayout().
        layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.reporting_template_page, null);
        List<JasperResource> leftResources;
        List<JasperResource> rightResources = new ArrayList<>();
        if (resources.size() > ELEMENTS) {
            // subList returns views over resources, not copies, so resources must not change
            // structurally while create() runs.
            leftResources = resources.subList(0, ELEMENTS);
            rightResources = resources.subList(ELEMENTS, resources.size());
        } else
            leftResources = resources.subList(0, resources.size());
        LinearLayout leftList = (LinearLayout) layout.findViewById(R.id.left_list);
        LinearLayout rightList = (LinearLayout) layout.findViewById(R.id.right_list);
        populateLayout(leftResources, leftList, height);
        populateLayout(rightResources, rightList, height);
    }

    private void populateLayout(final List<JasperResource> resources, LinearLayout parent, int height) {
        for (final JasperResource res : resources) {

            // Each template has a fixed width of 300 and the page height.
            View template = new ReportingUtils().getTemplate(parent.getContext(), res, 300, height, reporting);
            template.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener keeps its own res, while the group is always this page's
                    // currentGroup.
                    generateReport(currentGroup, res);
                }
            });
            parent.addView(template);
        }
    }

    /**
     * Null until create() has run.
     */
    public LinearLayout getLayout() {
        return layout;
    }
}
