/*
 * Lists the available cultures, lets the user pick one and, on OK, saves its id and asks the
 * server for that login language. The public constructor chains to the private one, which sizes
 * the dialog, sets the title and wires both buttons, and then fills the list. The adapter holds
 * the selected position, and saveLanguage reads it back from there. If the request succeeds while
 * the owner is a LoginActivity, the id is also stored under a second key and the login screen
 * strings are refreshed.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.LocalizationAction;
import com.bririno.janus.actions.UserAction;
import com.bririno.janus.adapters.LanguageListAdapter;
import com.bririno.janus.login.LoginActivity;
import com.bririno.janus.model.Culture;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class SelectLanguageDialog extends Dialog{
	
	private final static String TAG = "language_dialog";
	/**
	 * This is the fixed dialog height in pixels on tablets.
	 */
	private final static int tabletDimensions = 500 ;
	private List<Culture> cultures = new ArrayList<>();

	private SelectLanguageDialog(Context ownerActivity) {
		super(ownerActivity, R.style.myDialog);
		// The owner is set only for an Activity. The isTablet cast and the requireNonNull calls
		// later on mean any other Context throws.
		if (ownerActivity instanceof Activity) {
			setOwnerActivity((Activity)ownerActivity);
		}
		setCanceledOnTouchOutside(true);
		 View view = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog_select_language, null);
		 setContentView(view);
		 FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		 params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		 if(Utils.isTablet((Activity) ownerActivity)){
			 params.height = tabletDimensions;
		 }else{
			 // On phones the height is half the screen, so a 1920 px tall screen gives 960.
			 params.height = Utils.getScreenDimensions(ownerActivity).y/2;
		 }
		 view.setLayoutParams(params);
		 TextView title = (TextView) findViewById(R.id.title);
		 String localValue = ownerActivity.getResources().getResourceName(R.string.login_select_language);
		 String text = LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), localValue);
		 title.setText(text);
		 
		 setCloseDialog();
		 setOkButton();

	}

	public SelectLanguageDialog(Context ownerActivity, List<Culture> cult ){
		this(ownerActivity);

		// The given list replaces the default empty one before insertLanguages reads it.
		this.cultures = cult;
		insertLanguages();

	}
	private void setCloseDialog() { 
		View v = findViewById(R.id.cancel_button);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	private void insertLanguages(){

		final LanguageListAdapter adapter = new LanguageListAdapter(Objects.requireNonNull(getOwnerActivity()), cultures);
		final ListView list = (ListView) findViewById(R.id.select_language_listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Tapping a row only marks it and redraws the list; nothing is saved until OK is
				// pressed.
				adapter.setPositionSelected(i);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void setOkButton() {
		View v = findViewById(R.id.ok_button);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveLanguage();
			}
		});
	}
	
	private void saveLanguage() {
		ListView list = (ListView) findViewById(R.id.select_language_listview);
		LanguageListAdapter adapter = (LanguageListAdapter) list.getAdapter();
		final Culture selectedLanguage = adapter.getSelectedLanguage();
		Timber.i("selected locale: %s", selectedLanguage.description);
		// commit() writes the chosen id synchronously before the server request starts.
		Objects.requireNonNull(getOwnerActivity()).getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putLong("janus_login_language", selectedLanguage.id).commit();

		String serverUrl = Utils.getServerUrl(getOwnerActivity());
		LocalizationAction request = new LocalizationAction();

		UserAction.Listener listener = new UserAction.Listener() {
			@Override
			public void onActionSuccess(String response) {
				if(getOwnerActivity() instanceof LoginActivity) {
					SharedPreferences preferences = getOwnerActivity().getBaseContext().getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
					preferences.edit().putLong("com.bririno.janus.login.culture_id", selectedLanguage.id).apply();
					((LoginActivity) getOwnerActivity()).updateUIStrings();
				}
			}
		};
		// The dialog is dismissed right after the request starts. The listener checks the owner
		// activity again when the response arrives.
		request.getLoginLanguages(getOwnerActivity(), serverUrl, selectedLanguage.id, listener);
		dismiss();
	}
	

}
