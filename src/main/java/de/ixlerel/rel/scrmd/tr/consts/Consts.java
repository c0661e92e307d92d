/*
 * Holds the string keys for shared preferences, preference screens, wizard tags and Android system
 * settings, along with a few integer codes, so every class that uses a key shares one spelling.
 * The service reads the profile, pocket-mode, notification and fallback keys here, writes the
 * three system settings keys, and puts the service action codes into its notification broadcasts
 * to NotificationReceiver.
 */
package de.ixlerel.rel.scrmd.tr.consts;

/**
 * Constants file
 * internal settings and preferences handled here
 */

public final class Consts {

    // User defined profile settings - define them in this file
    public static final String PROFILE_SUFFIX = "prof_iles";
    public static final String BLACKLISTPOSITION = "blacklistposition:";
    public static final String REFRESHSCREEN_PROFILE_NAME = "ref_pro_nam";
    public static final String WIZARD_TAG_PROFILE_CREATION = "wizard_profile_creation";
    public static final String SHAREDPREF_PROFILE_DES = "prof_des";
    public static final String SHAREDPREF_PROFILE_COLOR = "prof_col";
    /**
     * Stores the current profile's name; the service falls back to "default" and uses the name as
     * the prefix of per-profile keys such as PREFERENCE_POC_MODE.
     */
    public static final String SHAREDPREF_PROFILE_NAME = "prof_name";

    public static final String DEVICE_LOCK = "dev_lock";
    public static final String PREFERENCE_UNINSTALL_APP = "app_uninstall";
    public static final String PREFERENCE_CONTACT_DEV = "sup_mail";
    public static final String PREFERENCE_SUPPORT_XDA = "xda_sup";
    public static final String PREFERENCE_SUPPORT_GPLUS = "gplus_sup";
    /**
     * Intent extra key whose value is SERVICE_ACTION_START or SERVICE_ACTION_PAUSE in the
     * notification broadcasts.
     */
    public static final String EXTRA_SERVICE_ACTION = "service_action";
    public static final String PREFERENCE_TGL_OTHERS = "tgl_others" ;
    public static final String WIZARD_TAG_ANGLES_VERT = "angles_vert_wizard_tag";
    public static final String PREFERENCE_ANGLE_WIZARD_VERTI = "angle_y";
    public static final String WIZARD_TAG_ANGLES_HORI = "angles_hori_wizard_tag";
    public static final String PREFERENCE_ANGLE_WIZARD_HORI = "angle_x";
    public static final String PREFERENCE_BATTERY_OPTIONS = "bat_options";
    //to use or not to use
    public static final String SHAREDPREF_USE_BRIGHTNESS = "use_brightness_new";
    public static final String SHAREDPREF_MAX_BRIGHTNESS = "maxBrightness";
    public static final String SHAREDPREF_MIN_BRIGHTNESS = "minBrightness";
    public static final String SHAREDPREF_CURRENT_STEP = "current_step";
    public final static String SHAREDPREF_HORIZ_ANGEL = "horizontalAngel";
    public final static String SHAREDPREF_VERT_ANGEL = "verticalAngel";
    //brightness
    public static final String SETTINGS_BRIGHTNESS = "screen_brightness";
    /**
     * These keys and SETTINGS_BRIGHTNESS are Settings.System key names, which the service's
     * fallback step writes with Settings.System.putInt.
     */
    public static final String SETTINGS_BRIGHTNESS_MODE = "screen_brightness_mode";
    public static final String SETTINGS_SCREEN_TIMEOUT = "screen_off_timeout";
    /**
     * These match the values Settings.System uses for automatic and manual brightness mode.
     */
    public static final int SETTINGS_VALUES_AUTOMATIC_MODE = 1;
    public static final int SETTINGS_VALUES_MANUAL_MODE = 0;
    /**
     * The value is in milliseconds, the unit that screen_off_timeout uses.
     */
    public static final int SETTINGS_VALUES_SCREEN_OFF_TIMEOUT_NONE = 1800000;//(30 minutes)
    //Fallback Szenario
    public static final String SHAREDPREF_FALLBACK_SCREEN_MODE = "scr_mode_fallback";
    /**
     * The service reads these keys with defaults of -1 for the timeout and 50 for the brightness,
     * and the mode key above defaults to automatic.
     */
    public static final String SHAREDPREF_FALLBACK_SCREEN_TIMEOUT = "scr_timeout_fallback";
    public static final String SHAREDPREF_FALLBACK_SCREEN_BRIGHTNESS = "scr_brightness_value_fallback";
    //User settings preference references
    public static final String SHAREDPREF_BATTERY_LEVEL_TRIGGER = "bat_lvl_trig";
    public static final String PREFERENCE_TRIGGER_BATTERY_LVL = "trig_battery_lvl";
    public static final String SHAREDPREF_USER_WANT_BATTERY_TRIGGER = "user_bt_yes";

    public static final String PREFERENCE_BLACK_LIST = "black_list";

    public static final String USER_USAGE_COUNT = "usage_count";
    public static final int USER_USAGE_LIMIT = 5;
    public static final String PREFERENCE_RATE_APP = "rate";
    public static final String USER_WANTS_TO_RATE_LATER = "user_rate-later";
    /**
     * Suffix appended to the profile name, as in "default" + "poc"; when that key is true, the
     * service also listens to the proximity sensor.
     */
    public static final String PREFERENCE_POC_MODE = "poc";

    public static final String SHAREDPREF_WARNING_NOT_AGAIN = "not_again";
    //Preferences to store, if wizard should start
    public static final String WIZARD_TAG_BRIGHTNESS = "brightness_wizard_tag";
    public static final String PREFERENCE_BRIGHTNESS_WIZARD = "brightness_Wizard";
    public static final String WIZARD_TAG_WHITE_LIST = "wi_white_list_apps";
    //Notification preferences
    public static final String PREFERENCE_NOTI_VISIBLE = "noti_visible";
    /**
     * Both notification keys are global rather than per profile; visibility defaults to true and
     * this one to false, and when it is true the service marks its notification ongoing.
     */
    public static final String PREFERENCE_NOTIFICATION_CLEAN = "noti_clearable";
    public static final int ADMIN_INTENT = 15;

    //Usage feedback
    public static final String USER_FEEDBACK_VIBRATE = "vib_on_apply";
    //Service commands
    public static final int SERVICE_ACTION_START = 1;
    /**
     * Action codes carried in EXTRA_SERVICE_ACTION: the paused notification sends START and the
     * running one sends PAUSE.
     */
    public static final int SERVICE_ACTION_PAUSE = 3;
    /**
     * Flag to apply screen settings
     * to activate new brightness after edit
     */
    public static final String FLAG_EXTRA_BRIGHTNESS = "brightness_apply";

    //First start after install preference
    public static final String FIRST_START = "first_start_new_version";
}
