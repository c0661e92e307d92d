/*
 * Builds a brightness settings panel inside a given layout: a switch that turns brightness control
 * on or off for the current profile, and two seek bars for a minimum and a maximum brightness
 * percentage. Every preference key is the profile name followed by a constant, and each change is
 * committed at once through one shared editor. While a bar is dragged, the system brightness
 * follows it as a live preview. The prior mode and level are captured on the first preview step
 * and written back when the finger lifts. The two-argument constructor must run before
 * buildShowWizard, which needs its preferences, profile name and layout.
 */
package de.ixlerel.rel.scrmd.tr.custom.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.helperclasses.AnimationHelper;

public class BrightnessWizard {
    private SharedPreferences sharedPrefs;
    private LinearLayout layMain;
    private ImageView imgMinState;
    private ImageView imgMaxState;
    private Activity mContext;
    private TextView txtMin;
    private TextView txtMax;
    private CircleToggle tgl;
    private SeekBar skbMax;
    private SeekBar skbMin;
    /**
     * Prefix of every preference key this wizard reads or writes, so each profile keeps its own
     * values.
     */
    private String currentProfileName;
    /**
     * One editor shared by every write path; each path calls commit right after its puts, so
     * values are stored synchronously.
     */
    private SharedPreferences.Editor editor;
    /**
     * The system's brightness mode and level before the first demo change, kept until the finger
     * is lifted; -1 while none is kept.
     */
    private int fallBackBrightnessMode = -1, fallBackBrightness = -1;

    /**
     * Leaves the preferences, views and layout null, so no method here can be called on an
     * instance built this way.
     */
    public BrightnessWizard() {
    }

    public BrightnessWizard(Activity context, LinearLayout layout) {
        this.mContext = context;
        this.layMain = layout;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = sharedPrefs.edit();

        // The toggle is looked up from the layout's grandparent, so the layout must sit two levels
        // below a view group containing R.id.tglService.
        tgl = (CircleToggle) ((ViewGroup) layMain.getParent().getParent()).findViewById(R.id.tglService);
        Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);
        // The title is the stored profile name, or the app name when none is stored, followed by "
        // > " and the brightness screen title.
        toolbar.setTitle(PreferenceManager.getDefaultSharedPreferences(context).getString(Consts.SHAREDPREF_PROFILE_NAME, context.getString(R.string.app_name)) + " > " + context.getString(R.string.layout_settings_frg_brightness_title));
        // Falls back to "default", so keys still get a prefix when no profile name is stored.
        currentProfileName = sharedPrefs.getString(Consts.SHAREDPREF_PROFILE_NAME, "default");
    }

    /**
     * Replaces the layout's content with freshly built views and wires their listeners; calling it
     * again rebuilds everything and the fields point at the new views.
     */
    public void buildShowWizard() {
        final LinearLayout layMin = new LinearLayout(mContext);
        LinearLayout laySwitch = new LinearLayout(mContext);
        laySwitch.setGravity(Gravity.RIGHT);
        final Switch tglEnableDialog = new Switch(mContext);
        laySwitch.addView(tglEnableDialog);
        skbMin = new SeekBar(mContext);
        skbMax = new SeekBar(mContext);

        tglEnableDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When DEVICE_LOCK is false for this profile, unchecking is refused: true is
                // stored, a toast is shown and the switch is set back, which reenters this
                // listener with isChecked true and takes the else branch.
                if (!sharedPrefs.getBoolean(currentProfileName + Consts.DEVICE_LOCK, false)) {
                    if (!isChecked) {
                        editor.putBoolean(currentProfileName + Consts.SHAREDPREF_USE_BRIGHTNESS, true);
                        editor.commit();
                        Toast.makeText(mContext, mContext.getString(R.string.general_nothing_to_trigger), Toast.LENGTH_LONG).show();
                        tglEnableDialog.setChecked(true);
                    } else {
                        animateEnDisabling(skbMin, isChecked);
                        animateEnDisabling(skbMax, isChecked);
                        editor.putBoolean(currentProfileName + Consts.SHAREDPREF_USE_BRIGHTNESS, isChecked);
                        editor.commit();
                    }
                } else {
                    animateEnDisabling(skbMin, isChecked);
                    animateEnDisabling(skbMax, isChecked);
                    editor.putBoolean(currentProfileName + Consts.SHAREDPREF_USE_BRIGHTNESS, isChecked);
                    editor.commit();
                }
            }
        });

        // The listener is already registered, so when the stored value is true, setChecked below
        // fires it (a new Switch starts unchecked), fading both bars in and storing true again. A
        // stored false fires nothing.
        boolean enabled = sharedPrefs.getBoolean(currentProfileName + Consts.SHAREDPREF_USE_BRIGHTNESS, true);
        skbMin.setEnabled(enabled);
        skbMax.setEnabled(enabled);
        tglEnableDialog.setChecked(sharedPrefs.getBoolean(currentProfileName + Consts.SHAREDPREF_USE_BRIGHTNESS, true));

        layMin.setOrientation(LinearLayout.HORIZONTAL);

        imgMinState = new ImageView(mContext);
        imgMinState.setImageResource(R.drawable.img_service_running);
        LinearLayout layMax = new LinearLayout(mContext);
        layMax.setOrientation(LinearLayout.HORIZONTAL);
        imgMaxState = new ImageView(mContext);
        imgMaxState.setImageResource(R.drawable.img_service_running);
        txtMin = new TextView(mContext);
        txtMax = new TextView(mContext);

        layMain.removeAllViews();
        layMain.setOrientation(LinearLayout.VERTICAL);
        // Stored percentages default to 20 and 60. SeekBar's default range is 0 to 100, so
        // progress is read as a percent.
        skbMin.setProgress(sharedPrefs.getInt(currentProfileName + Consts.SHAREDPREF_MIN_BRIGHTNESS, 20));
        skbMax.setProgress(sharedPrefs.getInt(currentProfileName + Consts.SHAREDPREF_MAX_BRIGHTNESS, 60));
        // Clamps the loaded minimum and stores both values. For example, stored values of 50 and
        // 60 become 40 and 60.
        validateMinBrightnessLesserThanMax(skbMin, skbMax);
        // These labels, without a space before the number, replace the ones validation just wrote.
        txtMax.setText(mContext.getString(R.string.wizard_brightness_max_titl) + skbMax.getProgress() + "%");
        txtMin.setText(mContext.getString(R.string.wizard_brightness_min_title) + skbMin.getProgress() + "%");
        txtMax.setTextColor(mContext.getResources().getColor(R.color.white));
        txtMin.setTextColor(mContext.getResources().getColor(R.color.white));


        final LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, not density-independent units.
        layoutParams.setMargins(16, 0, 16, 0);
        final LinearLayout.LayoutParams layoutParamsText  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(72, 0, 72, 0);


        layMain.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Children in order: switch row, minimum label row, minimum bar, maximum label row,
        // maximum bar.
        layMain.addView(laySwitch, layoutParams);

        layMin.addView(txtMin);
        layMin.addView(imgMinState);
        layMin.setLayoutParams(layoutParamsText);
        layMain.addView(layMin, layoutParams);
        layMain.addView(skbMin, layoutParams);

        layMax.addView(txtMax);
        layMax.addView(imgMaxState);
        layMax.setLayoutParams(layoutParamsText);
        layMain.addView(layMax, layoutParams);


        layMain.addView(skbMax, layoutParams);

        AnimationHelper.startAnimation(layMain);


        skbMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brightnessPrefSavedAnim(imgMinState, R.drawable.img_service_running);
                // Each release hands the system its earlier brightness back, so the preview lasts
                // only while the finger is down.
                restoreFallBackBrightness();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The status icon shows the stopped image while the bar is held and switches back
                // to the running image on release.
                brightnessPrefSavedAnim(imgMinState, R.drawable.img_service_stopped);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. The setProgress calls inside validation fire this
                // listener again with fromUser false, which ends the recursion.
                if (fromUser) {
                    validateMinBrightnessLesserThanMax(skbMin, skbMax);
                    // The minimum as validation left it, which may be below progress.
                    changeScreenBrightnessDemo(skbMin.getProgress());
                }
            }
        });
        skbMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brightnessPrefSavedAnim(imgMaxState, R.drawable.img_service_running);
                // Previews the final position once more; the restore on the next line replaces it
                // at once.
                changeScreenBrightnessDemo(seekBar.getProgress());
                restoreFallBackBrightness();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                brightnessPrefSavedAnim(imgMaxState, R.drawable.img_service_stopped);

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    validateMinBrightnessLesserThanMax(skbMin, skbMax);
                    // Validation never changes the maximum, so progress equals the value it keeps.
                    changeScreenBrightnessDemo(progress);
                }
            }
        });
    }

    /**
     * Fades a view between 10% and full opacity over 300 ms. On enable, the view is enabled as the
     * fade starts so it responds during the fade-in. On disable, it stays usable until the fade
     * ends.
     */
    private void animateEnDisabling(final View animatedView,final boolean enable) {
        AlphaAnimation alphaAnimation;
        if (enable) {
            alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        }
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (enable) {
                    animatedView.setEnabled(enable);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedView.setEnabled(enable);
            }
        });

        animatedView.startAnimation(alphaAnimation);
    }

    /**
     * If the mode was automatic before the demo, automatic is written again. Otherwise the
     * brightness from before the demo is written back. Writing system settings requires the
     * WRITE_SETTINGS permission.
     */
    private void restoreFallBackBrightness() {
        boolean autoBrightnessEnabled = fallBackBrightnessMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        if (autoBrightnessEnabled) {
            android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        } else if (fallBackBrightness != -1) {
            android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, fallBackBrightness);

        }
        // Clearing both fallbacks lets the next drag capture the system state afresh.
        fallBackBrightnessMode = -1;
        fallBackBrightness = -1;
    }

    /**
     * Plays the rotate animation on the icon and swaps its image when the rotation starts.
     */
    private void brightnessPrefSavedAnim(final ImageView img, final int res) {
        final Animation an = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        img.startAnimation(an);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                img.setImageResource(res);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    /**
     * Returns false when the mode setting is absent, because the exception is caught and logged.
     */
    private boolean checkAutoBrightnessEnabled() {
        boolean isAuto = false;
        try {
            isAuto = android.provider.Settings.System.getInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return isAuto;
    }

    private void changeScreenBrightnessDemo(int value) {
        boolean isAuto = checkAutoBrightnessEnabled();
        // Only the first preview step after a restore records the fallback; later steps would
        // otherwise record the preview's own values.
        if (fallBackBrightnessMode == -1) {
            fallBackBrightnessMode = isAuto ? android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
            // -1 is returned when the level is absent, which restoreFallBackBrightness treats as
            // nothing to write back.
            fallBackBrightness = android.provider.Settings.System.getInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
        }
        if (isAuto) {
            // Automatic mode is switched to manual before the level is written; the restore writes
            // automatic back afterwards.
            android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        // Maps a 0–100 percent onto the 0–255 system level with truncation: 40 gives 102, 100
        // gives 255 and 1 gives 2.
        float brightnessValue = (value / 100f) * 255;
        android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,
                (int) brightnessValue);
    }

    // Keeps the minimum at least 20 below the maximum and above 0, then stores both values.
    private void validateMinBrightnessLesserThanMax(SeekBar min, SeekBar max) {
        int minVal = min.getProgress();
        int maxVal = max.getProgress();
        // With a maximum of 60 and a minimum of 50, the minimum becomes 40. With a maximum of 15
        // it becomes -5, and the next check lifts it to 1.
        if (minVal >= maxVal - 20) {
            minVal = maxVal - 20;
        }
        if (minVal <= 0) {
            minVal = 1;
        }
        // These calls fire both bar listeners with fromUser false.
        min.setProgress(minVal);
        max.setProgress(maxVal);
        txtMin.setText(mContext.getString(R.string.wizard_brightness_min_title) + " " + minVal + "%");
        txtMax.setText(mContext.getString(R.string.wizard_brightness_max_titl) + " " + maxVal + "%");
        // Runs on every drag step, so each step is committed to preferences.
        editor.putInt(currentProfileName + Consts.SHAREDPREF_MAX_BRIGHTNESS, maxVal);
        editor.putInt(currentProfileName + Consts.SHAREDPREF_MIN_BRIGHTNESS, minVal);
        editor.commit();
    }
}
