/*
 * Presents a server host and port form with a secure-connection toggle, prefilled from the
 * "Preferences" shared preferences, and leads the user through validation and a connection test
 * inside one dialog window. Each stage replaces the window content with setContentView, so every
 * stage looks up its views again and binds the ok and close listeners again. Pressing ok builds an
 * address from the host field and the secure flag, and checkSettings validates it. On failure an
 * error content appears whose close returns to the form; on success a warning content appears
 * whose ok runs TestSettings and dismisses. The secure field is the state shared between the
 * toggle listener and the ok handler. An owner Activity is required: with any other context
 * getOwnerActivity() is null and Objects.requireNonNull throws while the form is built.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.TestSettings;
import com.faac.jms.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.Properties;

import timber.log.Timber;

public class SettingsDialog extends Dialog {

    private static final String TAG = "settings_diaog";

    private boolean secure;
    /**
     * Read only while the form is built; together with the first-launch preference it decides
     * whether the close button is greyed out and made unclickable.
     */
    private boolean disableCloseButton;

    public SettingsDialog(Context context) {

        super(context, R.style.myDialog);

        secure = false;
        disableCloseButton = false;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // Not cancelable, so the back key does not close the dialog; it goes away through the
        // buttons.
        setCancelable(false);
        // Must follow setOwnerActivity, since building the form reads preferences and localized
        // text through the owner Activity.
        setMainContent();
    }

    public SettingsDialog(Context context, int style, int icon, boolean disableCloseButton) {
        super(context, style);
        secure = false;
        this.disableCloseButton = false;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // Assigned before setMainContent because setCloseDialog reads it while the form is built.
        this.disableCloseButton = disableCloseButton;
        setCancelable(false);
        setMainContent();
    }

    private void setMainContent() {

        // Replaces whatever content is showing. The warning and error contents also return to the
        // form this way, which is why every view below is looked up again.
        setContentView(R.layout.complete_settings_dialog);

        SharedPreferences preferences = Objects.requireNonNull(getOwnerActivity()).getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        final String ok = "generic.ok";
        final String cancel = "generic.close";


        //localization of texts and buttons
        TextView title = (TextView) findViewById(R.id.title);
        // The full resource name from getResourceName (package:type/entry) is the localization
        // key, not the string's own value.
        title.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.login_server_configuration)));

        TextView host = findViewById(R.id.server_host_textview);
        host.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.login_server_host)));

        TextView port = findViewById(R.id.server_port_textview);
        port.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.login_server_port)));

        TextView label = findViewById(R.id.label_secure);
        label.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.login_server_secure_connection)));

        // The stored URL includes its scheme; the scheme is split off below into the secure flag
        // so the field shows only the host part.
        String savedServerUrl = preferences.getString("com.bririno.janus.serverUrl", "");

        ImageView secureImage = findViewById(R.id.secure_img);


        if (!savedServerUrl.isEmpty()) {
            EditText server = (EditText) findViewById(R.id.server_janus_url);
            if (savedServerUrl.startsWith("https://")) {
                secure = true;
                secureImage.setImageResource(R.drawable.btn_settings_check);
                savedServerUrl = savedServerUrl.replace("https://", "");
            } else {
                secure = false;
                secureImage.setImageResource(R.drawable.btn_settings_no_check);
                savedServerUrl = savedServerUrl.replace("http://", "");
            }
            savedServerUrl = savedServerUrl.replace("http://", "");
            server.setText(savedServerUrl);
        }
        // A missing or empty port leaves the port field as the layout defines it.
        String savedServerPort = preferences.getString("com.bririno.janus.serverPort", "");
        if (!savedServerPort.isEmpty()) {
            EditText port_janus = findViewById(R.id.server_janus_port);
            port_janus.setText(savedServerPort);
        }
        setCanceledOnTouchOutside(false);
        setMarginEnable(true);
        setCloseLabel(LocalizationManager.getLocalizedValue(getOwnerActivity(), cancel));
        // The close listener and its first-launch lock must be bound on every rebuild, because
        // setContentView created a fresh close view.
        setCloseDialog();
        // Here ok starts validation. Later stages bind ok on their own content, and rebuilding the
        // form restores this listener.
        onClickOkDialog();
        TextView ok_text_view = (TextView) findViewById(R.id.ok);
        ok_text_view.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), ok));
        // This local View shadows the boolean field of the same name, hence the qualified
        // SettingsDialog.this.secure inside the listener.
        View secure = findViewById(R.id.secure);
        secure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView secureImage = (ImageView) secure.findViewById(R.id.secure_img);
                // A tap flips the flag and its image. Nothing is saved here; the flag only decides
                // the scheme added when ok is pressed.
                if (SettingsDialog.this.secure) {
                    SettingsDialog.this.secure = false;
                    secureImage.setImageResource(R.drawable.btn_settings_no_check);
                } else {
                    SettingsDialog.this.secure = true;
                    secureImage.setImageResource(R.drawable.btn_settings_check);
                }
            }
        });
    }


    /**
     * Binds close to dismiss, then locks it when the app is on its first launch or
     * disableCloseButton is set.
     */
    private void setCloseDialog() {
        View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDialog.this.dismiss();
            }
        });
        SharedPreferences preferences = Objects.requireNonNull(getOwnerActivity()).getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // A missing key counts as a first launch, so close stays locked until that preference is
        // stored as false.
        boolean firstLaunch = preferences.getBoolean("com.bririno.janus.firstLaunch", true);
        if (firstLaunch || disableCloseButton) {
            // Must come after setOnClickListener, which makes a view clickable again. The listener
            // stays attached, but taps are ignored.
            cancel.setClickable(false);
            cancel.setBackgroundColor(getContext().getResources().getColor(R.color.grey_login_over));
        }

    }

    /**
     * Binds ok to read both fields at tap time, prefix the scheme chosen by the secure flag, and
     * pass the result to checkSettings.
     */
    private void onClickOkDialog() {
        View ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText url_edittext = (EditText) findViewById(R.id.server_janus_url);
                EditText port_edittext = (EditText) findViewById(R.id.server_janus_port);
                String address = url_edittext.getText().toString();
                String port = port_edittext.getText().toString();

                if (secure) {
                    if (!address.startsWith("https://")) address = "https://" + address;
                } else {
                    if (!address.startsWith("http://")) address = "http://" + address;
                }
                SettingsDialog.this.checkSettings(address, port);

            }
        });
    }

    /**
     * @param janusServerUrl  the address of the server
     * @param janusServerPort the port of the server
     */
    private void openWarningDialog(String janusServerUrl, String janusServerPort) {


        // Shows the localized warning about changing the server configuration, then arms ok with
        // the connection test.
        String testConnectionMessage = LocalizationManager.
                getLocalizedValue(
                        Objects.requireNonNull(getOwnerActivity()),
                        Objects.requireNonNull(getOwnerActivity()).getResources()
                                .getResourceName(R.string.login_warning_changing_server_configuration)
                );
        openWarningDialog(testConnectionMessage);
        // Must run after the content swap above, because testSettings binds the ok view of the
        // warning layout that openWarningDialog just installed.
        testSettings(janusServerUrl, janusServerPort);

    }


    /**
     * it replaces the normal settings dialog to open a warning dialog
     *
     * @param warning the warning to show in the dialog
     */

    public void openWarningDialog(String warning) {

        final String ok = "generic.ok";
        final String close = "generic.close";


        // Replaces the form with the confirmation layout; host and port typed so far are not
        // carried over.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.settings_dialog_confirmation, null);

        //localization for the dialog title and buttons
        TextView title = inflate.findViewById(R.id.title);
        title.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), "generic.info"));
        TextView message = inflate.findViewById(com.jalvovan.R.id.message);
        message.setText(warning);
        setContentView(inflate);
        // setMarginEnable and setCloseLabel look views up on the dialog, so they reach the new
        // close button only because setContentView ran first.
        setMarginEnable(true);
        // This method binds no listener to ok; testSettings or setOkBackListener supplies one
        // afterwards.
        TextView ok_text_view = inflate.findViewById(R.id.ok);
        ok_text_view.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), ok));
        setCloseLabel(LocalizationManager.getLocalizedValue(getOwnerActivity(), close));
        View cancel = inflate.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back rebuilds the form from stored preferences, so it shows the saved
                // server rather than what was typed before ok.
                setMainContent();
            }
        });

    }


    /**
     *  Hides the close button and makes the ok button go back to the settings content
     */
    public void setOkBackListener() {
        // Works on the currently installed content; both the cancel and ok views must exist in it,
        // or findViewById returns null and the calls below throw.
        setCanceledOnTouchOutside(false);
        setMarginEnable(false);
        View closeDialog = findViewById(R.id.cancel);
        closeDialog.setVisibility(View.GONE);
        View ok_button = findViewById(R.id.ok);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMainContent();
            }
        });

    }

    /**
     * sets the ok button to test the connection with the janus server url
     *
     * @param address the address of the server
     * @param port    the port of the server
     */
    private void testSettings(String address, String port) {
        // Binds the ok view that exists now; a later setContentView discards this listener.
        View okButton = findViewById(R.id.ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestSettings testSettings = new TestSettings();
                // The dialog is dismissed as soon as testSettings returns, and the owner Activity
                // is passed along as its context.
                testSettings.testSettings(address, port, getOwnerActivity());
                dismiss();

            }
        });
    }

    /**
     * @param pAddress server's url
     * @param pPort    server's port
     */
    private void checkSettings(String pAddress, String pPort) {

        // Errors from both checks are appended into one message, so an input that fails both
        // reports both.
        String errorMessage = "";
        Properties prop = Data.loadProperties(getOwnerActivity());
        boolean success = true;

        if (pAddress.replaceFirst("^https?://", "").isEmpty() || pPort.isEmpty()) {
            String incompleteFieldsErrorPrefix = getContext().getResources().getResourceName(R.string.login_warning_incomplete_fields);
            errorMessage += LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), incompleteFieldsErrorPrefix);
            success = false;
        }
        try {
            new URL(pAddress);
        } catch (MalformedURLException e) {
            Timber.e(e, "Error settings server url" );
            // Falls back to the given text when the properties lack error_server_malformed_url.
            String stringError = prop.getProperty("error_server_malformed_url", "Uncorrect server Url");
            errorMessage += stringError + "\n";
            success = false;
        }

        if (success) {
            // Valid input moves on to the warning stage; nothing in this class writes to
            // preferences.
            openWarningDialog(pAddress, pPort);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View inflate = inflater.inflate(R.layout.settings_dialog_confirmation, null);
            setContentView(inflate);
            TextView title = inflate.findViewById(R.id.title);
            title.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), "generic.info"));
            TextView message = inflate.findViewById(com.jalvovan.R.id.message);
            message.setText(errorMessage);
            View cancel = inflate.findViewById(R.id.cancel);
            View okBtn = inflate.findViewById(R.id.ok);
            // The error content offers only close, which rebuilds the form.
            okBtn.setVisibility(View.GONE);
            setMarginEnable(false);
            setCloseLabel(LocalizationManager.getLocalizedValue(getOwnerActivity(), "generic.close"));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View inflate = inflater.inflate(R.layout.complete_settings_dialog, null);
                    setMainContent();
                }
            });
        }
    }


    /**
     * Adds a 10dp right margin to close when true and removes it when false. The cast requires
     * close to sit in a LinearLayout in every content layout used here.
     */
    private void setMarginEnable(boolean state) {
        View close = findViewById(R.id.cancel);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) close.getLayoutParams();
        int rightMargin = (int) Utils.convertDpToPixels(getContext(), 10);
        layoutParams.rightMargin = state ? rightMargin : 0;
        close.setLayoutParams(layoutParams);

    }

    /**
     * The close view of the current content must be a TextView.
     */
    private void setCloseLabel(String label) {
        TextView close = findViewById(R.id.cancel);
        close.setText(label);
    }


    /**
     * Only stores the flag; it takes effect the next time setMainContent rebuilds the form.
     */
    public void setDisableCloseButton(boolean disabled) {
        disableCloseButton = disabled;
    }


}
