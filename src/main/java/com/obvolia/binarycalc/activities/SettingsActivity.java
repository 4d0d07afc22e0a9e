/*
 * Shows the settings screen defined in the settings XML, wires up its help, support and about
 * entries, and keeps the vibrate checkbox in step with the application's shared PrefsData.
 * onCreate adds the XML before setupPrefs looks entries up by key. It then picks an analytics
 * account code from the build type and records a page view. onPause copies the checkbox state back
 * into the shared data but does not save it to storage.
 */
package com.obvolia.binarycalc.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvolia.binarycalc.BinaryCalcApplication;
import com.obvolia.binarycalc.R;
import com.obvolia.binarycalc.helpers.PrefsData;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class SettingsActivity extends PreferenceActivity {
	
	static final int DIALOG_ABOUT_ID = 0;
	static final int DIALOG_HELP_ID = 1;
	static final int DIALOG_WHATSNEW_ID = 2;
	
	private CheckBoxPreference vibrateCheckBoxPref;
	private Preference helpPref;
	private Preference supportPref;
	private Preference aboutPref;
	
	private BinaryCalcApplication mApplication;
	private PrefsData prefsData;
	private Context mContext;
	
	private LayoutInflater inflater;
	
	private boolean vibratePref;

    private GoogleAnalyticsTracker tracker;
    private String mUA;
	
	@Override
	protected void onPause() {
		super.onPause();
		// This changes only the shared in-memory PrefsData; writing it out goes through the
		// application's savePrefs.
		mApplication.updateVibrateSetting(vibrateCheckBoxPref.isChecked());
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        // Must run before setupPrefs, because findPreference finds entries only after the XML has
        // been added.
        addPreferencesFromResource(R.xml.settings);
		
		setupPrefs();
		
		// mApplication is assigned inside setupPrefs, so that call has to come first.
		if (mApplication.getVersion() == BinaryCalcApplication.PREMIUM_VERSION ) {
        	mUA = BinaryCalcApplication.UA_PREMIUM;
        } else {
        	mUA = BinaryCalcApplication.UA_LITE;
        }
        
        // A page view is recorded each time the activity is created, under the account code chosen
        // above.
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start(mUA, this);
        tracker.trackPageView("/SettingsActivity");
		
    }

	private void setupPrefs() {
    	// The keys must match the settings XML; a missing key gives null, and the setChecked call
    	// below would then throw.
    	vibrateCheckBoxPref = (CheckBoxPreference) findPreference("vibrate");
    	
		
		helpPref = findPreference("help");
		helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// showDialog calls onCreateDialog only the first time for this id and reuses that
				// dialog after that.
				showDialog(DIALOG_HELP_ID);
				return true;
			}
		});
		
		supportPref = findPreference("support");
		supportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Uri uriUrl = Uri.parse("http://support.example/group/calc-support");
				// If no installed app handles this view intent, startActivity throws
				// ActivityNotFoundException.
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
				return true;
			}
		});
		
		aboutPref = findPreference("about");
		aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_ABOUT_ID);
				return true;
			}
		});
		
		
		mApplication = (BinaryCalcApplication)getApplication();
		// This is the shared object from the application, so the value onPause writes lands in the
		// same data.
		prefsData = mApplication.loadPrefs();
		
		
		// The checkbox starts from the loaded value instead of the preference's own stored state.
		vibratePref = prefsData.isVibrate();
		vibrateCheckBoxPref.setChecked(vibratePref);
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
		// Any other id, including DIALOG_WHATSNEW_ID, takes the default branch and returns null,
		// so no dialog is shown.
		Dialog dialog = null;
		
		switch(id) {
			case DIALOG_ABOUT_ID:
				inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
				View aboutLayout = inflater.inflate(R.layout.about_dialog, (ViewGroup) findViewById(R.id.about_dialog_root));
				
				AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(mContext);
				aboutBuilder.setView(aboutLayout);
				aboutBuilder.setTitle(getResources().getText(R.string.menu_about));
				
				aboutBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling only hides the dialog; the activity keeps it and shows it
						// again on the next request.
						dialog.cancel();
					}
				});
				
				dialog = aboutBuilder.create();
			break;
			
			// Same pattern as the about case, using the help layout and title.
			case DIALOG_HELP_ID:
				inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
				View helpLayout = inflater.inflate(R.layout.help_dialog, (ViewGroup) findViewById(R.id.help_dialog_root));
				
				AlertDialog.Builder helpBuilder = new AlertDialog.Builder(mContext);
				helpBuilder.setView(helpLayout);
				helpBuilder.setTitle(getResources().getText(R.string.menu_help));
				
				helpBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				
				dialog = helpBuilder.create();
				
			break;
			default:
			break;
		}

		return dialog;
    }
}
