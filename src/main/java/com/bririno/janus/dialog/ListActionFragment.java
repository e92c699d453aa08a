/*
 * Fragment whose view is the alarms_details_list layout, with no other behavior.
 */
package com.bririno.janus.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.faac.jms.R;

public class ListActionFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root with attach false leaves adding the view to the fragment manager.
        return inflater.inflate(R.layout.alarms_details_list, null , false);
    }
}
