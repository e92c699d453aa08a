/*
 * Edits or registers this device's cashier configuration: a description, the serial number shown
 * read-only, and a parent node picked from a combo box. onCreateView sets the labels and footer
 * buttons, then onActivityCreated chooses how to build the UpdateDevicePresenter from the
 * arguments and starts it. The presenter calls back through loadExistingDevice, onSuccess, onError
 * and saveDeviceId. descriptionEditText and nodesAdapter exist only after createForm runs, and the
 * save button reads both, so a save tap before the form is built would fail. After a successful
 * save, management system properties for the chosen node are fetched into the application context.
 */
package com.bririno.cashier.view.configuration;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.cashier.presenter.configuration.UpdateDeviceContract;
import com.bririno.cashier.presenter.configuration.UpdateDevicePresenter;
import com.bririno.cashier.services.configuration.response.CashierConfigurationDTO;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.CashierDashboardActivity;
import com.bririno.janus.ApplicationContext;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.NodeAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.form.EditTextCustom;
import com.bririno.janus.form.FormItem;
import com.bririno.janus.model.ManagementSystemProperty;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class UpdateDeviceFragment extends BaseFragment implements UpdateDeviceContract.View {

    /**
     * Argument key for a device id, used when no configuration object is passed in the arguments.
     */
    public static final String DEVICE_ID = "deviceID";
    /**
     * Request code passed with the READ_PHONE_STATE request so the result can be matched to it.
     */
    private final int REQUEST_PERMISSION_PHONE_STATE = 1;

    private View view;
    private EditTextCustom descriptionEditText;
    private UpdateDeviceContract.Presenter presenter;
    private NodeAdapter nodesAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cashier_configuration_update_fragment, container, false);

        showBackBtn();
        setLabels();
        setFooterBtns();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are checked in order: a full configuration object first, then a device id
        // under DEVICE_ID. With no arguments at all, the presenter gets null.
        CashierConfigurationDTO device = getArguments() == null ? null : getArgumentByClass(CashierConfigurationDTO.class);
        if (device != null) {
            presenter = new UpdateDevicePresenter(this, device);
        } else {
            Long deviceId = getArguments() == null ? null : getArguments().getLong(DEVICE_ID);
            if(deviceId != null) {
                presenter = new UpdateDevicePresenter(this, deviceId.longValue());
            }
            else {
                presenter = new UpdateDevicePresenter(this, null);
            }
        }
        // start runs after onCreateView, so the layout that createForm fills already exists.
        presenter.start();
    }

    private void setLabels() {
        getCashierActivity().setStatusBar(LocalizationManager.getLocalizedValue(getActivity(), R.string.cashier_configuration));
        TextView txtView = view.findViewById(R.id.back_btn);
        txtView.setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.generic_back));
        txtView = view.findViewById(R.id.next_btn);
        txtView.setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.generic_save));
    }

    private void setFooterBtns() {
        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no node is selected, null is sent as the node id.
                Long nodeId = (nodesAdapter.getSelectedNode() == null ? null : nodesAdapter.getSelectedNode().getNodeId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // this permission is asked for on API >= 26 before the device is saved
                    int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                    // Without the permission, this tap only requests it and does not save.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // ask permission if you don't already have it
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_PHONE_STATE);
                    }
                    else {
                        showLoaderView();
                        // Build.SERIAL, the identifier the dashboard's configuration check sends, so
                        // a registered device is found again.
                        presenter.updateDevice(Build.SERIAL, descriptionEditText.getValue(), nodeId);
                    }
                }
                else {
                    showLoaderView();
                    presenter.updateDevice(Build.SERIAL, descriptionEditText.getValue(), nodeId);
                }
            }
        });
    }

    private void createForm(CashierConfigurationDTO dto) {
        setComboBox();
        LinearLayout container = view.findViewById(R.id.container);
        // The description starts from the existing configuration, or empty for a new device. It is
        // mandatory, and its listener disables the save button while it is empty.
        descriptionEditText = new EditTextCustom(getActivity(), getActivity().getResources().getResourceName(R.string.cashier_description), dto != null ? dto.getDescription() : "", LocalizationManager.getLocalizedValue(getActivity(), R.string.cashier_description));
        descriptionEditText.setListener(new FormItem.Listener() {
            @Override
            public void onValueChanged(FormItem field) {
                View nextBtn = view.findViewById(R.id.next_btn);
                if (TextUtils.isEmpty(field.getValue())) {
                    nextBtn.setEnabled(false);
                } else {
                    nextBtn.setEnabled(true);
                }
            }
        });
        descriptionEditText.setMandatory(true);
        container.addView(descriptionEditText, 0);
        // This field is for display only. Save sends an existing device's own identifier, and for
        // a new device the serial read at click time.
        EditTextCustom serialNumberEditText = new EditTextCustom(getActivity(), getActivity().getResources().getResourceName(R.string.cashier_serial_number), dto != null ? dto.getMobileIdentifier() : Build.SERIAL, LocalizationManager.getLocalizedValue(getActivity(), R.string.cashier_serial_number));
        // Both fields are inserted at index 0, so the serial number, added second, ends up above
        // the description.
        container.addView(serialNumberEditText, 0);
        serialNumberEditText.setViewEnabled(false);

        final ComboBox comboBox = view.findViewById(R.id.nodes_combo);
        // Node choices come from the dashboard presenter's getAllNodesNoDevices, so the host
        // activity must be a CashierDashboardActivity.
        nodesAdapter = new NodeAdapter(((CashierDashboardActivity) getActivity()).getPresenter().getAllNodesNoDevices(), getActivity());
        comboBox.setAdapter(nodesAdapter);
        // Preselects the device's current parent node when it has one. The combo label then
        // switches from the placeholder set by setComboBox to that node's name.
        if (dto != null && dto.getFatherNodeId() != null) {
            nodesAdapter.setSelectedNode(dto.getFatherNodeId());
        }
        if (nodesAdapter.getSelectedNode() != null) {
            comboBox.setLabel(nodesAdapter.getSelectedNode().name);
        }
        comboBox.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row updates the adapter selection first, then hides the list and
                // shows the chosen node's name, or an empty label if none resolves.
                nodesAdapter.setSelected(position);
                comboBox.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
                ParkingTreeNode selectedItem = nodesAdapter.getSelectedNode();
                comboBox.setLabel(selectedItem == null ? "" : selectedItem.name);
            }
        });
    }

    /**
     * Styles the node combo box and sizes its list from the popup background bitmap. Decoding at
     * DENSITY_DEFAULT (160 dpi) on tablets and DENSITY_XXHIGH (480 dpi) on phones scales the
     * bitmap differently, so for the same drawable the height passed to resetListDimensions is
     * about three times larger on a phone.
     */
    private void setComboBox() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        ComboBox comboBox = view.findViewById(R.id.nodes_combo);

        if (Utils.isTablet(getActivity())) {
            options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        } else {
            options.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.box_action_popup, options);
        // Placeholder label shown until createForm sets a selected node's name.
        comboBox.setLabel(LocalizationManager.getLocalizedValue(getActivity(), getResources().getResourceName(R.string.action_nodes)));
        comboBox.setPickerBackground(getResources().getDrawable(R.drawable.box_action_popup));
        comboBox.setListBackground(getResources().getColor(R.color.blue_background));
        comboBox.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover);
        comboBox.resetListDimensions(bitmap.getHeight());
        comboBox.bringToFront();
    }

    @Override
    public void onSuccess() {
        hideLoaderView();
        // The success dialog opens before the settings request, so it shows even if that request
        // fails.
        ManageDialog.openDialog(LocalizationManager.getLocalizedValue(getActivity(), R.string.cashier_success_update), getActivity(), true);

        //Update ms properties
        getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        ParkingAction action = new ParkingAction();
        // Settings are fetched for the node currently selected in the combo box, which is null if
        // none was chosen.
        action.getManagementSettings(Utils.getToken(getActivity()), Utils.getServerUrl(getActivity()), getActivity(), nodesAdapter.getSelectedNode(), null, new ParkingAction.Listener() {
            @Override
            public void onActionSuccess(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    JSONArray items = response.getJSONArray("items");
                    List<ManagementSystemProperty> list = new ArrayList<>();
                    // Each items entry holds its property under "managementsystemproperty", and
                    // Gson maps that object to ManagementSystemProperty. For three entries, the
                    // application context ends up with a list of three.
                    for (int i = 0; i < items.length(); i++) {

                        ManagementSystemProperty msp = gson.fromJson(items.getJSONObject(i).getJSONObject("managementsystemproperty").toString(), ManagementSystemProperty.class);
                        list.add(msp);

                        ApplicationContext appContext = ((ApplicationContext) getActivity().getApplicationContext());
                        appContext.setMsProperties(list);
                    }

                } catch (Exception e) {
                    // Any JSON or parsing failure, such as a missing key, is only logged, and
                    // entries parsed before it have already been passed to setMsProperties.
                    Timber.e(e);
                }
            }

            @Override
            public void onActionError(String error) {
            }
        });
    }

    @Override
    public void onError() {
        hideLoaderView();
        // Hides the loader started by the save tap before showing the generic error.
        showGenericError();
    }

    public void setPresenter(UpdateDeviceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadExistingDevice(@NonNull CashierConfigurationDTO existingDevice) {
        // This is the only caller of createForm, so the form and the save-button state exist only
        // after the presenter delivers a device here.
        createForm(existingDevice);
    }

    @Override
    public void saveDeviceId(long deviceId) {
        // Persists the id the presenter reports through Utils.saveDeviceId.
        Utils.saveDeviceId(getActivity(), deviceId);
    }
}
