/*
 * Lists the cashier devices configured for the current user and lets the user open one for editing
 * or add a new one. onCreateView inflates the layout, builds a ConfigurationPresenter and starts
 * it, and the presenter then reports back through showLoader, loadDevices, setAddDevice and
 * onError. Both a row click and the add button push an UpdateDeviceFragment, carrying the clicked
 * row's configuration or null. The root view is kept in a field because every callback looks up
 * its widgets through it.
 */
package com.bririno.cashier.view.configuration;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.cashier.presenter.configuration.ConfigurationContract;
import com.bririno.cashier.presenter.configuration.ConfigurationPresenter;
import com.bririno.cashier.services.configuration.response.CashierConfigurationDTO;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.adapter.ConfigurationDevicesAdapter;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.faac.jms.R;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ConfigurationFragment extends BaseFragment implements ConfigurationContract.View {

    private View view;
    private ConfigurationContract.Presenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is assigned before presenter.start so that callbacks arriving during start already
        // find the inflated layout.
        view = inflater.inflate(R.layout.cashier_configuration_fragment, container, false);

        presenter = new ConfigurationPresenter(this);
        presenter.start();
        setLabels();
        showBackBtn();

        return view;
    }

    private void openUpdateView(CashierConfigurationDTO dto) {
        // Receives null from the add button and the clicked row's configuration from the list.
        getCashierActivity().pushFragment(new UpdateDeviceFragment(), dto);
    }

    private void setLabels() {
        getCashierActivity().setStatusBar(LocalizationManager.getLocalizedValue(getActivity(), R.string.cashier_configuration));
        TextView txtView = view.findViewById(R.id.no_items);
        txtView.setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.cashier_no_devices));
        txtView = view.findViewById(R.id.add_device_btn);
        txtView.setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.cashier_add_device));
    }

    public void setPresenter(ConfigurationContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadDevices(@NonNull List<? extends CashierConfigurationDTO> devices) {
        hideLoaderView();
        // An empty list leaves the no-items label visible and installs no adapter or click
        // listener.
        if (!devices.isEmpty()) {
            view.findViewById(R.id.no_items).setVisibility(View.GONE);
            ListView listView = view.findViewById(R.id.configuration_list);
            ConfigurationDevicesAdapter adapter = (ConfigurationDevicesAdapter) listView.getAdapter();
            // The adapter is created on the first non-empty load and reused afterwards, with
            // setItems plus notifyDataSetChanged refreshing the rows.
            if (adapter == null) {
                listView.setAdapter(new ConfigurationDevicesAdapter(devices, getActivity()));
            }
            else {
                adapter.setItems(devices);
                adapter.notifyDataSetChanged();
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read from the adapter at click time, so the listener sees the
                    // current list after later reloads.
                    CashierConfigurationDTO item = (CashierConfigurationDTO) parent.getAdapter().getItem(position);
                    openUpdateView(item);
                }
            });
        }
    }

    @Override
    public void onError() {
        showGenericError();
    }

    @Override
    public void showLoader() {
        showLoaderView();
    }

    @Override
    public void setAddDevice(boolean canAddDevice) {
        View addDeviceBtn = view.findViewById(R.id.add_device_btn);
        // The button appears only when the presenter allows adding and this device is not yet
        // configured. Otherwise it is hidden, so canAddDevice true on an already configured device
        // still hides it.
        if(canAddDevice && !Utils.isDeviceConfigured(Objects.requireNonNull(getActivity()))) {
            addDeviceBtn.setVisibility(View.VISIBLE);
            addDeviceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpdateView(null);
                }
            });
        }
        else {
            addDeviceBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
    }
}
