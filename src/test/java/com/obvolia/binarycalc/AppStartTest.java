/*
 * Checks that the package's launcher intent resolves to MainActivity and that the activity it
 * starts shows its initial state. It also checks that the settings screen can be built on its own.
 * Both activities are built by Robolectric, so no device is needed.
 */
package com.obvolia.binarycalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.obvolia.binarycalc.activities.MainActivity;
import com.obvolia.binarycalc.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the manifest declares it, the way the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherActivityOpensOnItsFirstScreen() {
		// The launch intent comes from the merged manifest's launcher entry. If no activity were
		// declared as launcher this would be null, and the next line would throw.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obvolia.binarycalc");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(activity.getApplication() instanceof BinaryCalcApplication);
		// Bit buttons are found by the resource names bin0 through bin31, so all 32 ids must
		// exist. A missing name gives id 0, findViewById then returns null, and the cast and
		// getText fail.
		for (int i = 0; i <= 31; i++) {
			int id = activity.getResources().getIdentifier("bin" + i, "id", activity.getPackageName());
			assertEquals("0", ((Button) activity.findViewById(id)).getText().toString());
		}
		assertEquals("Dec", ((Button) activity.findViewById(R.id.typeButton)).getText().toString());
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.layout_main);
		// The ad view must be the root layout's last child, which means it is added to the layout
		// after the screen's other views.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void settingsActivityOpens() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertNotNull(settings.findPreference("vibrate"));
	}
}
