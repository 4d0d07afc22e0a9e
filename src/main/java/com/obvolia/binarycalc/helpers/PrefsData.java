package com.obvolia.binarycalc.helpers;

/**
 * Represents preferences data
 */
public class PrefsData {
    /**
     * Holds null when no mode type has been stored yet, because loading uses null as its default.
     */
    private String modeType;
    private String version;
    /**
     * Reads back as true when no vibrate value has been stored yet.
     */
    private boolean vibrate;

    /**
     * @param theModeType currently selected mode type
     * @param theVersion app version
     * @param isVibrate vibrate setting
     */
    public PrefsData(String theModeType, String theVersion, boolean isVibrate) {
        // Values are stored as given, without checks, so null strings pass through to saving and
        // loading unchanged.
        modeType = theModeType;
        version = theVersion;
        vibrate = isVibrate;
    }

    /**
     * Sets mode type
     * @param mode_type The mode type
     */
    public void setModeType(String mode_type) { modeType = mode_type; }

    /**
     * Gets mode type
     */
    public String getModeType() { return modeType; }

    /**
     * Sets version
     * @param version The version of the app
     */
    public void setVersion(String version) { this.version = version; }

    /**
     * Gets version
     */
    public String getVersion() { return version; }

    /**
     * Sets vibrate
     * @param vibrate The vibrate setting
     */
    public void setVibrate(boolean vibrate) { this.vibrate = vibrate; }

    /**
     * Gets vibrate
     */
    public boolean isVibrate() { return vibrate; }
}
