/*
 * Startup dispatcher: on create it records the device's ANDROID_ID in the "Preferences" store and
 * writes the default error messages to a properties file. It then opens either LoginActivity or
 * SettingsActivity and finishes itself. Any exception during these steps is logged and sends the
 * user to SettingsActivity instead.
 */
package com.bririno.janus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.bririno.janus.actions.UserAction;
import com.bririno.janus.login.LoginActivity;
import com.bririno.janus.settings.SettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class MainActivity extends Activity
{

    UserAction userAction = new UserAction();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try{
            SharedPreferences datas = getSharedPreferences("Preferences", MODE_PRIVATE);
            String device_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.i("device_id", device_id);

            // commit writes synchronously, so the id is stored before the next activity starts.
            datas.edit().putString("android_id", device_id).commit();

            // A missing key counts as a first launch because the default is true.
            boolean launchSettings = datas.getBoolean("com.bririno.janus.firstLaunch", true);

            Intent intent;
            storeProperties();

            // Login opens only when the first-launch flag is false and a server URL is stored;
            // e.g. a false flag with an empty URL still opens settings.
            if(!launchSettings && !datas.getString("com.bririno.janus.serverUrl", "").isEmpty())
                intent = new Intent(this, LoginActivity.class);
            else {
                intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("com.bririno.janus.firstLaunch", false);
            }

            startActivity(intent);
            // finish removes this dispatcher, so Back from the started activity does not return
            // here.
            finish();
        }
        catch (Exception e){
            Log.e("Janus", "Error starting Janus application", e);
            Intent intent = new Intent(this,  SettingsActivity.class);
            startActivity(intent);
            finish();
        }
				
	}


    /**
     * Writes three default messages to Janus/config.properties under the app's files directory,
     * replacing the file's contents on each run, then reads the file back into the same Properties
     * object.
     */
    public void storeProperties(){

        Properties prop = new Properties();

        try{
            File projDir = new File(getFilesDir(), "Janus");
            projDir.mkdirs();

            // set the properties value
            prop.setProperty("error_connection", "Error connecting to janus server");
            prop.setProperty("error_server_malformed_url", "Uncorrect server url.\nPlease, insert an ipv6 address, ex: 2001:0db8:0:0:0:0:1428:57ab");
            prop.setProperty("error_server_port", "Port must have a numeric value");



            File f = new File(projDir.getAbsolutePath()+"/config.properties");
            // createNewFile does nothing when the file exists; opening the output stream below
            // truncates it either way.
            f.createNewFile();
            // save properties to the config file
            FileOutputStream out = new FileOutputStream(f.getAbsolutePath());
            try {
                prop.store(out, null);
            } finally {
                out.close();
            }

            FileInputStream in = new FileInputStream(f.getAbsolutePath());
            try {
                prop.load(in);
            } finally {
                in.close();
            }

        }
        catch(IOException ex) {
            // I/O failures are only printed, so startup continues without the file.
            ex.printStackTrace();
        }
    }

}
