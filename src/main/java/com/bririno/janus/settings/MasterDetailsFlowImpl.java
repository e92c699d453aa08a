/*
 * A concrete flow that takes each details panel from the adapter's selected item. It needs
 * setAdapter before any panel is requested, because adapter is null until then.
 */
package com.bririno.janus.settings;

import android.content.Context;
import android.view.View;

//----------------------------- MasterDetailsFlowImpl -------------------------- /

public class MasterDetailsFlowImpl extends MasterDetailsFlow {

    public MasterDetailsFlowImpl(Context context, int listWidth, View additionalBackButton) {
        super(context, listWidth, additionalBackButton);
    }

    //----------------------------- getDetailsPanel -------------------------- /

    DetailsPanel getDetailsPanel() {
        return this.adapter.getSelectedDetailsPanel();
    }
}
