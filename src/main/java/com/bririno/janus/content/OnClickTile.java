/*
 * Binds click behaviour to tile views. chooseFunction loads localized properties through Data and,
 * depending on the TileFunction, installs one listener on the given view. Most listeners either
 * swap a fragment into R.id.content of the hosting MenuActivity with a back-stack entry, or start
 * CashierDashboardActivity with a "fragment" extra that names the screen to show. The cashier
 * shift path is the longest: it checks for a stored device id, shows LoginDialog, asks the shift
 * service for the current shift, and then displays, opens or resumes a shift; each callback of
 * that chain ends by hiding the loading view shown at the start. Many listeners cast the view's
 * context to MenuActivity or Activity, so the views must live in such an activity.
 */
package com.bririno.janus.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.cashier.services.shift.response.CashierShiftResponse;
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.cashier.services.shift.response.ShiftStatus;
import com.bririno.cashier.view.CashierDashboardActivity;
import com.bririno.cashier.view.LoginDialog;
import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.actions.ReportingAction;
import com.bririno.janus.actions.RequestAction;
import com.bririno.janus.asynctask.AsyncGetAllVideos;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.monitoring.AlarmTicketFragment;
import com.bririno.janus.monitoring.CongressTicketFragment;
import com.bririno.janus.monitoring.GeoFragment;
import com.bririno.janus.monitoring.LPRFragment;
import com.bririno.janus.monitoring.Monitoring;
import com.bririno.janus.monitoring.NewParking;
import com.bririno.janus.monitoring.Occupancy;
import com.bririno.janus.monitoring.videostream.VideoStreaming;
import com.bririno.janus.reporting.RepositoryFragment;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.List;
import java.util.Properties;

import timber.log.Timber;

/**
 * Holds only static methods and keeps no state of its own; tile lists reach Monitoring, Occupancy
 * and NewParking through their static setters, and RepositoryFragment through an instance setter.
 */
public class OnClickTile {

    /**
     * Functions a tile can carry. Fifteen of them get their own listener in chooseFunction; every
     * other value falls to the default "function not available" dialog.
     */
    public enum TileFunction {
        MONITORING, PARKING, INTERCOMS, OCCUPANCY, LPR, ACTION, STATUS, VIDEO_STREAM, GEO, ALARM_TICKET, CONGRESS_TICKET, REPORT_CREATION, REPORTING, REPORTS, CATEGORIES, DASHBOARD_GATE, LOG, PLAN, FAULT_IDENTIFICATION, DEVICE_IDENTIFICATION, ALERTS, BUSINESS_CONTRACT, CONFIGURATION, CUSTOMER_MASTER,
        IDENTITY_PROVIDER, MEDIA_TYPES, SITE, SUBSCRIPTION_PROFILE, TARIFF, TENANT_CRUD, VEICLE_TYPES, VOUCHER, CONTRACTS,
        ADVERTISING_MANAGEMENT, BACKUP_RESTORE, DB_CLEANUP, EXTERNAL_SYSTEM_MANAGEMENT, FORMS_MANAGEMENT, GARAGE_PROVISIONING,
        LOGGING, MULTITENANT_MANAGEMENT, PLUGIN_MANAGER, USER_MANAGEMENT, USER_PROFILE, MS_CONF, IDENTITY_PROVIDER_SYSTEM, UI_PREFERENCES,
        NOTIFICATION_SYSTEM, USER_DETAIL, USERS_MANAGEMENT, MOBILE_CONFIGURATION,
        CHANNELS, GROUPS, HOME, PROGRAMS, TARGETS, UPLOADS, USERS,
        CASHIER_SHIFT, CASHIER_SHIFT_LIST, CASHIER_CONFIGURATION, CASHIER_PRINTER
    }

    /**
     * Calling this replaces any listener already set on the view, because setOnClickListener holds
     * one listener. The properties are loaded once, at bind time, and captured by the listeners
     * that read them. Work that depends on login state, such as the user check or the server URL
     * and token, is read inside each onClick, so it reflects the state at click time. Example: a
     * tile bound with ACTION reaches the default branch and shows the localized not-available
     * message when tapped.
     */
    public static void chooseFunction(TileFunction function, List<Tile> tilesList, View view) {
       final Properties prop = Data.loadProperties(view.getContext());
        switch (function) {
            case PARKING:
                setParkingClick(view, tilesList, prop);
                break;
            case INTERCOMS:
                setRequestClick(view);
                break;
            case MONITORING:
                setMonitoringClick(view, tilesList, prop);
                break;
            case OCCUPANCY:
                setOccupancyClick(view, tilesList, prop);
                break;
            case LPR:
                setLPRClick(view);
                break;
            case GEO:
                setGeoClick(view, tilesList, prop);
                break;
            case VIDEO_STREAM:
                setVideoStream(view, tilesList);
                break;
            case ALARM_TICKET:
               setAlarmTicketClick(view, tilesList, prop);
                break;
            case CONGRESS_TICKET:
                setCongressTicketClick(view, tilesList, prop);
                break;
            case REPORT_CREATION:
                setReportCreationClick(view, tilesList, prop);
                break;
            case REPORTS:
                setRepositoryClick(view, tilesList);
                break;
            case CASHIER_CONFIGURATION:
                setCashierConfigurationClick(view, CashierDashboardActivity.FragmentType.CASHIER_CONFIGURATION.name());
                break;
            case CASHIER_SHIFT:
                setCashierShiftClick(view);
                break;
            case CASHIER_SHIFT_LIST:
                setCashierShiftListClick(view);
                break;
            case CASHIER_PRINTER:
                setCashierPrinterClick(view);
                break;
            // Covers all remaining enum values, for example STATUS, REPORTING, DASHBOARD_GATE and
            // the configuration and admin entries.
            default:
                setNoActionAvailableClick(view);
                break;
        }
    }

    /**
     * Server URL and token are fetched when the tile is tapped, not when it is bound, so a login
     * made after binding is used; RequestAction.getSipDevices does the rest with that context.
     */
    private static void setRequestClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String server = Utils.getServerUrl(v.getContext());
                String token = Utils.getToken(v.getContext());
                RequestAction request = new RequestAction();
                request.getSipDevices(server, token, v.getContext());
            }
        });
    }

    private static void setMonitoringClick(View view, final List<Tile> tilesList,final Properties prop) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login gate: a missing "com.bririno.janus.user" entry defaults to "", so a user
                // who never logged in counts the same as an empty name and only gets the dialog.
                SharedPreferences sharedPreferences = v.getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                String user = sharedPreferences.getString("com.bririno.janus.user", "");
                if (user.isEmpty()) {
                    // The English sentence serves as both property key and default, so a
                    // properties file without that key still shows the English text.
                    ManageDialog.openDialog(prop.getProperty("Please, do login to use this feature", "Please, do login to use this feature"), v.getContext());
                    return;
                }
                // The cast needs the tile to sit in a MenuActivity; any other context throws
                // ClassCastException here.
                MenuActivity activity = (MenuActivity) v.getContext();
                // The tile list goes through a static setter before the commit, so it is already
                // in place by the time the transaction runs.
                Monitoring.setTilesList(tilesList);
                Monitoring monitoring = new Monitoring();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content, monitoring);
                // The back-stack entry lets Back return to the previous content instead of leaving
                // the activity.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Unlike parking and monitoring, occupancy has no login gate; the click goes straight to
     * openOccupancy.
     */
    private static void setOccupancyClick(final View view,final List<Tile> tilesList, Properties prop) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickTile.openOccupancy(tilesList, view);
            }
        });
    }

    /**
     * Public so other code can open the occupancy screen directly with a tile list. The view's
     * context must be a MenuActivity. The static list is set after the fragment is constructed but
     * before the commit, which is all the order that matters here.
     */
    public static void openOccupancy(List<Tile> tilesList, View view) {
        MenuActivity activity = (MenuActivity) view.getContext();
        Occupancy occupancy = new Occupancy();
        Occupancy.setTilesList(tilesList);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, occupancy);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private static void setParkingClick(final View view,final List<Tile> tilesList,final Properties prop) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the captured outer view instead of v; both are the same object, since the
                // listener is attached to that view.
                SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                String user = sharedPreferences.getString("com.bririno.janus.user", "");
                if (user.isEmpty()) {
                    ManageDialog.openDialog(prop.getProperty("Please, do login to use this feature", "Please, do login to use this feature"), view.getContext());
                    return;
                }
                // Reached only after the login check passes.
                openParking(view, tilesList);
            }
        });
    }

    /**
     * Same replace-and-back-stack pattern as openOccupancy, with the tile list handed over through
     * NewParking's static setter.
     */
    private static void openParking(View view, List<Tile> tilesList) {
        MenuActivity activity = (MenuActivity) view.getContext();
        NewParking newParking = new NewParking();
        NewParking.setTilesList(tilesList);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, newParking);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Fallback for functions without their own handler: shows a localized message and changes no
     * screen.
     */
    private static void setNoActionAvailableClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text comes from the localization key, not from the properties loaded in
                // chooseFunction.
                String msg = LocalizationManager.getLocalizedValue(v.getContext(), "generic.message.function_not_available");
                v.getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                ManageDialog.openDialog(msg, v.getContext());
            }
        });
    }

    /**
     * Report creation needs no fragment here: ReportingAction.getGroups gets the server, token,
     * activity and tiles and decides what follows.
     */
    private static void setReportCreationClick(View view, final List<Tile> tilesList, Properties prop) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String server = Utils.getServerUrl(v.getContext());
                String token = Utils.getToken(v.getContext());
                ReportingAction request = new ReportingAction();
                MenuActivity activity = (MenuActivity) v.getContext();
                request.getGroups(server, token, activity, tilesList);
            }
        });
    }


    /**
     * No login gate; the geo screen is pushed as soon as the tile is tapped.
     */
    private static void setGeoClick(View view,final  List<Tile> tilesList,final Properties prop) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity activity = (MenuActivity) v.getContext();
                GeoFragment geoFragment = new GeoFragment();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content, geoFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Same direct fragment push as geo, for the alarm ticket screen.
     */
    private static void setAlarmTicketClick(View view, final List<Tile> tilesList, Properties prop) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity activity = (MenuActivity) v.getContext();
                AlarmTicketFragment alarmTicketFragment = new AlarmTicketFragment();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content, alarmTicketFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Same direct fragment push, for the congress ticket screen.
     */
    private static void setCongressTicketClick(View view, final List<Tile> tilesList, Properties prop) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity activity = (MenuActivity) v.getContext();
                CongressTicketFragment congressTicketFragment = new CongressTicketFragment();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content, congressTicketFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * The video screen is shown only after the videos are loaded: the fragment push lives in the
     * listener's onLoadVideos, so if ParkingAction.getAllVideos never calls it, the screen does
     * not change.
     */
    private static void setVideoStream(View view, final List<Tile> tilesList) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AsyncGetAllVideos.Listener listener = new AsyncGetAllVideos.Listener() {
                    @Override
                    public void onLoadVideos() {
                        // This runs later, from the load callback, so the activity is looked up at
                        // that moment and not at tap time.
                        MenuActivity activity = (MenuActivity) v.getContext();
                        VideoStreaming videoStreaming = new VideoStreaming();
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content, videoStreaming);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                };
                ParkingAction request = new ParkingAction();
                // Server URL and token are read at click time; the context is passed as an
                // Activity, so this tile must also live in an activity.
                request.getAllVideos(Utils.getServerUrl(v.getContext()),Utils.getToken(v.getContext()),
                        (Activity) v.getContext(), listener);
            }
        });
    }

    /**
     * No login gate; the LPR screen is pushed directly.
     */
    private static void setLPRClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity activity = (MenuActivity) v.getContext();
                LPRFragment lprFragment = new LPRFragment();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content, lprFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Unlike the monitoring screens, the repository fragment receives its footer tiles through an
     * instance setter on the new object, before the commit.
     */
    private static void setRepositoryClick(View view, final List<Tile> tilesList) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity activity = (MenuActivity) v.getContext();
                RepositoryFragment repositoryFragment = new RepositoryFragment();
                repositoryFragment.setFooterTiles(tilesList);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content, repositoryFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Opens the cashier dashboard on the screen named by fragmentName; chooseFunction passes the
     * CASHIER_CONFIGURATION enum name. The onClick parameter shadows the outer view and is the one
     * used.
     */
    private static void setCashierConfigurationClick(View view, final String fragmentName) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CashierDashboardActivity.class);
                intent.putExtra("fragment", fragmentName);
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Shift entry point. It needs a stored device id, then collects credentials in LoginDialog and
     * sends them to the shift service, which decides whether to show the current shift, resume a
     * suspended one or open a new one.
     */
    private static void setCashierShiftClick(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a device id no login dialog is shown; the user gets the shift_add_device
                // message in an error dialog.
                Long deviceId = Utils.getDeviceId(view.getContext());
                if (deviceId == null){
                    ManageDialog.openDialog(LocalizationManager.getLocalizedValue(view.getContext(), R.string.generic_error),
                            LocalizationManager.getLocalizedValue(view.getContext(), R.string.shift_add_device),
                            (Activity) view.getContext());
                    return;
                }
                // A new dialog is built for each tap; the ok listener below captures this instance
                // to read the credentials.
                final LoginDialog loginDialog = new LoginDialog(view.getContext());
                View.OnClickListener okClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading view is shown before the network call. Every callback branch
                        // below hides it, either directly or through openShift or resumeShift.
                        AsyncTaskUtils.showLoading(((Activity) view.getContext()).findViewById(R.id.loading));
                        // The credentials are read before the dismiss, and the same request object
                        // is reused for open or resume further down.
                        final AuthenticationShiftRequest request = loginDialog.getAuthenticationRequest();
                        loginDialog.dismiss();

                        ServicesFactory serviceFactory = new ServicesFactory();
                        serviceFactory.getCashierShiftService().getShift(request, new JMSCallback<CashierShiftResponse>() {
                            @Override
                            public void onResponse(CashierShiftResponse response) {
                                // Any missing link, such as no item, no details or no shiftId,
                                // counts as "no current shift", so a new shift is opened with the
                                // same credentials.
                                if(response.item == null || response.item.getCashierShiftDetails() == null || response.item.getCashierShiftDetails().shiftId == null){
                                    openShift(view.getContext(), request);
                                    return;
                                }
                                ShiftDetailsDTO shiftDetailsDTO = response.item.getCashierShiftDetails();
                                // The shift id is stored on the device here, before branching, so
                                // the resume path below does not need to store it again.
                                Utils.saveDeviceShiftId(view.getContext(), response.item.getCashierShiftDetails().shiftId);
                                loginDialog.dismiss();

                                // Example: status SUSPENDED with shiftId 42 copies 42 into
                                // request.shiftId and calls resumeShift. Any other status opens
                                // the dashboard on the shift screen, with the details as JSON in
                                // "info".
                                if(ShiftStatus.SUSPENDED.equals(shiftDetailsDTO.status)){
                                    request.shiftId = shiftDetailsDTO.shiftId;
                                    resumeShift(view.getContext(), request);
                                }else{
                                    Intent intent = new Intent(view.getContext(), CashierDashboardActivity.class);
                                    intent.putExtra("fragment", CashierDashboardActivity.FragmentType.CASHIER_SHIFT.name());
                                    intent.putExtra("info", new Gson().toJson(response.item.getCashierShiftDetails()));
                                    view.getContext().startActivity(intent);
                                    AsyncTaskUtils.hideLoading(((Activity) view.getContext()).findViewById(R.id.loading));
                                }
                            }

                            @Override
                            public void onErrorResponse(ErrorDetails errorDetails) {
                                // isRecovered marks the errors that are handled by opening a new
                                // shift, and in that case no dialog appears here. A null
                                // errorDetails or null code keeps the generic connection message,
                                // and unknown codes show the server's own message.
                                boolean isRecovered = false;
                                String errorMessage = LocalizationManager.getLocalizedValue(view.getContext(), R.string.generic_message_error_connection);
                                if(errorDetails != null && errorDetails.code != null) {
                                    switch (errorDetails.code) {
                                        // "Not found" and "closed" both mean there is no usable
                                        // shift, so they lead to openShift the same way an empty
                                        // response does.
                                        case ERROR_SHIFT_NOT_FOUND:
                                        case ERROR_SHIFT_CLOSED:
                                            openShift(view.getContext(), request);
                                            isRecovered = true;
                                            break;
                                        case ERROR_SHIFT_USER_NOT_FOUND:
                                        case ERROR_SHIFT_WRONG_PASSWORD:
                                            errorMessage = LocalizationManager.getLocalizedValue(view.getContext(), R.string.shift_validation_error);
                                            break;
                                        case ERROR_SHIFT_USER_NOT_CASHIER:
                                            errorMessage = LocalizationManager.getLocalizedValue(view.getContext(), R.string.shift_user_not_cashier);
                                            break;
                                        case ERROR_SHIFT_MISMATCH:
                                            errorMessage = LocalizationManager.getLocalizedValue(view.getContext(), R.string.shift_mismatch);
                                            break;
                                        default:
                                            errorMessage = errorDetails.message;
                                            break;
                                    }
                                }
                                // Only errors that are not recovered hide the loading view here;
                                // the recovered ones leave it to openShift's callbacks.
                                if(!isRecovered){
                                    AsyncTaskUtils.hideLoading(((Activity) view.getContext()).findViewById(R.id.loading));
                                    ManageDialog.openDialog(
                                            LocalizationManager.getLocalizedValue(view.getContext(), R.string.generic_error),
                                            errorMessage,
                                            (Activity) view.getContext());
                                }
                            }
                        });
                    }
                };
                loginDialog.setOkClickListener(okClickListener);
                loginDialog.show();
            }
        });
    }

    /**
     * Lists shifts by launching the dashboard on the CASHIER_SHIFT_LIST screen; unlike the shift
     * tile, there is no device or login check.
     */
    private static void setCashierShiftListClick(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), CashierDashboardActivity.class);
                intent.putExtra("fragment", CashierDashboardActivity.FragmentType.CASHIER_SHIFT_LIST.name());
                view.getContext().startActivity(intent);
            }
        });
    }


    /**
     * Asks the service to open a shift with the given credentials. On success it stores the new
     * shift id, then shows the shift screen with the details as JSON in "info". The context must
     * be an Activity for the loading view lookup and the dialogs.
     */
    private static void openShift(final Context context, AuthenticationShiftRequest request) {
        ServicesFactory serviceFactory = new ServicesFactory();
        serviceFactory.getCashierShiftService().open(request, new JMSCallback<CashierShiftResponse>() {
            @Override
            public void onResponse(CashierShiftResponse response) {
                // The id is saved before the activity starts, so the stored shift id matches the
                // one the dashboard is given.
                Utils.saveDeviceShiftId(context, response.item.getCashierShiftDetails().shiftId);
                Intent intent = new Intent(context, CashierDashboardActivity.class);
                intent.putExtra("fragment", CashierDashboardActivity.FragmentType.CASHIER_SHIFT.name());
                intent.putExtra("info", new Gson().toJson(response.item.getCashierShiftDetails()));
                context.startActivity(intent);
                AsyncTaskUtils.hideLoading(((Activity) context).findViewById(R.id.loading));
            }

            @Override
            public void onErrorResponse(ErrorDetails errorDetails) {
                String errorMessage;
                // Known credential and role errors map to localized texts; any other code, or no
                // code at all, shows the server's message as it is.
                if(errorDetails.code != null) {
                    switch (errorDetails.code) {
                        case ERROR_SHIFT_USER_NOT_FOUND:
                        case ERROR_SHIFT_WRONG_PASSWORD:
                            errorMessage = LocalizationManager.getLocalizedValue(context, R.string.shift_validation_error);
                            break;
                        case ERROR_SHIFT_USER_NOT_CASHIER:
                            errorMessage = LocalizationManager.getLocalizedValue(context, R.string.shift_user_not_cashier);
                            break;
                        case ERROR_SHIFT_MISMATCH:
                            errorMessage = LocalizationManager.getLocalizedValue(context, R.string.shift_mismatch);
                            break;
                        default:
                            errorMessage = errorDetails.message;
                            break;
                    }
                }else{
                    errorMessage = errorDetails.message;
                }

                // The error dialog is shown first, then the loading view is hidden; both need the
                // Activity cast.
                ManageDialog.openDialog(
                        LocalizationManager.getLocalizedValue(context, R.string.generic_error),
                        errorMessage,
                        (Activity) context);
                AsyncTaskUtils.hideLoading(((Activity) context).findViewById(R.id.loading));
            }
        });
    }

    /**
     * Resumes the suspended shift named by request.shiftId. The id is not saved here, because
     * setCashierShiftClick already stored it from the getShift response. On success it opens the
     * same shift screen as openShift.
     */
    private static void resumeShift(final Context context, AuthenticationShiftRequest request) {
        ServicesFactory serviceFactory = new ServicesFactory();
        serviceFactory.getCashierShiftService().resume(request, new JMSCallback<CashierShiftResponse>() {
            @Override
            public void onResponse(CashierShiftResponse response) {
                Intent intent = new Intent(context, CashierDashboardActivity.class);
                intent.putExtra("fragment", CashierDashboardActivity.FragmentType.CASHIER_SHIFT.name());
                intent.putExtra("info", new Gson().toJson(response.item.getCashierShiftDetails()));
                context.startActivity(intent);
                AsyncTaskUtils.hideLoading(((Activity) context).findViewById(R.id.loading));
            }

            @Override
            public void onErrorResponse(ErrorDetails errorDetails) {
                // Same error-to-message mapping as in openShift; there is no recovery branch, so
                // every failure ends in a dialog.
                String errorMessage;
                if(errorDetails.code != null) {
                    switch (errorDetails.code){
                        case ERROR_SHIFT_USER_NOT_FOUND:
                        case ERROR_SHIFT_WRONG_PASSWORD:
                            errorMessage = LocalizationManager.getLocalizedValue(context, R.string.shift_validation_error);
                            break;
                        case ERROR_SHIFT_USER_NOT_CASHIER:
                            errorMessage = LocalizationManager.getLocalizedValue(context, R.string.shift_user_not_cashier);
                            break;
                        case ERROR_SHIFT_MISMATCH:
                            errorMessage = LocalizationManager.getLocalizedValue(context, R.string.shift_mismatch);
                            break;
                        default:
                            errorMessage = errorDetails.message;
                            break;
                    }
                }else{
                    errorMessage = errorDetails.message;
                }
                ManageDialog.openDialog(
                        LocalizationManager.getLocalizedValue(context, R.string.generic_error),
                        errorMessage,
                        (Activity) context);
                // Hidden after the dialog is shown, which closes the loading view that
                // setCashierShiftClick opened.
                AsyncTaskUtils.hideLoading(((Activity) context).findViewById(R.id.loading));
            }
        });
    }

    /**
     * Opens the dashboard on the CASHIER_PRINTER screen, logging the tap through Timber first.
     */
    private static void setCashierPrinterClick(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), CashierDashboardActivity.class);
                intent.putExtra("fragment", CashierDashboardActivity.FragmentType.CASHIER_PRINTER.name());
                Timber.i("setCashierPrinterClick: ");
                view.getContext().startActivity(intent);
            }
        });
    }
}
