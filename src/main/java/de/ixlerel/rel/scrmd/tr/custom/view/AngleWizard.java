/*
 * Runs an on-screen calibration step for one tilt threshold. showWizard builds the views,
 * registers for accelerometer events and rewires the shared round toggle. From then on
 * onSensorChanged rotates a phone image and keeps the latest measured angle in tempVert or
 * tempHori. Turning the toggle OFF unregisters the listener and stores that angle in the default
 * shared preferences, under a key prefixed with the current profile name; turning it ON registers
 * again. The angle field picks the axis, images and key for every step, so it is set before
 * prepareDialog and before any sensor callback. During first start, saving chains to the next
 * wizard step.
 */
package de.ixlerel.rel.scrmd.tr.custom.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.ixlerel.rel.scrmd.tr.MainActivity;
import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.helperclasses.AnimationHelper;
import de.ixlerel.rel.scrmd.tr.listeners.CircleToggleListener;
import de.ixlerel.rel.scrmd.tr.wizard.WizardChooser;

public class AngleWizard implements SensorEventListener {

	private CircleToggle tgl;
	/**
	 * Absolute value of the latest y reading in HORIZONTAL mode, stored under the horizontal key
	 * when the toggle goes OFF.
	 */
	private int tempVert;
	/**
	 * Absolute value of the latest z reading in VERTICAL mode, stored under the vertical key when
	 * the toggle goes OFF.
	 */
	private int tempHori;
    /**
     * currentAngleHori holds the vertical key's value and is the threshold in VERTICAL mode;
     * currentAngleVerti holds the horizontal key's value and is the threshold in HORIZONTAL mode.
     */
    private int currentAngleHori;
    private int currentAngleVerti;
	private String currentProfileName;
	private Angles angle;
	private Activity mContext;
	private SensorManager sensManager;
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor editor;
	private Sensor sensor;
	private ImageView imgPhone;
	private LinearLayout layer;

	private ImageView imgMaxState;
	private Animation an;
    /**
     * -1 means no state image has been animated yet, so the first call always animates.
     */
    private int lastRes = -1;

	/**
	 * lastX, lastY and refreshedTime are the last readings and the time of the last check used by
	 * validateSavePrefs.
	 */
	private float lastX, lastY;
	private long refreshedTime;

	public enum Angles {
		HORIZONTAL, VERTICAL
	}

	public void showWizard(Activity context, LinearLayout lay, Angles angle) {
		mContext = context;

        // The profile name prefixes every angle key; it falls back to "default" here, while the
        // toolbar title below falls back to the app name.
        currentProfileName = PreferenceManager.getDefaultSharedPreferences(context).getString(Consts.SHAREDPREF_PROFILE_NAME, "default");

		Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);
        String title = context.getString(R.string.app_name);
		switch (angle) {
			case HORIZONTAL:
                title = context.getString(R.string.layout_settings_frg_horizontal_angle_title);
				break;
			case VERTICAL:
                title = context.getString(R.string.layout_settings_frg_vertical_angle_title);
				break;
		}
		toolbar.setTitle(PreferenceManager.getDefaultSharedPreferences(context).getString(Consts.SHAREDPREF_PROFILE_NAME, context.getString(R.string.app_name)) + " > " + title);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = sharedPrefs.edit();
		layer = lay;
		layer.setOrientation(LinearLayout.VERTICAL);
		layer.setGravity(Gravity.CENTER);
		layer.removeAllViews();

		// Defaults here are 8 and 15; the rereads inside the toggle handler use 6 and 13 instead.
		currentAngleHori = sharedPrefs.getInt(currentProfileName + Consts.SHAREDPREF_VERT_ANGEL, 8);
		currentAngleVerti = sharedPrefs.getInt(currentProfileName + Consts.SHAREDPREF_HORIZ_ANGEL, 15);
		this.angle = angle;


		prepareDialog();
		prepareSensor();
        // With the listener cleared, forcing the state to ON here cannot reach the save and
        // measure handler attached below.
        tgl.setOnStateChanged(null);
        tgl.setState(CircleToggle.ViewState.ON);

		// OFF locks the current angle and saves it, ON starts measuring again
		tgl.setOnStateChanged(new CircleToggleListener() {

			@Override
			public void stateChanged(CircleToggle.ViewState newState) {

				switch (newState) {

					case OFF:

						unreg();
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								brightnessPrefSavedAnim(imgMaxState, R.drawable.img_service_running);
							}
						});

						// This is the angle parameter of showWizard. commit writes before
						// returning, so the getInt rereads after this switch see the value just
						// saved.
						switch (angle) {
							case HORIZONTAL:
								editor.putInt(currentProfileName + Consts.SHAREDPREF_HORIZ_ANGEL, tempVert);
								editor.commit();

								// The next step is shown only while FIRST_START is true or unset:
								// horizontal leads to the vertical step, vertical leads to
								// brightness.
								if (sharedPrefs.getBoolean(Consts.FIRST_START, true)) {
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											WizardChooser.showWizardStep(mContext, Consts.WIZARD_TAG_ANGLES_VERT, null);
										}
									});
								}
								break;
							case VERTICAL:
								editor.putInt(currentProfileName + Consts.SHAREDPREF_VERT_ANGEL, tempHori);
								editor.commit();
								if (sharedPrefs.getBoolean(Consts.FIRST_START, true)) {
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											WizardChooser.showWizardStep(mContext, Consts.WIZARD_TAG_BRIGHTNESS, null);
                                            MainActivity.resetActionButton();
										}
									});
								}
								break;
						}
						// The thresholds are reread so the image switching in onSensorChanged uses
						// the newly saved angle.
						currentAngleHori = sharedPrefs.getInt(currentProfileName + Consts.SHAREDPREF_VERT_ANGEL, 6);
						currentAngleVerti = sharedPrefs.getInt(currentProfileName + Consts.SHAREDPREF_HORIZ_ANGEL, 13);
						break;

					case ON:

						// The listener is registered again because OFF unregistered it.
						prepareSensor();
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								brightnessPrefSavedAnim(imgMaxState, R.drawable.img_service_stopped);
							}
						});
						currentAngleHori = sharedPrefs.getInt(currentProfileName + Consts.SHAREDPREF_VERT_ANGEL, 6);
						currentAngleVerti = sharedPrefs.getInt(currentProfileName + Consts.SHAREDPREF_HORIZ_ANGEL, 13);
						break;
				}

			}
		});

	}

	private void prepareSensor() {
		// sensManager is only ever assigned here, which is why unreg checks it for null.
		sensManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	private void prepareDialog() {

		// The toggle is looked up two levels above layer, so layer must already sit inside that
		// view hierarchy.
		tgl = (CircleToggle) ((ViewGroup) layer.getParent().getParent()).findViewById(R.id.tglService);

        // This centres the toggle on the layer's bottom edge. getHeight is an int, so halving
        // truncates: y 100, height 500 and toggle height 81 give 100 + 500 - 40 = 560.
        float moveY = layer.getY() + layer.getHeight() - tgl.getHeight() / 2;

        Bitmap[] bit = {BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_angle_wizard_unlocked),
                BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_angle_wizard_locked)};
        tgl.setBitmaps(bit);
        tgl.setBackgroundOff(mContext.getResources().getColor(R.color.tgl_angle_unlocked));
        tgl.setBackgroundOn(mContext.getResources().getColor(R.color.tgl_angle_locked));

        // The fade-in only plays when the toggle actually has to move.
        if (tgl.getY() != moveY) {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            tgl.startAnimation(anim);
            tgl.setY(moveY);
        }

		imgPhone = new ImageView(mContext);
		LinearLayout layMain = new LinearLayout(mContext);
		ViewGroup.LayoutParams paramsMain = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layMain.setLayoutParams(paramsMain);
		layMain.setGravity(Gravity.CENTER);
		imgMaxState = new ImageView(mContext);
		imgMaxState.setImageResource(R.drawable.img_service_stopped);

		AlertDialog.Builder mainBuilder = new AlertDialog.Builder(mContext);

		// Horizontal mode stacks the phone image above the state image; vertical mode puts them
		// side by side.
		switch (angle) {
			case HORIZONTAL:
				imgPhone.setImageResource(R.drawable.angle_hori_off);
				mainBuilder.setTitle(mContext.getString(R.string.wizard_angle_hori_title));
				layMain.setOrientation(LinearLayout.VERTICAL);
				break;
			case VERTICAL:
				imgPhone.setImageResource(R.drawable.angle_vert_off);
				mainBuilder.setTitle(mContext.getString(R.string.wizard_angle_verti_title));
				layMain.setOrientation(LinearLayout.HORIZONTAL);
				break;
		}
		layMain.addView(imgPhone);
		layMain.addView(imgMaxState);

		mainBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				unreg();
			}
		});

		mainBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				unreg();
			}
		});
		layer.addView(layMain);
		AnimationHelper.startAnimation(layMain);
	}

	public void unreg() {
		if (sensManager != null) {
			sensManager.unregisterListener(this);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

    /**
     * Swaps img to res behind a rotate animation; the animation is loaded once and reused.
     */
    private void brightnessPrefSavedAnim(final ImageView img, int res) {

        if (an == null) {
            an = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        }

        // only animate when the shown state changes
        if (lastRes == -1 || res != lastRes) {
            img.startAnimation(an);
            lastRes = res;
        }

        // The listener is replaced on every call, so the image set at animation start is always
        // the res of the latest call.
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

    /**
     * Throttled to one check per 300 ms. It compares the reading with the last reading on the same
     * axis and shows "running" when the reading held steady, otherwise "stopped".
     */
    private void validateSavePrefs(float coor, boolean isX) {

        long ANIM_DELAY = 300L;
        if (System.currentTimeMillis() - refreshedTime > ANIM_DELAY) {

			int tolerance = 2;
            float last;

            if (isX) last = lastX;
			else last = lastY;

            // This is a ±2 window: with last 10, a coor of 11.5 counts as steady, but 13 or 7.5
            // does not.
            if ((coor == last || coor >= last - tolerance) && coor <= last + tolerance) {

                brightnessPrefSavedAnim(imgMaxState, R.drawable.img_service_running);
            } else {
                brightnessPrefSavedAnim(imgMaxState, R.drawable.img_service_stopped);

            }

            if (isX) lastX = coor;
            else lastY = coor;
            refreshedTime = System.currentTimeMillis();
        }
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The sensor type is compared so that only accelerometer events move the image.
		if (event.sensor.getType() == sensor.getType()) {

			// Math.round returns an int, so the division by 2 is integer division truncating
			// toward zero: values[1] of 4.9 gives 49 / 2 = 24, and -3.27 gives -33 / 2 = -16.
			float z = Math.round(event.values[1] * 10) / 2;

			float y = Math.round(event.values[0] * 10) / 2;

			switch (angle) {
				case HORIZONTAL:
                    Log.i("coords", "real" + currentAngleVerti);
					// Either direction counts. With a threshold of 15, a y of 16 or -16 shows the
					// "on" image.
					if (y > currentAngleVerti || y < -currentAngleVerti) {
						imgPhone.setImageResource(R.drawable.angle_hori_on);
					} else {
						imgPhone.setImageResource(R.drawable.angle_hori_off);
					}
					// The saved angle drops the sign, so tilting either way stores the same
					// number.
					tempVert = (int) y;
					if (tempVert < 0) {
						tempVert = -tempVert;
					}
                    Log.i("angles", "ver" + tempVert);
					// The image is rotated against the tilt so it follows the device.
					imgPhone.setRotation(-y);
					break;
				case VERTICAL:
					// Unlike HORIZONTAL, only a positive z beyond the threshold counts here,
					// although the saved tempHori is an absolute value.
					if (z > currentAngleHori) {
						imgPhone.setImageResource(R.drawable.angle_vert_on);
					} else {
						imgPhone.setImageResource(R.drawable.angle_vert_off);
					}
					tempHori = (int) z;
					if (tempHori < 0) {
						tempHori = -tempHori;
					}
                    Log.i("angles", "hor" + tempHori);
					// setRotationX tilts the image around its horizontal axis, showing forward or
					// backward tilt.
					imgPhone.setRotationX(-z);
					break;
			}

		}
	}
}
