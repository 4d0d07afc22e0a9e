/*
 * Holds the app-wide preference data, loaded once when the process starts, and decides whether the
 * running package is the premium or the free build. onCreate loads PrefsData through
 * SettingsHelper, then reads the package name that setVersion needs. The update methods change
 * only the in-memory PrefsData, and nothing is written out until savePrefs is called.
 */
package com.obvolia.binarycalc;

import android.app.Application;

import com.obvolia.binarycalc.helpers.PrefsData;
import com.obvolia.binarycalc.helpers.SettingsHelper;

public class BinaryCalcApplication extends Application {
	//Google Analytics tracker codes.
    public static final String UA_PREMIUM = "UA-XXXXXXXX-2";
	public static final String UA_LITE = "UA-XXXXXXXX-1";
	
	//Modes.
	public static final int NOT_LICENSED = 0;
	public static final int LICENSED = 1;
	
	//Package types.
	public static final int FREE_VERSION = 0;
	public static final int PREMIUM_VERSION = 1;
	
	//Gift version.
	public static final boolean GIFT_VERSION = true;
	public static final boolean NOT_GIFT_VERSION = false;
	
	private String mPackageName;
	
	private SettingsHelper settingsHelper;
	private PrefsData prefsData;
	
	/**
	 * Stays FREE_VERSION until onCreate calls setVersion.
	 */
	private int version = FREE_VERSION;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		settingsHelper = new SettingsHelper(this);
		prefsData = settingsHelper.loadPrefs();
				
			
		mPackageName = this.getPackageName();
		
		// Must follow getPackageName, because setVersion reads mPackageName.
		setVersion();
	}
	
	/**
	 * Returns the same shared instance each time, so changes callers make to it are what savePrefs
	 * writes.
	 */
	public PrefsData loadPrefs() {
		return prefsData;
	}
	
	public void updateMode(String modeType) {
		prefsData.setModeType(modeType);
	}
	
	public void updateVersion(String version) {
		prefsData.setVersion(version);
	}
	
	public void updateVibrateSetting(boolean isVibrate) {
		prefsData.setVibrate(isVibrate);
	}
	
	public void savePrefs() {
		settingsHelper.savePrefs(prefsData);
	}
	

	
	// The premium build is recognised by "full" in its package name.
	private void setVersion() {
		// The match is a case-sensitive substring test anywhere in the name.
		if (mPackageName.contains("full")) {
			version = PREMIUM_VERSION;
		}
		else {
			version = FREE_VERSION;
		}
	}
	
	public int getVersion() {
		return version;
	}
}
