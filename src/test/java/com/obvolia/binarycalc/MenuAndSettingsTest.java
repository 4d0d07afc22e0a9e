/*
 * Exercises MainActivity's options menu and SettingsActivity's preference screen through
 * Robolectric. Menu clicks go through the activity's shadow, and preference clicks call each
 * preference's own click listener. Started intents are read back from the shadow rather than
 * launched. The vibrate test runs both activities side by side, then reruns the application's
 * onCreate to check that the checkbox value is persisted.
 */
package com.obvolia.binarycalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvolia.binarycalc.activities.MainActivity;
import com.obvolia.binarycalc.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The options menu and the settings screen, run from the launched activities. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSettingsTest {

	/**
	 * Calls the preference's listener directly rather than clicking a list row. A preference with
	 * no listener would make this throw NullPointerException.
	 */
	private void clickPreference(SettingsActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void copyIsPremiumOnlyInTheFreeVersion() {
		// With bit 0 set, copy in the free build only shows premium_only and leaves the clipboard
		// without a primary clip.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.bin0).performClick();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_copy));
		assertEquals(activity.getString(R.string.premium_only), ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertFalse(clipboard.hasPrimaryClip());
	}

	@Test
	public void settingsMenuItemStartsTheSettingsScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill, so the item's title
		// can be checked before it is clicked.
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertEquals(activity.getString(R.string.menu_settings_help), menu.findItem(R.id.menu_item_settings).getTitle());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_settings));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void uncheckingVibrateStopsKeypressVibrationAndIsSaved() {
		// Main is paused while settings is in front, as when one screen opens over another. After
		// vibrate is unchecked and main resumes, a keypress must record no vibration, so the
		// change must reach the running activity by resume time.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		CheckBoxPreference vibrate = (CheckBoxPreference) settings.get().findPreference("vibrate");
		// Vibrate starts checked by default.
		assertTrue(vibrate.isChecked());
		vibrate.setChecked(false);
		settings.pause().stop().destroy();
		main.resume();
		main.get().findViewById(R.id.bin0).performClick();
		Vibrator vibrator = (Vibrator) main.get().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		main.pause().stop().destroy();

		// A new process loads the saved setting.
		RuntimeEnvironment.getApplication().onCreate();
		SettingsActivity reopened = Robolectric.setupActivity(SettingsActivity.class);
		assertFalse(((CheckBoxPreference) reopened.findPreference("vibrate")).isChecked());
	}

	@Test
	public void helpAndAboutOpenTheirDialogsAndOkClosesThem() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// Each row holds a preference key, the string name of its dialog title, and the name of
		// its body text. That last name serves both as a string resource and as the id of the view
		// showing it.
		String[][] cases = {{"help", "menu_help", "help_text"}, {"about", "menu_about", "about_text"}};
		for (String[] c : cases) {
			clickPreference(settings, c[0]);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			int title = settings.getResources().getIdentifier(c[1], "string", settings.getPackageName());
			int text = settings.getResources().getIdentifier(c[2], "string", settings.getPackageName());
			int view = settings.getResources().getIdentifier(c[2], "id", settings.getPackageName());
			assertEquals(settings.getString(title), shadowOf(dialog).getTitle().toString());
			assertEquals(settings.getString(text), ((TextView) dialog.findViewById(view)).getText().toString());
			// Clicking the neutral button, then idling the main looper, lets the dismissal
			// complete before the dialog is checked again.
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void supportOpensTheSupportAddressInABrowser() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		clickPreference(settings, "support");
		// Support must start an ACTION_VIEW intent carrying the support address as its data.
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://support.example/group/calc-support", started.getDataString());
	}
}
