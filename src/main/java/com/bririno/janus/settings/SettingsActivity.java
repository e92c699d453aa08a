/*
 * A screen where the user enters the server URL and port. onCreate loads the restrictions
 * configuration, prefills each field from "Preferences" when its stored value is non-empty, and
 * wires the buttons. Next validates both inputs, then either passes them to TestSettings or shows
 * the collected messages in a dialog. Cancel finishes the activity.
 */
package com.bririno.janus.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bririno.janus.Data;
import com.bririno.janus.JanusActivity;
import com.bririno.janus.actions.TestSettings;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.login.AppRestrictionsHandler;
import com.faac.jms.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import timber.log.Timber;

//----------------------------- SettingsActivity -------------------------- /

public class SettingsActivity extends JanusActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        AppRestrictionsHandler.INSTANCE.loadConfiguration(this);

        // Reloading old data

        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        String janus_url = sharedPreferences.getString("com.bririno.janus.serverUrl", "");
        // An empty stored value leaves the field as the layout defines it.
        if (!janus_url.isEmpty()) {
            EditText url = (EditText) findViewById(R.id.server_janus_url);
            url.setText(janus_url);

        }
        String janus_port = sharedPreferences.getString("com.bririno.janus.serverPort", "");
        if (!janus_port.isEmpty()) {
            EditText port = (EditText) findViewById(R.id.server_janus_port);
            port.setText(janus_port);
        }

        setButtonsClick();
    }

    private void setButtonsClick() {
        Button next = (Button) findViewById(R.id.next_button);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText janus_url = (EditText) findViewById(R.id.server_janus_url);
                EditText janus_port = (EditText) findViewById(R.id.server_janus_port);

                String janus_url_value = janus_url.getText().toString();
                String janus_port_value = janus_port.getText().toString();

                boolean correct = true;
                String errors = "";

                // Error texts come from these properties, with the given English defaults when a
                // key is missing.
                Properties properties = Data.loadProperties(SettingsActivity.this);

                // An empty field fails validation without adding a message of its own.
                if (janus_url_value.isEmpty() || janus_port_value.isEmpty()) {
                    errors += "" + "";
                    correct = false;
                }

                try {
                    // the scheme is added only to validate the url
                    String url_to_check = janus_url_value;
                    if (!url_to_check.startsWith("http://")) {
                        url_to_check = "http://" + url_to_check;
                    }

                    new URL(url_to_check);
                } catch (MalformedURLException mue) {
                    Timber.e(mue, "Error settings server url");

                    janus_url.setText("");
                    correct = false;
                    errors += properties.getProperty("error_server_malformed_url", "Uncorrect server Url") + "\n";

                }

                // Accepts an optional minus sign, digits and an optional decimal part, so "8080"
                // and "80.5" pass, while "80a" and "" fail. A failing port clears the field.
                if (!janus_port_value.matches("-?\\d+(\\.\\d+)?")) {
                    correct = false;
                    errors += properties.getProperty("error_server_port", "Port must have numeric value");
                    janus_port.setText("");

                }

                // All checks run even after one fails, so the dialog lists every message gathered.
                if (correct) {

                    // The values are passed as typed, without the scheme added for the check.
                    new TestSettings().testSettings(janus_url_value, janus_port_value, (Activity) view.getContext());
                } else {
                    ManageDialog.openDialog(errors, view.getContext());
                }

            }
        });

        Button close = (Button) findViewById(R.id.cancel_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }

}
