/*
 * Builds the login screen and picks one of three start-up paths from the intent and stored state.
 * A security error offers the full settings dialog, a session-expired text is shown in a dialog,
 * and otherwise a stored token is checked with the server through UserAction. Before that, the
 * username field is filled from preferences, the button handlers and localized texts are set, and
 * the login texts of the saved culture are fetched. The login, language and server buttons hand
 * their work to UserAction, LocalizationAction and SettingsDialog. The culture list comes back
 * through culturesSuccess, which opens the language picker.
 */
package com.bririno.janus.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.bririno.janus.JanusActivity;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.LocalizationAction;
import com.bririno.janus.actions.UserAction;
import com.bririno.janus.asynctask.AsyncGetLoginCultures;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.SelectLanguageDialog;
import com.bririno.janus.dialog.SettingsDialog;
import com.bririno.janus.model.Culture;
import com.faac.jms.R;

import java.util.List;

/**
 * The login screen: username, password and domain, the login language and the server settings.
 * A stored session is resumed; a successful login goes on through the task chain to the dashboard.
 */
public class LoginActivity extends JanusActivity implements AsyncGetLoginCultures.Listener {

    /**
     * Intent extra holding the text to show when the previous session expired; only a non-empty
     * value takes the second branch in onCreate.
     */
    public static final String SESSION_EXPIRED = "com.bririno.menuactivity.broadcastReceiver.sessionExpired";
    /**
     * Boolean intent extra; when true it takes priority over every other start-up branch.
     */
    public static final String SECURITY_EXCEPTION = "com.bririno.meuactivity.broadcastReceiver.securityException";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppRestrictionsHandler.INSTANCE.loadConfiguration(this);

        // An absent username key gives the empty default, so the field starts blank.
        SharedPreferences preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        ((EditText) findViewById(R.id.username)).setText(preferences.getString("com.bririno.janus.username", ""));
        setButtons();
        // Sets the texts from what is stored now; loadLoginStrings sets them again when the
        // server's texts arrive.
        updateUIStrings();
        loadLoginStrings(preferences);

        String sessionExpired = getIntent().getStringExtra(SESSION_EXPIRED);
        // The branches exclude each other and are checked in this order: a security error wins
        // over an expired session, and a stored token is checked only when neither extra is
        // present.
        if (getIntent().getBooleanExtra(SECURITY_EXCEPTION, false)) {
            final GenericDialog dialog = ManageDialog.openDialog(LocalizationManager.getLocalizedValue(this, "generic.info"),
                    LocalizationManager.getLocalizedValue(this, "settings.security.error"), this);
            // The OK button swaps the info dialog for the settings dialog built on the
            // complete_settings_dialog layout, so the server settings can be changed.
            dialog.setOkButton(v -> {
                new SettingsDialog(this, R.style.myDialog, R.layout.complete_settings_dialog, true).show();
                dialog.dismiss();
            });
        } else if (sessionExpired != null && !sessionExpired.isEmpty()) {
            ManageDialog.openDialog(sessionExpired, this);
        } else if (!Utils.getToken(this).isEmpty()) {
            new UserAction().isLoggedUser(Utils.getToken(this), Utils.getServerUrl(this), this);
        }
    }

    /** The login texts of the chosen culture, from the server; the stored ones until they come. */
    private void loadLoginStrings(SharedPreferences preferences) {
        // The newer key wins and janus_login_language is only its fallback; 0 from both means no
        // culture was chosen. Example: with only janus_login_language=3 stored, cultureId is 3.
        long cultureId = preferences.getLong("com.bririno.janus.login.culture_id", preferences.getLong("janus_login_language", 0));
        // With no chosen culture nothing is fetched, and the texts set in onCreate stay.
        if (cultureId != 0) {
            new LocalizationAction().getLoginLanguages(this, Utils.getServerUrl(this), cultureId, data -> updateUIStrings());
        }
    }

    private void setButtons() {
        findViewById(R.id.login_button).setOnClickListener(v -> login());
        // The cultures are fetched again on each tap; the result arrives through culturesSuccess.
        findViewById(R.id.language_button).setOnClickListener(v ->
                new LocalizationAction().getCultures(this, Utils.getServerUrl(this), this));
        findViewById(R.id.server_button).setOnClickListener(v -> new SettingsDialog(this).show());
    }

    private void login() {
        // Username and domain are trimmed, but the password is sent as typed, so leading or
        // trailing spaces in it count.
        String username = ((EditText) findViewById(R.id.username)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.password)).getText().toString();
        String domain = ((EditText) findViewById(R.id.domain)).getText().toString().trim();
        // The domain may be empty; only a blank username or password stops the login before any
        // request is made.
        if (username.isEmpty() || password.isEmpty()) {
            ManageDialog.openDialog(LocalizationManager.getLocalizedValue(this, R.string.login_warning_incomplete_fields), this);
            return;
        }
        new UserAction().doLogin(username, password, domain, Utils.getServerUrl(this), this);
    }

    @Override
    public void culturesSuccess(Context context, List<Culture> cultures) {
        new SelectLanguageDialog(this, cultures).show();
    }

    /** Sets the screen's texts in the login language. */
    public void updateUIStrings() {
        ((EditText) findViewById(R.id.username)).setHint(LocalizationManager.getLocalizedValue(this, R.string.login_username));
        ((EditText) findViewById(R.id.password)).setHint(LocalizationManager.getLocalizedValue(this, R.string.login_password));
        ((EditText) findViewById(R.id.domain)).setHint(LocalizationManager.getLocalizedValue(this, R.string.login_domain));
        ((Button) findViewById(R.id.login_button)).setText(LocalizationManager.getLocalizedValue(this, R.string.login_login));
        ((Button) findViewById(R.id.language_button)).setText(LocalizationManager.getLocalizedValue(this, R.string.login_select_language));
        ((Button) findViewById(R.id.server_button)).setText(LocalizationManager.getLocalizedValue(this, R.string.login_server_configuration));
    }
}
