/*
 * Shows the app's main settings screen and handles every click and change on it. Settings are per
 * profile: values go to the default SharedPreferences under the current profile name followed by
 * the preference key. A click clears the layTop container and shows a wizard or dialog there, or
 * starts an outside activity such as uninstall, a web page or an email chooser. Turning the lock
 * on runs buildDialog, then startAdminIntent, then onActivityResult, which stores whether device
 * admin was granted. The static angleWizard is shared across instances so that the static
 * checkConditions can unregister it.
 */
package de.ixlerel.rel.scrmd.tr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import de.ixlerel.rel.scrmd.tr.MainActivity;
import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.custom.view.AngleWizard;
import de.ixlerel.rel.scrmd.tr.custom.view.BatteryWizard;
import de.ixlerel.rel.scrmd.tr.custom.view.BlackListWizard;
import de.ixlerel.rel.scrmd.tr.custom.view.BrightnessWizard;
import de.ixlerel.rel.scrmd.tr.custom.view.ToggleOptions;
import de.ixlerel.rel.scrmd.tr.listeners.AdminReceiver;

//main fragment. Users can set their preferences here.
public class MainPreferencesFragment extends PreferenceFragment implements
Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	/**
	 * Its state is mirrored to the profile key curProfName + DEVICE_LOCK.
	 */
	private CheckBoxPreference chkLock; //"lock device"
	private Context context; //main context
	private CheckBoxPreference chkPocketMode;	//pocket more enabled/disabled
	/**
	 * Static so that checkConditions can reach it; created on the first click and reused after
	 * that.
	 */
	private static AngleWizard angleWizard; //angle wizard
	private SharedPreferences prefs; //user settings
	/**
	 * One editor reused for all writes; each write is followed by commit.
	 */
	private SharedPreferences.Editor edit; //edit user settings
	private static String description;
	/**
	 * Request code matched in onActivityResult.
	 */
	private final static int DEV_LOCK_REQUEST = 15;
	/**
	 * Identifies AdminReceiver to DevicePolicyManager for the admin checks and requests.
	 */
	private ComponentName mComponentName;
	private DevicePolicyManager mDevicePolicyManager;
	private View firstChildInList;
	ListView ls;
	// profile selected by the user
	private String curProfName;
    private NotificationManager notificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findPreference calls, which return null for keys that are not
		// loaded.
		addPreferencesFromResource(R.xml.main_preference);
		context = getActivity();
		mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		mComponentName = new ComponentName(context, AdminReceiver.class);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		edit = prefs.edit();
		//Get Preferences
		this.chkLock = (CheckBoxPreference) this.findPreference(Consts.DEVICE_LOCK);
		Preference btnBrightness = this.findPreference(Consts.PREFERENCE_BRIGHTNESS_WIZARD);
		Preference btnAngleX = this.findPreference(Consts.PREFERENCE_ANGLE_WIZARD_HORI);
		Preference btnAngleY = this.findPreference(Consts.PREFERENCE_ANGLE_WIZARD_VERTI);
		Preference btnRate = this.findPreference(Consts.PREFERENCE_RATE_APP);
		Preference btnUninstall = this.findPreference(Consts.PREFERENCE_UNINSTALL_APP);
		Preference btnBlacklist = this.findPreference(Consts.PREFERENCE_BLACK_LIST);
		this.chkPocketMode = (CheckBoxPreference) this.findPreference(Consts.PREFERENCE_POC_MODE);
		Preference btnSupportXda = this.findPreference(Consts.PREFERENCE_SUPPORT_XDA);
		Preference btnSupportGplus = this.findPreference(Consts.PREFERENCE_SUPPORT_GPLUS);
		Preference btnBattery = this.findPreference(Consts.PREFERENCE_BATTERY_OPTIONS);
		Preference btnToggleOptions = this.findPreference(Consts.PREFERENCE_TGL_OTHERS);
		Preference btnContactDev = this.findPreference(Consts.PREFERENCE_CONTACT_DEV);
		
		//Get values
		this.curProfName = this.prefs.getString(Consts.SHAREDPREF_PROFILE_NAME, "default");
		// Keys join the profile name and the preference key, so profile 'default' with key K reads
		// "defaultK"; missing keys read as false.
		chkPocketMode.setChecked(prefs.getBoolean(curProfName + Consts.PREFERENCE_POC_MODE, false));
		chkLock.setChecked(prefs.getBoolean(curProfName + Consts.DEVICE_LOCK, false));
		
		
		//set listener
		this.chkLock.setOnPreferenceChangeListener(this);
		this.chkPocketMode.setOnPreferenceChangeListener(this);
		btnUninstall.setOnPreferenceClickListener(this);
		btnBlacklist.setOnPreferenceClickListener(this);
		btnAngleX.setOnPreferenceClickListener(this);
		btnAngleY.setOnPreferenceClickListener(this);
		btnBrightness.setOnPreferenceClickListener(this);
		btnRate.setOnPreferenceClickListener(this);
		btnSupportGplus.setOnPreferenceClickListener(this);
		btnSupportXda.setOnPreferenceClickListener(this);
		btnBattery.setOnPreferenceClickListener(this);
		btnToggleOptions.setOnPreferenceClickListener(this);
		btnContactDev.setOnPreferenceClickListener(this);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted whenever the fragment is created.
		notificationManager.cancelAll();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called when layout should be reload
	 * @return true if the angle wizard was unregistered
	 */
	public static boolean checkConditions() {
		boolean b = false;
		// Resets MainActivity's action button on every call; the wizard object is kept, so a later
		// click reuses it.
		MainActivity.resetActionButton();
		if (angleWizard != null) {
			angleWizard.unreg();
			b = true;
		}

		return b;
	}

	private void ToastRunnable(final String textToToast) {
		// Posts the toast to the UI thread so it can be called from another thread; getActivity
		// must still be non-null when it runs.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), textToToast, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Returns a scroll value.
	 * 
	 * @param list
	 * @return
	 */
	protected int getScroll(ListView list) {
		// Estimates scroll by assuming every row is as tall as the first visible one: position 3,
		// row height 50 and top -20 give 20+150 = 170. With no children it returns 0.
		int itemPosition = list.getFirstVisiblePosition();
		firstChildInList = list.getChildAt(0);
		if (firstChildInList != null) {
			int itemY = -firstChildInList.getTop() + (itemPosition)
					* firstChildInList.getHeight();

			return itemY;
		}
		return 0;
	}

	protected void setHeightForView(View v, int h) {
		// The cast needs LinearLayout.LayoutParams, so the view's parent must be a LinearLayout or
		// a ClassCastException follows.
		ViewGroup.LayoutParams params = v.getLayoutParams();
		((LinearLayout.LayoutParams) params).height = h;
		v.setLayoutParams(params);
	}

	/**
	 * Should change the layout hight to leave more place for the wizards/
	 * dialogs.
	 * 
	 * @param view
	 * @param scrollpos
	 */
	protected void changeHeight(View view, int scrollpos) {
		int viewHeight = view.getHeight();
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();

		// With screen height 1600 and scroll 100: a view from 400 to 800 tall becomes 800-100 =
		// 700, a view under 400 becomes 900, and a view over 800 is left alone.
		if (viewHeight >= screenHeight / 4 && viewHeight <= screenHeight / 2)
			setHeightForView(view, screenHeight / 2 - scrollpos);
		else if (viewHeight < screenHeight / 4)
			setHeightForView(view, screenHeight / 2 + scrollpos);

	}

	@Override
	public boolean onPreferenceClick(Preference pref) {

		LinearLayout layMain = (LinearLayout) getActivity().findViewById(
				R.id.layTop);
		// layTop is emptied on every click, so content from an earlier wizard goes away even when
		// the click only starts an activity.
		layMain.removeAllViews();

		if (angleWizard == null)
			angleWizard = new AngleWizard();


		// Built on every click but shown only for the brightness key.
		BrightnessWizard brightnessW = new BrightnessWizard(
				getActivity(), layMain);


		switch (pref.getKey()) {
		case Consts.PREFERENCE_TGL_OTHERS:

			new ToggleOptions(context, layMain).buildShowDialog();
			break;
		case Consts.PREFERENCE_BLACK_LIST:
			new BlackListWizard(getActivity(), layMain).buildShowDialog();
			break;
		case Consts.PREFERENCE_UNINSTALL_APP:
			// An active device admin app cannot be uninstalled, so admin rights are removed before
			// the uninstall screen opens.
			boolean isAdmin = mDevicePolicyManager
			.isAdminActive(mComponentName);
			if (isAdmin) {
				mDevicePolicyManager.removeActiveAdmin(mComponentName);
			}
			Intent iUninstall = new Intent(Intent.ACTION_DELETE);
			iUninstall.setData(Uri.parse("package:"
					+ context.getPackageName()));
			startActivity(iUninstall);
			break;
		case Consts.PREFERENCE_ANGLE_WIZARD_HORI:
			angleWizard.showWizard(getActivity(), layMain,
					AngleWizard.Angles.HORIZONTAL);
			break;
		case Consts.PREFERENCE_ANGLE_WIZARD_VERTI:
			angleWizard.showWizard(getActivity(), layMain,
					AngleWizard.Angles.VERTICAL);
			break;
		case Consts.PREFERENCE_BRIGHTNESS_WIZARD:
			// Unregisters the angle wizard before the brightness wizard takes over the container.
			checkConditions();
			brightnessW.buildShowWizard();
			break;
		case Consts.PREFERENCE_RATE_APP:

			String url = "https://play.google.com/store/apps/details?id=de.ixlerel.rel.scrmd.tr";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case Consts.PREFERENCE_CONTACT_DEV:
			//Send Mail intent
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/plain");

			email.putExtra(Intent.EXTRA_EMAIL,
					"support@mail.example");

			email.putExtra(Intent.EXTRA_SUBJECT,
					context.getString(R.string.dev_send_mail_subject));
			email.putExtra(Intent.EXTRA_TEXT,
					context.getString(R.string.dev_send_mail_body));

			startActivity(Intent.createChooser(email, "Send Email"));

			break;
		case Consts.PREFERENCE_SUPPORT_XDA:
			String urlXDa = "https://forum.example/app-support-thread";
			Intent iXDA = new Intent(Intent.ACTION_VIEW);
			iXDA.setData(Uri.parse(urlXDa));
			startActivity(iXDA);
			break;

		case Consts.PREFERENCE_SUPPORT_GPLUS:
			String urlGPLUS = "https://social.example/developer/posts";
			Intent iGPLUS = new Intent(Intent.ACTION_VIEW);
			iGPLUS.setData(Uri.parse(urlGPLUS));
			startActivity(iGPLUS);
			break;

		// Both battery keys open the same battery options.
		case Consts.PREFERENCE_TRIGGER_BATTERY_LVL:
			new BatteryWizard(context, layMain).showBatteryOptions();
			break;

		case Consts.PREFERENCE_BATTERY_OPTIONS:
			new BatteryWizard(context, layMain).showBatteryOptions();
			
			break;
		}
		// Returning false leaves the click unhandled, so the preference's default click handling
		// still runs.
		return false;
	}
	
	/**
	 * Built a dialog to allow display and accessibility lock.
	 */
	private void buildDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.lock_unlock_option));
		// The dialog appears only when admin is not active yet. Next continues to the admin
		// request; Cancel unchecks the box and stores false for the profile.
		boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
		if (!isAdmin) {
			builder.setMessage(context.getString(R.string.admin_dialog_summary));
			builder.setPositiveButton(getString(R.string.general_next),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					startAdminIntent();
				}

			});
			builder.setNegativeButton(getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							chkLock.setChecked(false);
							edit.putBoolean(
									curProfName + Consts.DEVICE_LOCK,
									false);
							edit.commit();

						}
					});
			builder.show();
		}
		// Written under the unprefixed key whether or not the dialog was shown.
		edit.putBoolean(Consts.DEVICE_LOCK, this.chkLock.isChecked());
		edit.commit();
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object val) {

		switch (pref.getKey()) {
		case Consts.DEVICE_LOCK:
			// The admin dialog is only for turning the lock on.
			if ((boolean) val)
				buildDialog();
			// Turning the lock off while the profile has no brightness trigger switches brightness
			// on, shows the toast and opens the brightness wizard, so the profile still has
			// something to trigger.
			if(!(prefs.getBoolean(curProfName + Consts.SHAREDPREF_USE_BRIGHTNESS, false)) && !(boolean) val){
				LinearLayout layMain = (LinearLayout) getActivity().findViewById(
						R.id.layTop);
				edit.putBoolean(curProfName + Consts.SHAREDPREF_USE_BRIGHTNESS, true);
				edit.commit();
				Toast.makeText(context,
						context.getString(R.string.general_nothing_to_trigger),
						Toast.LENGTH_LONG).show();
				new BrightnessWizard(getActivity(), layMain)
				.buildShowWizard();
				
				
			}
			// Saved under the profile prefix, separate from the unprefixed "dev_lock" that
			// buildDialog writes.
			edit.putBoolean(curProfName + Consts.DEVICE_LOCK, (boolean) val);
			edit.commit();
			break;
		case Consts.PREFERENCE_POC_MODE:
			// Pocket mode is stored only under the profile key.
			edit.putBoolean(curProfName + Consts.PREFERENCE_POC_MODE, (boolean) val);
			edit.commit();
			break;
		}
		// Returning true lets the checkbox take the new value.
		return true;
	}

	// next step in the "lock device" intent
	private void startAdminIntent() {
		// The explanation text is shown on the system's device-admin screen.
		description = context.getString(R.string.admin_des);

		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, description);
		// The result comes back to this fragment's onActivityResult with DEV_LOCK_REQUEST.
		startActivityForResult(intent, DEV_LOCK_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DEV_LOCK_REQUEST:
			// Any result other than RESULT_OK, including cancel, unchecks the lock and stores
			// false for the profile.
			boolean granted = false;
			if (resultCode == Activity.RESULT_OK)
				granted = true;
			chkLock.setChecked(granted);
			edit.putBoolean(curProfName + Consts.DEVICE_LOCK, granted);
			edit.commit();
			break;
		}

	}

	

}
