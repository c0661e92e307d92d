/*
 * Fills a given layout with controls for a battery-level trigger: a switch that turns it on or off
 * and a seek bar that picks the level in percent. Both values live in the default shared
 * preferences; the level is written when the user releases the bar, the switch state on every
 * change. The switch also registers or unregisters a BatteryLifeListener for
 * ACTION_BATTERY_CHANGED on the context. showBatteryOptions must run before the switch can fire,
 * because the switch handler uses the seek bar it creates.
 */
package de.ixlerel.rel.scrmd.tr.custom.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.helperclasses.AnimationHelper;
import de.ixlerel.rel.scrmd.tr.listeners.BatteryLifeListener;

import java.util.Map;
import java.util.WeakHashMap;

public class BatteryWizard implements CompoundButton.OnCheckedChangeListener {

	private Context context;
	private LinearLayout mainLayout;
	private TextView txtSeekState;
	private ImageView imgBatteryState;
	private SeekBar skbBatteryLvl;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * The listener registered with each context, so a context gets one however often the switch
	 * is turned on or the wizard opened, and loses it when the switch is turned off.
	 */
	private static final Map<Context, BatteryLifeListener> batteryLifeListeners = new WeakHashMap<>();

	public BatteryWizard(Context context, LinearLayout mainLayer) {
		this.context = context;
		mainLayout = mainLayer;

		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		editor = preferences.edit();
	}

	public void showBatteryOptions() {
		// Reopening clears the previous controls, so only one set of views exists at a time.
		mainLayout.removeAllViews();

		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout layUse = new LinearLayout(context);
		layUse.setGravity(Gravity.RIGHT);

		LinearLayout layDetails = new LinearLayout(context);
		layDetails.setOrientation(LinearLayout.HORIZONTAL);


		txtSeekState = new TextView(context);
		txtSeekState.setTextColor(context.getResources().getColor(R.color.white));
		// The stored level defaults to 15 percent when none has been saved.
		int userSavedLevel = preferences.getInt(Consts.SHAREDPREF_BATTERY_LEVEL_TRIGGER, 15);
		txtSeekState.setText(context.getString(R.string.wizard_battery_trigger_lvl) + userSavedLevel + "%");

		imgBatteryState = new ImageView(context);
		imgBatteryState.setImageResource(R.drawable.img_service_running);

		// The bar is created before setChecked below, because the handler that call can trigger
		// calls skbBatteryLvl.setEnabled.
		skbBatteryLvl = new SeekBar(context);

		Switch chkUseBatteryTrigger = new Switch(context);
		// The listener is set before setChecked, so a stored true writes the pref again and
		// registers a BatteryLifeListener as the wizard opens, unless the context has one.
		chkUseBatteryTrigger.setOnCheckedChangeListener(this);
		boolean isChecked = preferences.getBoolean(Consts.SHAREDPREF_USER_WANT_BATTERY_TRIGGER, false);
		chkUseBatteryTrigger.setChecked(isChecked);

		// The bar can only be dragged while the trigger is on.
		skbBatteryLvl.setEnabled(isChecked);
		skbBatteryLvl.setProgress(userSavedLevel);
		// The range is 0 to 100, read as percent.
		skbBatteryLvl.setMax(100);
		skbBatteryLvl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				brightnessPrefSavedAnim(imgBatteryState, R.drawable.img_service_running);
				editor.putInt(Consts.SHAREDPREF_BATTERY_LEVEL_TRIGGER, skbBatteryLvl.getProgress());
				editor.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The "stopped" image shows while dragging and "running" after the save on
				// release.
				brightnessPrefSavedAnim(imgBatteryState, R.drawable.img_service_stopped);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				txtSeekState.setText(context.getString(R.string.wizard_battery_trigger_lvl) + progress + "%");
			}
		});

		mainLayout.setPadding(16, 0, 16, 0);
		layDetails.setPadding(16, 0, 16, 0);

		layUse.addView(chkUseBatteryTrigger);
		layDetails.addView(txtSeekState);
		layDetails.addView(imgBatteryState);
		mainLayout.addView(layUse);
		mainLayout.addView(layDetails);
		mainLayout.addView(skbBatteryLvl);
		AnimationHelper.startAnimation(mainLayout);
	}


	/**
	 * Loads a new rotate animation on each call and swaps img to res as it starts.
	 */
	private void brightnessPrefSavedAnim(final ImageView img, final int res) {
		final Animation an = AnimationUtils.loadAnimation(context, R.anim.rotate);
		img.startAnimation(an);

		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				img.setImageResource(res);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		editor.putBoolean(Consts.SHAREDPREF_USER_WANT_BATTERY_TRIGGER, isChecked);
		editor.commit();

		skbBatteryLvl.setEnabled(isChecked);

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the new receiver gets the current
		// battery state as soon as it is registered.
		if (isChecked && !batteryLifeListeners.containsKey(context)) {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			batteryLifeListeners.put(context, new BatteryLifeListener());
			context.registerReceiver(batteryLifeListeners.get(context), ifilter);
		} else if (!isChecked && batteryLifeListeners.containsKey(context)) {
			// remove returns the instance that was registered, so exactly that receiver is
			// unregistered and dropped from the map.
			context.unregisterReceiver(batteryLifeListeners.remove(context));
		}
	}
}
