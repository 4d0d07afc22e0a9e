/*
 * Drives MainActivity through its real views: each test clicks bit, mode, convert, logic and reset
 * buttons, then reads the bit row and display texts back. launch() builds a fresh activity before
 * every test and keeps it in controller and activity. Tests replace both when they recreate or
 * relaunch. The helpers map a bit index to its bin button and read the row high bit first, so
 * bits() yields a 32-character two's-complement string. Two tests rerun the application's onCreate
 * to check values that must survive into a new launch.
 */
package com.obvolia.binarycalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.obvolia.binarycalc.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Each calculator job, run through the launched activity's own buttons and views. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Kept so tests can drive lifecycle steps such as pause, resume, recreate and destroy on the
	 * same activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Index i maps to the resource name "bin" + i, and index 0 is the least significant bit.
	 */
	private Button bit(int i) {
		return (Button) activity.findViewById(activity.getResources().getIdentifier("bin" + i, "id", activity.getPackageName()));
	}

	private void press(int... bits) {
		for (int i : bits) {
			bit(i).performClick();
		}
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Writes into the output field directly, as typing would, without pressing convert.
	 */
	private void type(String input) {
		((TextView) activity.findViewById(R.id.outputDisplay)).setText(input);
	}

	/**
	 * Reads bin31 down to bin0 so the string starts with the most significant bit. For example,
	 * with only bit 1 set it is thirty 0s followed by "10".
	 */
	private String bits() {
		StringBuilder s = new StringBuilder();
		for (int i = 31; i >= 0; i--) {
			s.append(bit(i).getText());
		}
		return s.toString();
	}

	@Test
	public void bitButtonsToggleAndShowTheSigned32BitValue() {
		// Bits 0 and 2 give 1 + 4 = 5, shown in decimal and as binary 101 without leading zeros.
		press(0, 2);
		assertEquals("2", text(R.id.infoButton));
		assertEquals("5", text(R.id.outputDisplay));
		assertEquals("101", text(R.id.resultBinDisplay));
		// Setting the other 30 bits makes all 32 ones, which is -1 as a signed int. Clearing bit
		// 31 then leaves 2^31 - 1 = 2147483647.
		for (int i = 0; i <= 31; i++) {
			if (i != 0 && i != 2) press(i);
		}
		assertEquals("-1", text(R.id.outputDisplay));
		press(31);
		assertEquals("2147483647", text(R.id.outputDisplay));
		for (int i = 0; i <= 30; i++) {
			press(i);
		}
		// With every bit clear, both displays are empty rather than showing 0.
		assertEquals("", text(R.id.outputDisplay));
		assertEquals("", text(R.id.resultBinDisplay));
		// The sign bit alone is the most negative int, -2147483648.
		press(31);
		assertEquals("-2147483648", text(R.id.outputDisplay));
	}

	@Test
	public void modeButtonCyclesLocksAsciiBitsAndIsSavedForTheNextLaunch() {
		// Bits 0 and 6 give 1 + 64 = 65, shown with its character. Ascii mode disables bit 8 and
		// above, the sign button and NOT, leaving bits 0 to 7. The mode is written to app_prefs
		// under mode_type at once.
		press(0, 6);
		click(R.id.typeButton);
		assertEquals("Ascii", text(R.id.typeButton));
		assertEquals("(65) A", text(R.id.outputDisplay));
		assertFalse(bit(8).isEnabled());
		assertFalse(bit(31).isEnabled());
		assertTrue(bit(7).isEnabled());
		assertFalse(activity.findViewById(R.id.toggleSign).isEnabled());
		assertFalse(activity.findViewById(R.id.notButton).isEnabled());
		assertEquals("Ascii", activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("mode_type", null));

		// The mode cycles Dec, Ascii, Hex and back to Dec, and 65 in hex is 41. Leaving Ascii
		// re-enables the high bits and NOT.
		click(R.id.typeButton);
		assertEquals("Hex", text(R.id.typeButton));
		assertEquals("41", text(R.id.outputDisplay));
		assertTrue(bit(8).isEnabled());
		assertTrue(activity.findViewById(R.id.notButton).isEnabled());
		controller.pause().stop().destroy();

		// A new process: the application loads the saved mode, and the launch opens in it.
		RuntimeEnvironment.getApplication().onCreate();
		activity = Robolectric.setupActivity(MainActivity.class);
		// The relaunched activity opens in the saved Hex mode. There the output field's input type
		// is plain TYPE_CLASS_TEXT.
		assertEquals("Hex", text(R.id.typeButton));
		assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) activity.findViewById(R.id.outputDisplay)).getInputType());
		click(R.id.typeButton);
		assertEquals("Dec", text(R.id.typeButton));
		assertTrue(activity.findViewById(R.id.toggleSign).isEnabled());
	}

	@Test
	public void convertLoadsTheTypedValueInEachMode() {
		// In two's complement, -5 is 32 bits with only bit 2 clear. The binary display keeps all
		// 32 digits for a negative value.
		type("-5");
		click(R.id.convertButton);
		assertEquals("11111111111111111111111111111011", bits());
		assertEquals("11111111111111111111111111111011", text(R.id.resultBinDisplay));

		click(R.id.typeButton);
		// In Ascii, "A" converts to 65. The display shows it as "(65) A" and the binary as 1000001
		// with no leading zeros.
		type("A");
		click(R.id.convertButton);
		assertEquals("(65) A", text(R.id.outputDisplay));
		assertEquals("1000001", text(R.id.resultBinDisplay));

		click(R.id.typeButton);
		// Hex ff is 255, so the low eight bits are set and the binary display drops the zeros
		// above them.
		type("ff");
		click(R.id.convertButton);
		assertEquals("00000000000000000000000011111111", bits());
		assertEquals("11111111", text(R.id.resultBinDisplay));
	}

	/**
	 * Shared check: convert on bad input must show the mode's error toast and leave the earlier
	 * value untouched. The caller sets bit 1 (value 2) beforehand.
	 */
	private void convertIsRejected(String input, int message) {
		type(input);
		click(R.id.convertButton);
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
		assertEquals("00000000000000000000000000000010", bits());
		assertEquals("10", text(R.id.resultBinDisplay));
	}

	@Test
	public void convertRejectsBadInputAndChangesNothing() {
		press(1);
		// An empty field and a trailing letter both fail in decimal. A two-character string fails
		// in Ascii, and non-hex letters fail in Hex.
		convertIsRejected("", R.string.convert_error_dec);
		convertIsRejected("12a", R.string.convert_error_dec);
		click(R.id.typeButton);
		convertIsRejected("AB", R.string.convert_error_ascii);
		click(R.id.typeButton);
		convertIsRejected("xyz", R.string.convert_error_hex);
	}

	@Test
	public void tappingTheOutputInAsciiModeKeepsItsLastCharacter() {
		click(R.id.typeButton);
		type("xyz");
		// Clicking the output in Ascii trims its text to the final character, so "xyz" becomes
		// "z".
		click(R.id.outputDisplay);
		assertEquals("z", text(R.id.outputDisplay));
	}

	@Test
	public void resetClearsBitsOutputAndPendingOperation() {
		// Bits 0 and 3 make 9, and OR leaves it pending as the first operand. Reset must clear the
		// bits, both displays and the operand and operator labels.
		press(0, 3);
		click(R.id.orButton);
		click(R.id.resetButton);
		assertEquals("00000000000000000000000000000000", bits());
		assertEquals("", text(R.id.outputDisplay));
		assertEquals("", text(R.id.resultBinDisplay));
		assertEquals("", text(R.id.bin1Display));
		assertEquals("", text(R.id.opText));

		// The next operation shows its operand and operator again.
		press(1);
		// Starting AND after a reset must show the operand and operator labels again, so reset
		// does not leave them hidden.
		click(R.id.andButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bin1Display).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.opText).getVisibility());
	}

	@Test
	public void signNegatesAndNotInvertsAll32Bits() {
		press(0, 2);
		// The sign button flips 5 to -5 and back. After reset, NOT on zero sets all 32 bits,
		// giving -1.
		click(R.id.toggleSign);
		assertEquals("-5", text(R.id.outputDisplay));
		click(R.id.toggleSign);
		assertEquals("5", text(R.id.outputDisplay));
		click(R.id.resetButton);
		click(R.id.notButton);
		assertEquals("-1", text(R.id.outputDisplay));
		assertEquals("11111111111111111111111111111111", bits());
	}

	@Test
	public void orAndEqualsChainAndReportMissingInput() {
		// Equals with no operation pending only shows the equal_no_inputs toast.
		click(R.id.equalButton);
		assertEquals(activity.getString(R.string.equal_no_inputs), ShadowToast.getTextOfLatestToast());

		press(0, 2);
		// 5 OR 2 = 7. The toast shows both operands and the result in binary.
		click(R.id.orButton);
		press(1);
		click(R.id.equalButton);
		assertEquals("7", text(R.id.outputDisplay));
		assertEquals("101 OR 10 =\n111", ShadowToast.getTextOfLatestToast());

		// 6 AND 3, then OR 8 evaluates the pair first: (6 AND 3) OR 8 = 10.
		click(R.id.resetButton);
		press(1, 2);
		click(R.id.andButton);
		press(0, 1);
		click(R.id.orButton);
		assertEquals("2", text(R.id.outputDisplay));
		press(3);
		click(R.id.equalButton);
		assertEquals("10", text(R.id.outputDisplay));
		// Equals also writes the result, binary 1010, back onto the bit buttons.
		assertEquals("00000000000000000000000000001010", bits());
	}

	@Test
	public void bitsSurviveARecreate() {
		// Bits 4 and 31 give 16 - 2147483648 = -2147483632. Recreate must restore both the bit
		// states and the display.
		press(4, 31);
		controller.recreate();
		// recreate builds a new activity instance, so the field is refreshed before any view is
		// read.
		activity = controller.get();
		assertEquals("10000000000000000000000000010000", bits());
		assertEquals("-2147483632", text(R.id.outputDisplay));
	}

	@Test
	public void keypressVibratesOnlyWhenTheSettingIsOn() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		BinaryCalcApplication application = (BinaryCalcApplication) activity.getApplication();
		// Each setting change is followed by pause and resume before a keypress, so the activity
		// picks up the new value. With the setting off nothing is recorded, and with it on a
		// keypress vibrates for 30 ms.
		application.updateVibrateSetting(false);
		controller.pause().resume();
		press(0);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		application.updateVibrateSetting(true);
		controller.pause().resume();
		press(0);
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void freeVersionAddsTheAdAndInitialisesGreystripeBehindALoadingDialog() {
		// The activity from launch() is torn down, and background AsyncTasks are routed to a
		// paused executor before relaunching. The ad-network initialisation task therefore stays
		// queued while the loading dialog is checked.
		controller.pause().stop().destroy();
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		activity = Robolectric.setupActivity(MainActivity.class);

		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.layout_main);
		View ad = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(ad instanceof AdView);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		// The ad is pinned to the bottom of the root layout and must measure taller than zero.
		// AdView only does that after loadAd has run.
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		ad.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertTrue(ad.getMeasuredHeight() > 0);

		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Running the queued background work and then idling the main looper delivers the task's
		// completion, which must dismiss the dialog.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
	}
}
