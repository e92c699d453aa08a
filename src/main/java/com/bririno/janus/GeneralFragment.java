/*
 * Base for screens that share the activity's title bar. Subclasses call modifyStatusBar to set the
 * title and wire the dashboard and back buttons, and showBackButton picks which of the two is
 * visible from the activity's fragment count. The dashboard button clears the activity's fragment
 * list and the whole back stack, asking for confirmation first when a settings screen has unsaved
 * changes. customOpenDashboard lets subclasses add their own steps to that path.
 */
package com.bririno.janus;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.DialogConfirmation;
import com.bririno.janus.monitoring.GeoFragment;
import com.bririno.janus.settings.SettingsFragment;
import com.faac.jms.R;

import java.util.Objects;

import timber.log.Timber;

public abstract class GeneralFragment extends Fragment {

    protected static final String TAG = "general_fragment";
    protected ViewGroup relativeLayout;
    /**
     * Reported by isFragmentBackbutton; it stays false unless a subclass sets it.
     */
    protected boolean fragmentBackbutton = false;

    abstract protected void create(LayoutInflater inflater);

    @SuppressLint("NewApi")
    protected void modifyStatusBar(String title) {
        // requireNonNull makes a detached fragment fail here with an exception instead of later.
        Objects.requireNonNull(getActivity()).findViewById(R.id.context_buttons).setVisibility(View.VISIBLE);
        ImageButton open_menu_button = (ImageButton)getActivity().findViewById(R.id.open_menu_button);

        getActivity().findViewById(R.id.go_dashboard_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (GeneralFragment.this instanceof SettingsFragment) {
                                SettingsFragment settingsFragment = (SettingsFragment) GeneralFragment.this;
                                // The localized settings_popup_back_to_dashboard text is a format
                                // that receives the localized settings_account text as its
                                // argument. Both lookup keys are full resource names from
                                // getResourceName, in the form package:type/name.
                                if (settingsFragment.containsChangedValues()) {
                                    // unsaved settings: ask for confirmation before leaving
                                    String message = String.format(
                                            LocalizationManager.getLocalizedValue(Objects.requireNonNull(settingsFragment.getActivity()),
                                                    Objects.requireNonNull(settingsFragment.getActivity()).getResources().getResourceName(R.string.settings_popup_back_to_dashboard)),
                                            LocalizationManager.getLocalizedValue(settingsFragment.getActivity(),
                                                    settingsFragment.getActivity().getResources().getResourceName(R.string.settings_account)));

                                    final DialogConfirmation dialog = new DialogConfirmation(settingsFragment.getActivity(), R.style.myDialog,
                                            message, LocalizationManager.getLocalizedValue(settingsFragment.getActivity(), "generic.info"));

                                    dialog.show();
                                    // Only the yes button's listener is set here; it opens the
                                    // dashboard first and then dismisses the dialog.
                                    dialog.findViewById(R.id.yes_button).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openDashboard();
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    openDashboard();
                                }
                            } else {
                                openDashboard();
                            }
                        } catch (Exception e) {
                            Timber.e(e, "error opening dashboard");
                        }
                    }
                });

        open_menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button works as back by handing off to the activity's onBackPressed.
                MenuActivity ma = (MenuActivity) v.getContext();
                ma.onBackPressed();
            }
        });
        TextView title_text = (TextView) getActivity().findViewById(R.id.title);
        title_text.setBackground(null);
        title_text.setText(title);
        showBackButton();
    }

    /**
     * Order matters: the activity's list is cleared, then the back stack is popped in full, since
     * a null name with POP_BACK_STACK_INCLUSIVE removes every entry. The subclass hook runs next,
     * then removeAllFragments. popBackStack only queues the pop, so it may not have happened yet
     * when the hook runs.
     */
    private void openDashboard() {
        ((MenuActivity) Objects.requireNonNull(getActivity())).fragList.clear();
        Objects.requireNonNull(getFragmentManager()).popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        customOpenDashboard();
        ((MenuActivity) getActivity()).removeAllFragments();
    }

    protected void customOpenDashboard() {
    }

    protected void showBackButton() {
        View open_menu_button = Objects.requireNonNull(getActivity()).findViewById(R.id.open_menu_button);
        ImageButton go_dashboard_button = (ImageButton) getActivity().findViewById(R.id.go_dashboard_button);
        // The fragListString size decides the mode. At 2 or fewer, the back button is hidden and
        // smartphones show the dashboard button; at 3 or more, the back button shows and
        // smartphones hide the dashboard button, except on a GeoFragment. On tablets this method
        // never changes the dashboard button.
        int size = ((MenuActivity) getActivity()).fragListString.size();
        Timber.i("remove fragment: size: " + size);
        if (size <= 2) {
            if (Utils.isSmartphone()) {
                go_dashboard_button.setVisibility(View.VISIBLE);
            }
            open_menu_button.setVisibility(View.GONE);
        } else {
            if (Utils.isSmartphone() && !(this instanceof GeoFragment)) {
                go_dashboard_button.setVisibility(View.GONE);
            }
            open_menu_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onBackButton() {
    }

    public boolean isFragmentBackbutton() {
        return fragmentBackbutton;
    }
}
