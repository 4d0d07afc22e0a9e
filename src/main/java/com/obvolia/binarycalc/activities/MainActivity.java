/*
 * A 32-bit binary calculator screen: thirty-two toggle buttons hold the bits, with list index i
 * standing for bit i, and every view of the value is rebuilt from those button labels. getBits and
 * toBinString turn the buttons into a most-significant-first string. calcBinToDec and
 * calcBinToAscii read that string as a signed int or as the low byte, and calcOutputDisplay writes
 * the result into the input field and the trimmed binary line for whichever of the Dec, Ascii or
 * Hex modes the type button shows. Typed input goes the other way, through the convert button into
 * loadBits. OR and AND keep the first operand as binary text in bin1Display and the operator in
 * opText; processEqual then combines them with the current value, and the operatorPressed and
 * equalWasPressed flags make the next bit press start a fresh operand. Builds whose version is not
 * 1 also show a banner ad and start an ad SDK on a background task.
 */
package com.obvolia.binarycalc.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolia.binarycalc.BinaryCalcApplication;
import com.obvolia.binarycalc.R;
import com.obvolia.binarycalc.helpers.PrefsData;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.greystripe.android.sdk.GSSDK;

import java.util.ArrayList;

public class MainActivity extends Activity {
	
	/**
	 * Bundle key under which onSaveInstanceState stores the boolean[32] from getBits and onCreate
	 * reads it back.
	 */
	static final String BIT_LIST = "bit_list";
	/**
	 * Radixes for Integer.parseInt: 16 for hex-mode input, 2 for the binary text held in
	 * bin1Display and resultBinDisplay.
	 */
	private static final int HEXADECIMAL = 16;
	private static final int BINARY = 2;
	
	/**
	 * The type button's text always holds one of these three labels, and every mode check compares
	 * against it, so the value stored through updateMode must match one of them.
	 */
	static final String DECIMAL_MODE = "Dec";
	static final String ASCII_MODE = "Ascii";
	static final String HEX_MODE = "Hex";
	/**
	 * Operator names written into opText; processEqual picks | or & by comparing opText with them.
	 */
	static final String OR_OP = "OR";
	static final String AND_OP = "AND";
	
	static final String ADMOB_PUB_ID = "YOUR_ADMOB_PUBLISHER_ID";
	
	/**
	 * Dialog ids; onCreateDialog returns null for both.
	 */
	static final int DIALOG_LICENSE_ID = 0;
	static final int DIALOG_EXPIRED_ID = 2;
	
	private static final String gsAppId = "YOUR_GREYSTRIPE_APP_ID"; //Greystripe App Id
	
	private PrefsData prefsData;
	private GSSDK gssdk;
	
	static final int MAX_BIT = 31;
	
	private Vibrator mVibrator;
	/**
	 * The 32 bit buttons in the order bin0..bin31, so the index is the bit number with weight 2^i;
	 * filled in setupViews and read by every bit helper.
	 */
	private ArrayList<Button> buttonList; 
	private EditText outputDisplay;
	private TextView resultBinDisplay, bin1Display, opText;
	private Button infoButton;
	/**
	 * Set by the equal button and by OR/AND; the next bit press sees a set flag, zeroes the bits
	 * and resultBinDisplay, and clears the flag, so that press starts a new operand.
	 */
	protected boolean equalWasPressed = false;
	protected boolean operatorPressed = false;
	private Button typeButton, toggleSignButton, notButton, orButton, andButton, resetButton, convertButton, equalButton;
	
	/**
	 * Copied from prefsData in onResume; keypressVibrate vibrates only when it is true.
	 */
	private boolean isVibrate;

	private BinaryCalcApplication mApplication;
	
	/**
	 * Analytics account id, chosen in onCreate from the application version.
	 */
	private String mUA;
	private Context mContext;
	private TelephonyManager mTelephonyManager;
	private ProgressDialog progressDialog;
	private String deviceId;
	private GoogleAnalyticsTracker tracker;
	private AdView adView;
	
	/**
	 * The order of steps matters: buttonList must exist before setupViews fills it, setupViews
	 * must run before the bits are restored or zeroed, and typeButton must exist before the final
	 * switchTypeView.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = mTelephonyManager.getDeviceId();
        mApplication = (BinaryCalcApplication) getApplication();
        prefsData = mApplication.loadPrefs();

        
        // Premium builds report to UA_PREMIUM; every other version reports to UA_LITE.
        if (mApplication.getVersion() == BinaryCalcApplication.PREMIUM_VERSION) {
        	mUA = BinaryCalcApplication.UA_PREMIUM;
        }
        else {
        	mUA = BinaryCalcApplication.UA_LITE;
        }
        
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start(mUA, this);
        
        setContentView(R.layout.main);
        buttonList = new ArrayList<Button>();
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        setupViews();
        
        // Only builds whose version is not 1 get the bottom-aligned banner and the ad SDK
        // start-up, which matches the copy menu item working only for version 1.
        if (mApplication.getVersion() != 1) {
        	// Create an ad.
            adView = new AdView(this, AdSize.BANNER, ADMOB_PUB_ID);
            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_main);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(adView, lp);
            
            // Initiate a test request to load it with an ad.
            AdRequest request = new AdRequest();
        	request.setTesting(true);
        	adView.loadAd(request);
        	
        	// The progress dialog stays up until GSInitializeTask.onPostExecute dismisses it.
        	progressDialog = ProgressDialog.show(this, getResources().getString(R.string.loading_dialog_title), getResources().getString(R.string.loading_description));
        	new GSInitializeTask().execute(gsAppId);
        }
    	
        // After a restore the bit pattern comes back from the bundle. On a fresh start every bit
        // button is labelled "0", which the helpers need because they call Integer.parseInt on the
        // labels.
        if (savedInstanceState != null) {
        	boolean[] bitList = (boolean[]) savedInstanceState.getSerializable(BIT_LIST);
        	loadBits(bitList);
        }
        else {
        	for (Button button : buttonList) {
        		button.setText("0");
        	}
        }

        // Re-applying the current mode enables or disables the high bits and redraws the output
        // from the restored bits.
        switchTypeView(typeButton.getText().toString());
    }
    
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the bits are saved, so the operand, operator and flags start empty after a restore.
        savedInstanceState.putSerializable(BIT_LIST, getBits());
        super.onSaveInstanceState(savedInstanceState);
    }
    
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    protected void onPause() {
    	super.onPause();
    	// Persisting on pause keeps the chosen mode, and setupViews labels the type button from it
    	// on the next launch.
    	mApplication.updateMode(typeButton.getText().toString());
    	mApplication.savePrefs();
    }
    
    protected void onResume() {
    	super.onResume();
    	// Re-read on every resume, so keypressVibrate follows whatever value prefsData holds at
    	// that time.
    	isVibrate = prefsData.isVibrate();
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	// Pending analytics events are sent before the tracker stops.
    	tracker.dispatch();
    	tracker.stop();
    }
    
    /**
     * Both known ids, and any other id, yield null, so this method creates no dialog.
     */
    protected Dialog onCreateDialog(int id) {
    	switch (id) {
	    	case DIALOG_LICENSE_ID:
	    		return null;
	    	case DIALOG_EXPIRED_ID:
	    		return null;
    	}
		return null;
    }
  
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
        
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Stays false for any item other than the two below, so the framework handles those.
	    boolean handled = false;
	    switch (item.getItemId()) {
	        case R.id.menu_item_copy:
	            tracker.trackEvent(
	                    "Menu",  // Category
	                    "Copy",  // Action
	                    Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
	                    0);   // Value
	            // Copying works only when the version is 1. It copies the current value as binary
	            // with leading zeros stripped, e.g. value 5 is copied as "101" and zero as "0".
	            if (mApplication.getVersion() == 1) {
	        	// Gets a handle to the clipboard service.
	        	ClipboardManager clipboard = (ClipboardManager)
	        			getSystemService(Context.CLIPBOARD_SERVICE);
	        	clipboard.setText(ltrimBinStr(toBinString(getBits())));
	        	Toast.makeText(mContext, getResources().getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
	        	keypressVibrate();
	        }
	        else {
	        	displayToast(getResources().getString(R.string.premium_only));
	        }
	        handled = true;
	        break;

	        case R.id.menu_item_settings:
	            tracker.trackEvent(
	                    "Menu",  // Category
	                    "Settings",  // Action
	                    Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
	                    0);   // Value
	            // Launch Settings activity
	            Intent settingsIntent = new Intent(this, SettingsActivity.class);
	            startActivity(settingsIntent);
	            handled = true;
	            break;
	        }

	    return handled;
	}
        
    private void setupViews() {
    	resultBinDisplay = (TextView) findViewById(R.id.resultBinDisplay);
    	opText = (TextView) findViewById(R.id.opText);
    	bin1Display = (TextView) findViewById(R.id.bin1Display);
    	
    	infoButton = (Button) findViewById(R.id.infoButton);
    	convertButton = (Button) findViewById(R.id.convertButton);
    	// Parses the input field according to the current mode and writes the value into the bits;
    	// on a parse error the bits stay unchanged.
    	convertButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent(
	                    "Operation",  // Category
	                    "Convert",  // Action
	                    Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
	                    0);   // Value
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(outputDisplay.getApplicationWindowToken(), 0);
				
				int convertedInput;
				String input;
				input = outputDisplay.getText().toString();
				//Handle input base on type
				if (typeButton.getText().toString().compareTo(DECIMAL_MODE) == 0) {
					try {
						// Decimal accepts an optional minus sign within int range; e.g. "-1"
						// becomes 32 ones.
						convertedInput = Integer.parseInt(input);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						displayToast(getResources().getString(R.string.convert_error_dec));
						return;
					}
				}
				else if (typeButton.getText().toString().compareTo(ASCII_MODE) == 0) {
					// Ascii needs exactly one character, and its char code becomes the value, e.g.
					// "A" gives 65, binary 1000001.
					if (input.length() != 1) {
						displayToast(getResources().getString(R.string.convert_error_ascii));
						return;
					}
					convertedInput = input.charAt(0);
				}
				else {
					try {
						// Hex text is parsed as a signed int, so "ffffffff" is above int range,
						// throws, and shows the hex error, while "-1" is accepted.
						convertedInput = Integer.parseInt(input, HEXADECIMAL);	
					} catch (NumberFormatException e) {
						e.printStackTrace();
						displayToast(getResources().getString(R.string.convert_error_hex));
						return;
					}
				}	
				
				//if everything is ok, go on.
				String result = Integer.toBinaryString(convertedInput);
				//Set resultBinDisplay
				resultBinDisplay.setText(result);
				//Loading bits
				result = extendBinStr(result);
				loadBits(result);
				// Only Ascii mode redraws the field, turning the typed char into the "(code) char"
				// form; in Dec and Hex the field keeps the text as typed.
				if (typeButton.getText().toString().compareTo(ASCII_MODE) == 0) {
					calcOutputDisplay();
				}
				keypressVibrate();
			}
		});
    	
    	outputDisplay = (EditText) findViewById(R.id.outputDisplay);
    	// Decimal's keyboard is the starting one; switchTypeView sets the keyboard again for each
    	// mode.
    	outputDisplay.setInputType(InputType.TYPE_CLASS_PHONE);
    	
    	outputDisplay.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Done on the soft keyboard only hides it; converting still needs the convert
				// button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(outputDisplay.getApplicationWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
    	// In Ascii mode a tap trims the field to its last character, e.g. "(65) A" becomes "A", so
    	// a new char can be typed after it and converted.
    	outputDisplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent(
	                    "Operation",  // Category
	                    "OutputDisplay",  // Action
	                    Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
	                    0);   // Value
				String input = outputDisplay.getText().toString();
				// The empty check keeps substring from running on "".
				if ((input.compareTo("") != 0) && (typeButton.getText().toString().compareTo(ASCII_MODE) == 0)) {
					try {
						input = input.substring((input.length() - 1), input.length());
						outputDisplay.setText(input);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						displayToast(getResources().getString(R.string.convert_error_ascii));
					}
				}
				// The cursor goes to the end after every tap so typing appends.
				moveCursorToRight();
				keypressVibrate();
			}
		});
    	
        resetButton = (Button) findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// reset clears the operand, operator, displays and bits.
				reset();
				keypressVibrate();
				tracker.trackEvent(
	                    "Operation",  // Category
	                    "Reset",  // Action
	                    Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
	                    0);   // Value
			}
		});
        
        // The order of the adds fixes the bit weights: a button's position in the list is the bit
        // number that getBits, loadBits and calcBinToAscii use.
        buttonList.add((Button) findViewById(R.id.bin0));
        buttonList.add((Button) findViewById(R.id.bin1));
        buttonList.add((Button) findViewById(R.id.bin2));
        buttonList.add((Button) findViewById(R.id.bin3));
        buttonList.add((Button) findViewById(R.id.bin4));
        buttonList.add((Button) findViewById(R.id.bin5));
        buttonList.add((Button) findViewById(R.id.bin6));
        buttonList.add((Button) findViewById(R.id.bin7));
        buttonList.add((Button) findViewById(R.id.bin8));
        buttonList.add((Button) findViewById(R.id.bin9));
        buttonList.add((Button) findViewById(R.id.bin10));
        buttonList.add((Button) findViewById(R.id.bin11));
        buttonList.add((Button) findViewById(R.id.bin12));
        buttonList.add((Button) findViewById(R.id.bin13));
        buttonList.add((Button) findViewById(R.id.bin14));
        buttonList.add((Button) findViewById(R.id.bin15));
        buttonList.add((Button) findViewById(R.id.bin16));
        buttonList.add((Button) findViewById(R.id.bin17));
        buttonList.add((Button) findViewById(R.id.bin18));
        buttonList.add((Button) findViewById(R.id.bin19));
        buttonList.add((Button) findViewById(R.id.bin20));
        buttonList.add((Button) findViewById(R.id.bin21));
        buttonList.add((Button) findViewById(R.id.bin22));
        buttonList.add((Button) findViewById(R.id.bin23));
        buttonList.add((Button) findViewById(R.id.bin24));
        buttonList.add((Button) findViewById(R.id.bin25));
        buttonList.add((Button) findViewById(R.id.bin26));
        buttonList.add((Button) findViewById(R.id.bin27));
        buttonList.add((Button) findViewById(R.id.bin28));
        buttonList.add((Button) findViewById(R.id.bin29));
        buttonList.add((Button) findViewById(R.id.bin30));
        buttonList.add((Button) findViewById(R.id.bin31));

        for (Button button : buttonList) { 
        	button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// A pending operator or a finished equal means this press begins a new
	            	// operand, so the bits go to zero before the pressed bit toggles. E.g. after
	            	// "101 OR", pressing bin0 gives 1, not 100.
	            	if (operatorPressed) {
						resultBinDisplay.setText("");
						loadBits(extendBinStr("0"));
						operatorPressed = false;
	            	}
	            	if (equalWasPressed) {
						resultBinDisplay.setText("");
						loadBits(extendBinStr("0"));
						equalWasPressed = false;
	            	}
	                int index = buttonList.indexOf(v);
					// infoButton shows the bit number of the pressed button.
					infoButton.setText(Integer.toString(index));
					toggle((Button) v);
					keypressVibrate();
					calcOutputDisplay();
	            }
	        });
        }
        
        typeButton = (Button) findViewById(R.id.typeButton);
        // The mode saved in prefs, or Dec when none is saved; onCreate's final switchTypeView
        // applies it.
        typeButton.setText((prefsData.getModeType() != null) ? prefsData.getModeType() : DECIMAL_MODE);
        
        typeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent(
	                    "Operation",  // Category
	                    "Type",  // Action
	                    Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
	                    0);   // Value
				// Cycles Dec, Ascii, Hex through getNextMode and applies the new mode.
				switchTypeView(getNextMode(typeButton.getText().toString()));
				keypressVibrate();
			}
		});
        
        toggleSignButton = (Button) findViewById(R.id.toggleSign);
        toggleSignButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent(
	                    "Operation",  // Category
	                    "ToggleSign",  // Action
	                    Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
	                    0);   // Value
				toggleSign();
        		keypressVibrate();
			}
		});
        
        notButton = (Button) findViewById(R.id.notButton);
        notButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent(
	                    "Operation",  // Category
	                    "Not",  // Action
	                    Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
	                    0);   // Value
				// Inverts all 32 bits, e.g. zero becomes all ones, shown as -1 in Dec and ffffffff
				// in Hex.
				loadBits(notBits(getBits()));
				calcOutputDisplay();
				keypressVibrate();
			}
		});
        
        orButton = (Button) findViewById(R.id.orButton);
        orButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent(
	                    "Operation",  // Category
	                    "Or",  // Action
	                    Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
	                    0);   // Value
				// Chaining: when no operator was just pressed and both a first operand and a
				// current value exist, the pending operation runs first, and its result, left in
				// bin1Display by processEqual, becomes the new first operand. E.g. 101 OR 010 and
				// then AND computes 111 and waits for the AND operand. Otherwise the current
				// binary text, or "0" when it is empty, becomes the first operand.
				if ((operatorPressed == false) && (bin1Display.getText().toString().compareTo("") != 0) && (resultBinDisplay.getText().toString().compareTo("") != 0)) {
					//chain-operation equal
					processEqual();
				}
				else {
					if (resultBinDisplay.getText().toString().compareTo("") == 0) {
						resultBinDisplay.setText("0");
					}
					bin1Display.setText(resultBinDisplay.getText().toString());
				}
				// The new operator replaces the old one only after the chained evaluation has used
				// the old one.
				opText.setText(OR_OP);
				opText.setVisibility(View.VISIBLE);
				bin1Display.setVisibility(View.VISIBLE);
				// Pressing OR or AND again right away only switches the operator without
				// evaluating; the next bit press starts the second operand.
				operatorPressed = true;
			}
		});
        
        andButton = (Button) findViewById(R.id.andButton);
        andButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent(
	                    "Operation",  // Category
	                    "And",  // Action
	                    Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
	                    0);   // Value
				// Same chaining rule as the OR handler.
				if ((operatorPressed == false) && (bin1Display.getText().toString().compareTo("") != 0) && (resultBinDisplay.getText().toString().compareTo("") != 0)) {
					//chain-operation equal
					processEqual();
				}
				else {
					if (resultBinDisplay.getText().toString().compareTo("") == 0) {
						resultBinDisplay.setText("0");
					}
					bin1Display.setText(resultBinDisplay.getText().toString());
				}
				opText.setText(AND_OP);
				opText.setVisibility(View.VISIBLE);
				bin1Display.setVisibility(View.VISIBLE);
				operatorPressed = true;
			}
		});
        
        equalButton = (Button) findViewById(R.id.equalButton);
        equalButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first operand is then cleared, so a following OR/AND takes the result from
				// resultBinDisplay as its first operand.
				processEqual();
				bin1Display.setText("");
				equalWasPressed = true;
			}
		});
        

        
    }
    
    /**
     * Needs a first operand, a current value and an operator. resultBinDisplay is blanked by
     * calcOutputDisplay whenever the bits are zero, so a zero second operand takes the no-inputs
     * branch.
     */
    protected void processEqual() {
    	tracker.trackEvent(
                "Operation",  // Category
                "Equal",  // Action
                Build.MANUFACTURER.toString() + ' ' + Build.MODEL.toString() + ' ' + Build.VERSION.SDK_INT,   // Label
                0);   // Value
		int operandOne, operandTwo, result = 0;
		if ((resultBinDisplay.getText().toString().compareTo("") != 0) && (bin1Display.getText().toString().compareTo("") != 0) && (opText.getText().toString().compareTo("") != 0)) {
			String secondOprStr = resultBinDisplay.getText().toString();
			try {
				// Both operands are binary text; a 32-digit string with the top bit set is above
				// int range for parseInt and ends in the equal_error toast.
				operandOne = Integer.parseInt(bin1Display.getText().toString(), BINARY);
				operandTwo = Integer.parseInt(resultBinDisplay.getText().toString(), BINARY);
				// An opText matching neither operator leaves the result at 0.
				if (opText.getText().toString().compareTo(OR_OP) == 0) {
					result = operandOne | operandTwo;
				}
				else if (opText.getText().toString().compareTo(AND_OP) == 0) {
					result = operandOne & operandTwo;
				}
				// toBinaryString drops leading zeros, so the toast reads e.g. "101 OR 10 =" and
				// then "111", and the string is padded before loadBits.
				String resultStr = Integer.toBinaryString(result);
				loadBits(extendBinStr(resultStr));
				calcOutputDisplay();
				Toast.makeText(mContext, bin1Display.getText().toString()
						+ " " + opText.getText().toString() + " " + secondOprStr + " =" + '\n'
						+ resultStr, Toast.LENGTH_LONG).show();
				// Kept as the first operand for chained operators; the equal button clears it
				// afterwards.
				bin1Display.setText(resultStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				displayToast(getResources().getString(R.string.equal_error));
			}
		}
		else {
			displayToast(getResources().getString(R.string.equal_no_inputs));
		}
    }
    
    protected void keypressVibrate() {
		if (isVibrate) {
			mVibrator.vibrate(30);
		}
	}   
    
    protected void toggleSign() {
		int result;
		// toBinString is most-significant first, so char 0 is the sign bit.
		String binaryStr = toBinString(getBits());
		// With the sign bit set, the low 31 bits get the sign bit back and the whole value is
		// negated. All ones (-1) becomes 1, and the minimum value stays itself.
		if (binaryStr.substring(0, 1).compareTo("1") == 0) {
			int temp = Integer.parseInt(binaryStr.substring(1), BINARY);
			result = twosComplement(temp | 0x80000000);
		}
		else {
			// Without the sign bit the 32-char string starts with 0 and fits in an int; e.g. 5
			// becomes -5, whose binary has 32 digits, and zero stays zero.
			result = twosComplement(Integer.parseInt(binaryStr, BINARY));
		}
		binaryStr = Integer.toBinaryString(result);
		binaryStr = extendBinStr(binaryStr);
		loadBits(binaryStr);
		calcOutputDisplay();
	}
    
    /**
     * Left-pads with zeros to 32 chars, e.g. "101" becomes 29 zeros followed by "101"; strings of
     * 32 or more chars come back unchanged.
     */
    private String extendBinStr(String binaryStr) {
		int count = binaryStr.length();
		if (count < 32) {
			for (int i = 0; i < 32 - count; i++) {
				binaryStr = "0" + binaryStr;
			}
			return binaryStr;
		}
		else {
			return binaryStr;
		}
	}

	/**
	 * Dec goes to Ascii, Ascii to Hex, and anything else, including unknown text, to Dec.
	 */
	protected String getNextMode(String mode) {
		if (mode.compareTo(DECIMAL_MODE) == 0) {
			return ASCII_MODE;
		}
		else if (mode.compareTo(ASCII_MODE) == 0) {
			return HEX_MODE;
		}
		else {
			return DECIMAL_MODE;
		}
	}

	/**
	 * Applies a mode: stores it in the preferences at once, gives the input field the keyboard of
	 * that mode, enables or disables the controls that mode allows, then redraws the output. A
	 * string that matches none of the three modes changes nothing but the redraw.
	 */
	protected void switchTypeView(String typeWant) {
    	if (typeWant.compareTo(DECIMAL_MODE) == 0) {
    		typeButton.setText(typeWant);
    		outputDisplay.setInputType(InputType.TYPE_CLASS_PHONE);
    		mApplication.updateMode(typeWant);
    		mApplication.savePrefs();
    		// Indices 31 down to 8 are the bits above the low byte that calcBinToAscii reads;
    		// disabled buttons keep their labels.
    		for (int i = buttonList.size() - 1; i > 7; i--) {
    			buttonList.get(i).setEnabled(true);
    		}
    		toggleSignButton.setEnabled(true);
    		notButton.setEnabled(true);
    	}
    	else if (typeWant.compareTo(ASCII_MODE) == 0) {
    		typeButton.setText(typeWant);
    		outputDisplay.setInputType(InputType.TYPE_CLASS_TEXT);
    		mApplication.updateMode(typeWant);
    		mApplication.savePrefs();
    		for (int i = buttonList.size() - 1; i > 7; i--) {
    			buttonList.get(i).setEnabled(false);
    		}
    		toggleSignButton.setEnabled(false);
    		notButton.setEnabled(false);
    	}
    	else if (typeWant.compareTo(HEX_MODE) == 0) {
    		typeButton.setText(typeWant);
    		outputDisplay.setInputType(InputType.TYPE_CLASS_TEXT);
    		mApplication.updateMode(typeWant);
    		mApplication.savePrefs();
    		for (int i = buttonList.size() - 1; i > 7; i--) {
    			buttonList.get(i).setEnabled(true);
    		}
    		toggleSignButton.setEnabled(true);
    		notButton.setEnabled(true);
    	}
    	calcOutputDisplay();
    }
    
    /**
     * A zero value in any mode blanks both the field and the binary line; otherwise the field gets
     * the value and the binary line the bits without leading zeros.
     */
    private void calcOutputDisplay() {
    	if (typeButton.getText().toString().compareTo(DECIMAL_MODE) == 0) {
    		//Decimal Mode
    		if (Integer.toString(calcBinToDec()).compareTo("0") == 0) {
    			outputDisplay.setText("");
    			resultBinDisplay.setText("");
    		}
    		else {
    			outputDisplay.setText(Integer.toString(calcBinToDec()));
    			resultBinDisplay.setText(ltrimBinStr(toBinString(getBits())));
    		}
    	}
    	else if (typeButton.getText().toString().compareTo(ASCII_MODE) == 0) {
    		//Ascii Mode
    		if (calcBinToAscii().contains("(0)")) {
    			outputDisplay.setText("");
    			resultBinDisplay.setText("");
    		}
    		else {
    			outputDisplay.setText(calcBinToAscii());
    			resultBinDisplay.setText(ltrimBinStr(toBinString(getBits())));
    		}
    	}
    	else if (typeButton.getText().toString().compareTo(HEX_MODE) == 0) {
    		//Hex Mode
    		if (Integer.toHexString(calcBinToDec()).compareTo("0") == 0) {
    			outputDisplay.setText("");
    			resultBinDisplay.setText("");
    		}
    		else {
    			outputDisplay.setText(Integer.toHexString(calcBinToDec()));
    			resultBinDisplay.setText(ltrimBinStr(toBinString(getBits())));
    		}
    	}
    }
    
    /**
     * Sums 2^i over the set bits among the low 8 buttons, e.g. bits 0 and 6 give 65 and "(65) A";
     * higher bits are ignored. The double from powerIt is narrowed to int by +=.
     */
    private String calcBinToAscii() {
    	int total = 0;
    	for (int i = 0; i < 8; i++) {
    		if (Integer.parseInt(buttonList.get(i).getText().toString()) == 1)
    			total += powerIt(i);
    	}
    	return "(" + Integer.toString(total) + ") " + String.valueOf((char)total);
    }
    
    /**
     * Reads the 32 bits as a signed two's-complement int. With the sign bit set, negating the low
     * 31 bits and masking gives the magnitude: all ones gives low bits 7fffffff, ~x+1 = 80000001,
     * masked 1, result -1. Low bits of zero give 0, which is the pattern 80000000,
     * Integer.MIN_VALUE. Without the sign bit the low 31 bits are the value.
     */
    private int calcBinToDec() {
		int result;
		String binaryStr = toBinString(getBits());
		if (binaryStr.substring(0, 1).compareTo("1") == 0) {
			int temp = Integer.parseInt(binaryStr.substring(1), BINARY);
			temp = twosComplement(temp) & 0x7FFFFFFF;
			if (temp == 0) {
				result = Integer.MIN_VALUE;//Special case
			}
			else {
				result = temp * -1;
			}
		}
		else {
			result = Integer.parseInt(binaryStr.substring(1), BINARY);
		}
		return result;
	}
	
	/**
	 * ~v+1 equals -v in int arithmetic, and Integer.MIN_VALUE maps to itself.
	 */
	private int twosComplement(int value) {
		return ~value + 1;
	}
	
	/**
	 * Returns 2 to the power p as a double; calcBinToAscii uses it for the bit weights.
	 */
	public double powerIt(double p) {
		return Math.pow(2, p);
	}
   
	private void toggle(Button b) {
        // Labels must be "0" or "1"; parseInt throws on anything else.
        if (Integer.parseInt(b.getText().toString()) == 0)
        	b.setText("1");
        else
        	b.setText("0");
    }
	
	/**
	 * operatorPressed and equalWasPressed are left as they are.
	 */
	private void reset() {
		outputDisplay.setText("");
		resultBinDisplay.setText("");
		bin1Display.setText("");
		opText.setText("");
		opText.setVisibility(View.GONE);
		bin1Display.setVisibility(View.GONE);
    	for (Button button : buttonList) {
    		button.setText("0");
    	}
    	moveCursorToRight();
	}

	private boolean[] getBits() {
    	// bitList[i] mirrors button i; the array is always 32 long.
    	boolean[] bitList = new boolean[32];
    	for (int i = 0; i < buttonList.size(); i++) {
    		if (buttonList.get(i).getText().toString().compareTo("1") == 0) {
    			bitList[i] = true;
    		}
    		else {
    			bitList[i] = false;
    		}
    	}
    	return bitList;
    }
    
    private void loadBits(boolean[] bitList) {
    	for (int i = 0; i < buttonList.size(); i++) {
    		if (bitList[i]) {
    			buttonList.get(i).setText("1");
    		}
    		else {
    			buttonList.get(i).setText("0");
    		}
    	}
    }
    
    /**
     * The char at distance i from the end goes to button i, so s needs at least 32 chars (callers
     * pad with extendBinStr); e.g. a string ending in "0101" sets bin0 and bin2.
     */
    private void loadBits(String s) {
    	for (int i = 0; i < buttonList.size(); i++) {
    		buttonList.get(i).setText(String.valueOf(s.charAt(s.length() - 1 - i)));
    	}
    }
    /**
     * Prepending puts bits[31] first, giving a most-significant-first string of bits.length chars.
     */
    private String toBinString(boolean[] bits) {
    	String r = "";
    	for (int i = 0; i < bits.length; i++) {
    		if (bits[i]) {
    			r = "1" + r;
    		}
    		else {
    			r = "0" + r;
    		}
    	}
    	return r;
    }

    public void displayToast(String string) {
    	Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
    }

    public boolean[] notBits(boolean[] bits) {
    	// The result is always 32 long, whatever the input's length.
    	boolean[] theBits = new boolean[32];
    	for (int i = 0; i < bits.length; i++) {
    		theBits[i] = ! bits[i];
    	}
    	return theBits;
    }
    
    private void moveCursorToRight() {
    	Editable eText = outputDisplay.getText();
    	// Places the cursor after the last character.
    	Selection.setSelection(eText, eText.toString().length());
    }
    
    /**
     * Drops leading zeros: "000101" becomes "101", and a string with no 1 becomes "0".
     */
    private String ltrimBinStr(String binString) {
		String r = null;
		int index = 0;
		try {
			index = binString.indexOf("1");
		} catch (NullPointerException e) {
			e.printStackTrace();
			displayToast(getResources().getString(R.string.ltrim_error));
		} catch (Exception e) {
			e.printStackTrace();
			displayToast(getResources().getString(R.string.ltrim_cant_copy));
		}
		if (index != -1) {
			try {
				r = binString.substring(index);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				displayToast(getResources().getString(R.string.ltrim_cant_copy));
			}
		}
		else {
			r = "0";
		}
		return r;
	}
   
	/**
	 * Runs GSSDK.initialize off the UI thread with the app id passed to execute; onPostExecute
	 * runs on the UI thread, keeps the returned SDK and closes the progress dialog opened in
	 * onCreate.
	 */
	private class GSInitializeTask extends AsyncTask<String, Integer, GSSDK> {
       
		protected GSSDK doInBackground(String... args) {
			return GSSDK.initialize(mContext, args[0]);
		}
		
		protected void onPostExecute(GSSDK result) {
			gssdk = result;
			progressDialog.dismiss();
		}
	}

	
	
}
