/*
 * Shows the settings screen as a retained fragment holding one master-detail view whose list has
 * three entries: account, SIP and info. Each entry is backed by a manager that builds its detail
 * panel. On the first pass create builds that view and its adapter. On later passes it reuses the
 * retained view and only refreshes its toolbar back button and dimension. Back handling and the
 * changed-values check are delegated to that view, so they need create to have run first.
 */
package com.bririno.janus.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bririno.janus.GeneralFragment;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.faac.jms.R;

import java.util.LinkedList;
import java.util.Objects;

import timber.log.Timber;

public class SettingsFragment extends GeneralFragment {

    private MasterDetailsFlowImpl masterDetailsInterface;
    public boolean changedValue = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Keeps this instance, and so masterDetailsInterface with its entered values, across
        // activity recreation; create relies on that to reuse the view instead of rebuilding it.
        setRetainInstance(true);
        create(inflater);
        return relativeLayout;
    }

    @Override
    protected void create(LayoutInflater inflater) {
        // On a rebuild the retained view is still a child of the previous layout. Removing that
        // layout's children detaches it, because a View that already has a parent cannot be added
        // to the new layout at the end of this method.
        if (relativeLayout != null && masterDetailsInterface != null) {
            relativeLayout.removeAllViewsInLayout();
        }
        relativeLayout = new RelativeLayout(getActivity());
        modifyStatusBar(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "menu.settings"));

        int viewDimensions = 30;
        if (Utils.isPortait(getActivity())) {
            viewDimensions = 35;
        }
        // Looked up on every call because a recreated activity has a new toolbar view, which the
        // retained flow must then use as its extra back button.
        View backButtonReference = getActivity().findViewById(R.id.toolbar_home_btn);
        // The managers in getSettingsMenuItems receive masterDetailsInterface, so it must be
        // assigned before the adapter items are built.
        if (masterDetailsInterface == null) {
            masterDetailsInterface = new MasterDetailsFlowImpl(
                    getActivity(), viewDimensions, backButtonReference);
            MasterDetailsListAdapterImpl appSettingsListAdapter = new MasterDetailsListAdapterImpl(
                    getActivity(), getSettingsMenuItems());
            masterDetailsInterface.setAdapter(appSettingsListAdapter);
        }
        else {
            masterDetailsInterface.setAdditionalBackButton(backButtonReference);
            masterDetailsInterface.setViewDimensions(viewDimensions);
        }
        relativeLayout.addView(masterDetailsInterface);
    }

    /**
     * Builds the entries in display order. The account title uses a literal key, while the SIP and
     * info titles use the full name returned by getResourceName as the localization key.
     */
    private LinkedList<SettingsMenuItem> getSettingsMenuItems() {
        final LinkedList<SettingsMenuItem> items = new LinkedList<>();

        final AccountManager accountManager = new AccountManager(masterDetailsInterface, getActivity());
        items.add(new SettingsMenuItem(
                LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "settings.account"),
                R.drawable.btn_account_gray,
                accountManager.getAccountInterface()));

        final SipSettingsManager sipSettingsManager = new SipSettingsManager(masterDetailsInterface, getActivity());
        items.add(new SettingsMenuItem(
                LocalizationManager.getLocalizedValue(getActivity(), getActivity().getResources().getResourceName(R.string.sip)),
                R.drawable.btn_call_gray,
                sipSettingsManager.getSipInterface()));

        final InfoManager infoManager = new InfoManager(masterDetailsInterface, getActivity());
        items.add(new  SettingsMenuItem(
                LocalizationManager.getLocalizedValue(getActivity(), getActivity().getResources().getResourceName(R.string.settings_info)),
                R.drawable.btn_info_gray,
                infoManager.getInfoInterface()));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        return items;
    }

    @Override
    public void onBackButton() {
        if (masterDetailsInterface != null) {
            masterDetailsInterface.onBackPressed();
        }
    }

    @Override
    public boolean isFragmentBackbutton() {
        Timber.i("isFragmentBackButton");
        if(masterDetailsInterface != null){
            Timber.i("use backbutton: %s", masterDetailsInterface.useBackButton());
            return masterDetailsInterface.useBackButton();
        }
        return false;
    }

    public MasterDetailsFlowImpl getMasterDetailsInterface(){
        return masterDetailsInterface;
    }

    /**
     * Requires create to have run, because masterDetailsInterface is null before then.
     */
    public boolean containsChangedValues(){
        return masterDetailsInterface.containsChangedValues();
    }

}
