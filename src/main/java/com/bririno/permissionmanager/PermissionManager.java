/*
 * Gathers the permissions not yet granted, then either answers the listener at once or hands the
 * request to a headless RequestFragment added to the activity. The fragment gets the listener, the
 * denied message and the missing permissions through plain fields. It asks the system in onCreate,
 * and on the result it removes itself and reports a grant or a refusal. Refusals go through
 * denied, which may show a dialog before telling the listener. A context that is not a
 * FragmentActivity counts as an immediate refusal of every missing permission.
 */
package com.bririno.permissionmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.faac.jms.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions and answers a PermissionListener:
 * {@code PermissionManager.with(context).setPermissionListener(l).setDeniedMessage(m)
 * .setPermissions(p...).check()}. Permissions already granted answer at once; the others are
 * requested through a headless fragment of the activity. On a refusal the denied message is
 * shown, with a way to the app's settings, and the listener gets the refused permissions.
 */
public class PermissionManager {

    private static final String FRAGMENT_TAG = "com.bririno.permissionmanager.request";
    /**
     * Marks this class's request, so results for any other request code are ignored in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 4321;

    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    /**
     * Empty by default, so calling check without setPermissions answers granted at once.
     */
    private String[] permissions = new String[0];

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static PermissionManager with(Context context) {
        return new PermissionManager(context);
    }

    public PermissionManager setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public PermissionManager setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public PermissionManager setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Call after the setters; the values are read here, not when they are set.
     */
    public void check() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Example: asking for CAMERA and RECORD_AUDIO with CAMERA already granted requests
            // only RECORD_AUDIO, and a refusal then reports only RECORD_AUDIO.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) listener.onPermissionGranted();
            return;
        }
        // Without a FragmentActivity there is no fragment manager to host the request, so the
        // missing permissions are reported as denied without asking.
        if (!(context instanceof FragmentActivity)) {
            denied(context, deniedMessage, listener, missing);
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        fragment.deniedMessage = deniedMessage;
        fragment.permissions = missing.toArray(new String[0]);
        // Allowing state loss lets a check made from a stopped activity still add the fragment
        // instead of throwing.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static void denied(final Context context, String message, PermissionListener listener, List<String> deniedPermissions) {
        // Without a message no dialog appears, but the listener is still told.
        if (message != null && !message.isEmpty()) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setNegativeButton(context.getString(R.string.permission_close), null)
                    .setPositiveButton(context.getString(R.string.permission_setting), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's system details page, where permissions can be
                            // granted by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);
                        }
                    })
                    .show();
        }
        // The listener is told right away, not after the dialog closes.
        if (listener != null) listener.onPermissionDenied(deniedPermissions);
    }

    /**
     * Requests the permissions once it is attached and receives the answer.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Set by check before the fragment is added and not saved with its state, which is why a
         * fragment the system recreates finds permissions null.
         */
        PermissionListener listener;
        String deniedMessage;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without its request: nothing to answer.
                remove();
                return;
            }
            // The request starts when the fragment's transaction creates it; the answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A permission with no matching grant entry counts as refused.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permissions[i]);
                }
            }
            // An empty result means the request was interrupted, so every permission that was
            // asked for counts as refused.
            if (permissions.length == 0) {
                refused.addAll(Arrays.asList(this.permissions));
            }
            // Read before the fragment removes itself; when there is no activity, the dialog is
            // skipped but the listener is still told.
            Context context = getActivity();
            remove();
            if (refused.isEmpty()) {
                if (listener != null) listener.onPermissionGranted();
            } else if (context != null) {
                denied(context, deniedMessage, listener, refused);
            } else if (listener != null) {
                listener.onPermissionDenied(refused);
            }
        }

        private void remove() {
            // Skips the removal when the fragment is no longer attached to a manager.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
