package com.bririno.janus.form;

import android.content.Context;
import android.view.View;

import com.bririno.janus.settings.DetailsPanel;
import com.bririno.janus.settings.MasterDetailsFlow;
import com.faac.jms.R;

/**
 * A select whose choices are shown in a panel of their own. The panel opens in the master/details
 * flow when there is one; otherwise it replaces the fields (R.id.accountFields) of oldPanel, and
 * whoever closes it shows them again.
 */
public class SelectCustomNewPanel extends SelectCustom {
    // No initializers: getOnClickListener runs inside the super constructor and must not have its
    // fields overwritten afterwards.
    private MasterDetailsFlow masterInterface;
    private DetailsPanel panel;
    private DetailsPanel oldPanel;

    public SelectCustomNewPanel(Context context, String key, String value, String header, MasterDetailsFlow masterInterface, DetailsPanel panel, String id) {
        this(context, key, value, header, masterInterface, panel, id, null);
    }

    public SelectCustomNewPanel(Context context, String key, String value, String header, MasterDetailsFlow masterInterface, DetailsPanel panel, String id, DetailsPanel oldPanel) {
        super(context, key, value, header, id);
        this.masterInterface = masterInterface;
        this.panel = panel;
        this.oldPanel = oldPanel;
    }

    public DetailsPanel getPanel() {
        return panel;
    }

    @Override
    protected OnClickListener getOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPanel();
            }
        };
    }

    private void openPanel() {
        if (panel == null) return;
        if (masterInterface != null) {
            masterInterface.addDetailsPanel(panel);
        } else if (oldPanel != null) {
            View fields = oldPanel.findViewById(R.id.accountFields);
            if (fields != null) {
                fields.setVisibility(View.GONE);
            }
            if (panel.getParent() == null) {
                oldPanel.addView(panel);
            }
        }
    }
}
