/*
 * Shows the installed applications in a list built by BlackListAdapter, under a toolbar title made
 * of the profile name and the list header. The constructor sets that title and, during first start
 * only, turns the shared round toggle into a save button that moves on to the horizontal angle
 * step. buildShowDialog clears the layout, registers a load listener with
 * ThirdPartyApplicationLoader and then starts loading. A progress bar appears when loading begins
 * and is replaced by the list once the apps arrive. Each callback posts its view work to the UI
 * thread.
 */
package de.ixlerel.rel.scrmd.tr.custom.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.consts.Consts;
import de.ixlerel.rel.scrmd.tr.helperclasses.AnimationHelper;
import de.ixlerel.rel.scrmd.tr.helperclasses.ApplicationInformation;
import de.ixlerel.rel.scrmd.tr.helperclasses.BlackListAdapter;
import de.ixlerel.rel.scrmd.tr.helperclasses.ThirdPartyApplicationLoader;
import de.ixlerel.rel.scrmd.tr.listeners.CircleToggleListener;
import de.ixlerel.rel.scrmd.tr.listeners.LoadListener;
import de.ixlerel.rel.scrmd.tr.wizard.WizardChooser;

import java.util.List;

public class BlackListWizard {

	private Activity context;
	private LinearLayout layerMain;
	private ListView lsAllApps;
	private CircleToggle floatingSaveButton;

	public BlackListWizard(Activity context, LinearLayout mainLayout) {
		this.context = context;
		layerMain = mainLayout;

		Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);
		toolbar.setTitle(PreferenceManager.getDefaultSharedPreferences(context).getString(Consts.SHAREDPREF_PROFILE_NAME, context.getString(R.string.app_name)) + " > " + context.getString(R.string.white_list_header));

		validateWizardState();
	}

	public void validateWizardState() {
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Consts.FIRST_START, true)) {

			// The toggle is looked up two levels above layerMain, so the layout must already be
			// attached inside that hierarchy.
			floatingSaveButton = (CircleToggle) ((ViewGroup) layerMain.getParent().getParent()).findViewById(R.id.tglService);

			// This places the toggle's centre on the layout's bottom edge, halving the int height
			// with truncation.
			float moveY = layerMain.getY() + layerMain.getHeight() - floatingSaveButton.getHeight() / 2;

			Bitmap[] bit = {BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_save_profile),
					BitmapFactory.decodeResource(context.getResources(), R.drawable.img_angle_wizard_locked)};
			floatingSaveButton.setBitmaps(bit);
			floatingSaveButton.setBackgroundOff(context.getResources().getColor(R.color.tgl_angle_unlocked));
			floatingSaveButton.setBackgroundOn(context.getResources().getColor(R.color.tgl_angle_locked));


			if (floatingSaveButton.getY() != moveY) {
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(300);
				floatingSaveButton.startAnimation(anim);
				floatingSaveButton.setY(moveY);
			}

			// With the listener cleared, forcing ON cannot trigger the step change attached below.
			floatingSaveButton.setOnStateChanged(null);
			floatingSaveButton.setState(CircleToggle.ViewState.ON);

			// any state change moves on to the next wizard step
			floatingSaveButton.setOnStateChanged(new CircleToggleListener() {
				@Override
				public void stateChanged(CircleToggle.ViewState newState) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WizardChooser.showWizardStep(context, Consts.WIZARD_TAG_ANGLES_HORI, null);
						}
					});
				}
			});

		}
	}

	public void buildShowDialog() {
		layerMain.removeAllViews();

		lsAllApps = new ListView(context);
		lsAllApps.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// The listener is set before loadAllApplications is posted, so the start and loaded
		// callbacks reach this wizard.
		ThirdPartyApplicationLoader.setOnApplicationPreparingListener(new LoadListener() {

			@Override
			public void startedLoading() {
				context.runOnUiThread(new Runnable() {
						  @Override
						  public void run() {
							  ProgressBar prgWaitTillLoadedAllApps = new ProgressBar(context);
							  layerMain.addView(prgWaitTillLoadedAllApps);
							  AnimationHelper.startAnimation(layerMain);
						  }
					  }
				);
			}

			@Override
			public void loading() {

			}

			@Override
			public void loaded(final List<ApplicationInformation> apps) {


				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing removes the progress bar added in startedLoading before the
						// list takes its place.
						layerMain.removeAllViews();
						BlackListAdapter adapter = new BlackListAdapter(context, R.layout.row_black_list, apps);
						lsAllApps.setAdapter(adapter);
						layerMain.addView(lsAllApps);
						AnimationHelper.startAnimation(layerMain);
					}
				});
			}
		});


		// Loading is started only after the listener above is in place.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ThirdPartyApplicationLoader.loadAllApplications(context);
			}
		});
	}
}
