/*
 * Hosts the tuner screens in one fragment container, swapping a tuner view, a tuning-fork view, a
 * 3D view and information or upgrade panels by fragment tag. onCreate sets up the window, shows
 * the spectrum tuner on a fresh launch, restores the banner mode after recreation and asks for
 * audio permissions before audio is set up. Window focus then starts and stops the audio device.
 * Outside pro mode, onStart sets up billing for the ad-removal item and creates the banner, and
 * onStop disposes both. Purchase callbacks toggle ads and notify the tuner fragment, and locked
 * views go through CheckProFeature, which opens the upgrade panel instead.
 */
package com.taltabex.tuner;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taltabex.common.AdsBanner;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.Dbg;
import com.taltabex.common.LibraryErrorAlert;
import com.taltabex.common.PurchaseManager;
import com.taltabex.common.RadialButtonLayout;
import com.taltabex.common.billing.IabHelper;
import com.taltabex.common.ntrackInfoFragment;
import com.taltabex.common.utils.RateApp;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.diapason.DiapasonFragment;
import com.taltabex.studio.BetaUtils;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.List;

public class TunerPagerActivity extends Activity
		implements View.OnClickListener, PurchaseManager.PurchaseListener, TunerProManager {

	private IabHelper purchaseHelper = null;

	// billing public key, split in parts and joined in SetupPurchaseManager
	private String myKey2 = "YOUR_BILLING_KEY_PART2";
	/**
	 * SetupPurchaseManager joins myKey1, then myKey2, then a third literal, so the declaration
	 * order of these two fields has no effect.
	 */
	private String myKey1 = "YOUR_BILLING_KEY_PART1";
	/**
	 * Implemented in native code; ShowTunerFragment calls it on every call with the advanced-GUI
	 * flag and TunerFragment's static method, sensibility and size settings.
	 */
	private native void NativeSetOptionsForPoly( boolean enabled, int method, int sensibility, int size );

	private DiapasonApp app;
	private Context nTrackMainContext;
	private static final String TAG = "nTrack Main Activity";
	private static final double MIN_HEIGHT = 4.0;
	private AdsBanner ads = null;
	private FragmentManager fragManager = null;
	private PurchaseManager purchaser = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// enable Rate popup
		RateApp.appLaunched(this, new RateApp.rateAppDelegate() {
			@Override
			public void onShowingRatePage() {
				// You can do extra tracking on the analytics system here if you like to know
				// when the popup is first opened.
			}
		});

		// Window features must be requested before setContentView below, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		app = (DiapasonApp) getApplication();
		fragManager = getFragmentManager();

		setContentView(R.layout.tuner_fragments);

		// stop here if the native libraries failed to load
		if (DiapasonApp.libraryLoadingError) {
			// Returning here leaves purchaser and ads null; the null checks in onResume, onPause,
			// onStart and onStop rely on that.
			LibraryErrorAlert.Show(this);
			return;
		}

		purchaser = new PurchaseManager();

		// restore the ad banner mode from the saved state
		ads = new AdsBanner();
		// On a fresh launch the spectrum view (mode 0, simple GUI) is added. After recreation the
		// fragment manager restores the fragments itself, so only the banner mode is read back.
		if (savedInstanceState == null) {
			ShowTunerFragment(0, false);
			ads.SetMode(AdsBanner.Mode.UNKNOWN);
		} else {
			// The key is written only when the banner was valid at save time. If it is missing,
			// getInt returns 0, which maps to the first Mode constant.
			int bannerSettings = savedInstanceState.getInt("ads_banner_mode");
			Dbg.i(TAG, "bannermode " + bannerSettings);
			ads.SetMode(AdsBanner.Mode.values()[bannerSettings]);
		}
		SetupTabBar(savedInstanceState);

		final TunerPagerActivity theActivity = this;
		app.requestAudioPermissions(this,
				new DiapasonApp.requestPermissionResultListener() {
					@Override
					public Activity getActivity() {
						return theActivity;
					}

					@Override
					public void onPermissionResult(int permissionCode) {
						// Audio is set up whatever permissionCode arrives, granted or not.
						app.SetupAudio(false);
					}
				},
				new String[]{
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.MODIFY_AUDIO_SETTINGS
				}, false, true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Forwards to the application object together with the current fragment's view, which is
		// null when no known tag is registered.
		app.onRequestPermissionsResult(this, this.GetViewForPermissions(), requestCode, permissions, grantResults);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// nothing to save after a library loading error
		if (DiapasonApp.libraryLoadingError) {
			return;
		}

		outState.putInt("selected_tab_button", GetSelectedTab());
		if (ads != null && ads.IsValid()) {
			// Stored as an ordinal and turned back into a Mode through Mode.values() in onCreate,
			// so reordering the enum changes restored modes.
			outState.putInt("ads_banner_mode", ads.GetMode().ordinal());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (ads != null) {
			ads.Resume();
		}
	}

	@Override
	protected void onPause() {
		if (ads != null) {
			ads.Pause();
		}
		// The banner is paused before the superclass call, mirroring onResume, which resumes it
		// after.
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();

        // Pro users get neither billing nor a banner. onStop makes the same check, so setup and
        // disposal stay paired.
        if(DiapasonApp.IsPro())
            return;

		SetupPurchaseManager();

		if (ads != null) {
			FrameLayout adContainer = (FrameLayout) findViewById(R.id.ads_container);
			ads.Create(this, adContainer, app.GetCachePath());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (DiapasonApp.IsPro())
			return;

		if( purchaser != null)
			purchaser.Dispose();

		if (ads != null) {
			ads.Destroy();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (app == null)
			return;
		// Audio is only toggled after the initial startup. It starts when the window gains focus
		// and stops when it loses it.
		if (!app.isInitialAudioStartupOver())
			return;

		if (hasFocus) {
			app.StartAudio(this, GetViewForPermissions());
		} else {
			AudioDevice.Stop();
		}
	}

	public void ShowAds(boolean show) {
		ads.Show(show);
	}

	@Override
	protected void onDestroy() {
		if (purchaseHelper != null) {
			try {
				// dispose can throw while an async billing operation is running. The trace is
				// printed and the reference is dropped anyway.
				purchaseHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
		}
		purchaseHelper = null;
		super.onDestroy();
	}

	void ShowGetProPanel() {
		// The upgrade panel and the info panel share the "ntrackinfo" tag, so an already
		// registered info fragment is shown instead of a new upgrade panel.
		Fragment fragment = FindFragment("ntrackinfo");
		if (fragment == null) {
			fragment = new GetTunerProFragment();
		}
		if (fragment.isVisible())
			return;

		FragmentTransaction ft = fragManager.beginTransaction();
		ft.replace(R.id.fragment_container, fragment, "ntrackinfo");
		// Added to the back stack so Back returns to the view that was replaced.
		ft.addToBackStack("n-Track Studio information");
		ft.commit();
	}

	void ShowInfoFragment() {

		// turn off the ads
		TunerFragment tunerFragment =
		(TunerFragment) FindFragment("the_tuner");
		if (tunerFragment != null) {
			// The tuner's ads are hidden before the info panel replaces it.
			tunerFragment.ShowAds(false);
		}

		Fragment fragment = FindFragment("ntrackinfo");
		if (fragment == null) {
			fragment = new ntrackInfoFragment();
		}
		if (fragment.isVisible())
			return;

		FragmentTransaction ft = fragManager.beginTransaction();
		ft.replace(R.id.fragment_container, fragment, "ntrackinfo");
		ft.addToBackStack("n-Track Studio information");
		ft.commit();

	}

	Fragment FindFragment(String byTag) {
		return fragManager.findFragmentByTag(byTag);
	}

	public int GetSelectedTab() {
		return -1;
	}

	private void SetSelectedTab(int sel_id) {
	}

	@Override
	public void onClick(View v) {
		ShowTab(v.getId());
	}

	public void ShowTab(int sel_id) {
	}

	private void SetupTabBar(Bundle savedInstanceState) {
	}

	public void ShowEffectBox(int fx_category) {
		// empty stub
	}

	void ShowTuner3DFragment() {
		// The GL support check runs before the purchase check, so devices without support get only
		// the toast and never the upgrade panel.
		if (!Supports3D()) {
			Toast.makeText(this, "3D Tuner is not supported on this device", Toast.LENGTH_LONG).show();
			return;
		}
		if ( !CheckProFeature())
			return;

		TunerFragment.SaveBaseFreq(app);

		// the panel may hold the diapason under the same tag
		Fragment fragment = FindFragment("the_diapason");
		Tuner3DFragment tuner3D = fragment instanceof Tuner3DFragment ? (Tuner3DFragment) fragment : null;
		if (tuner3D == null) {
			// A DiapasonFragment found under the shared tag is not reused; a new 3D fragment
			// replaces it.
			tuner3D = new Tuner3DFragment();
		}

		if (tuner3D.isVisible())
			return;

		FragmentTransaction ft = fragManager.beginTransaction();
		ft.replace(R.id.fragment_container, tuner3D, "the_diapason"); // both diapason and 3d are in the same panel
		// Not added to the back stack, unlike the info and upgrade panels.
		ft.commit();
	}

	void ShowDiapasonFragment() {

		TunerFragment.SaveBaseFreq(app);

		Fragment fragment = FindFragment("the_diapason");
		if (fragment == null) {
			fragment = new DiapasonFragment();
		}

		// the panel may hold the 3D tuner under the same tag
		boolean isDiapason = fragment instanceof DiapasonFragment;
		if (isDiapason && fragment.isVisible())
			return;

		// A 3D fragment found under the shared tag is replaced with a new DiapasonFragment, while
		// a non-visible DiapasonFragment is reused.
		Fragment diapasonFragment = isDiapason ? fragment : new DiapasonFragment();

		FragmentTransaction ft = fragManager.beginTransaction();
		ft.replace(R.id.fragment_container, diapasonFragment, "the_diapason");
		ft.commit();
	}

	/**
	 * The radial menu passes 0 for spectrum, 1 for sonogram and 4 for needle.
	 */
	public void ShowTunerFragment(int visualization_mode, boolean advancedGUI) {

		TunerFragment.SaveBaseFreq(app);

		TunerFragment tunerFragment = (TunerFragment)FindFragment("the_tuner");
		if (tunerFragment == null) {
			tunerFragment = new TunerFragment();
		}

		NativeSetOptionsForPoly(advancedGUI, TunerFragment.method, TunerFragment.sensibility, TunerFragment.size);

		// Arguments are only set on a fragment that is not visible, because setArguments throws
		// once a fragment is attached. A visible tuner switches mode in place instead.
		if(!tunerFragment.isVisible()) {
			Bundle args = new Bundle();
			args.putInt("visualization_mode", visualization_mode);
			tunerFragment.setArguments(args);
			FragmentTransaction ft = fragManager.beginTransaction();
			ft.replace(R.id.fragment_container, tunerFragment, "the_tuner");
			ft.commit();
		}
		else
		{
			tunerFragment.SwitchVisualizationMode(visualization_mode);
		}
	}

	public void SetupRadialButton(View view, int selButton) {
		if (view == null)
			return;

		// The view must be a RadialButtonLayout or this cast throws; a null view is ignored above.
		RadialButtonLayout rb = (RadialButtonLayout) view;
		RadialButtonLayout.RadialMenuClickListener rbListener = new RadialButtonLayout.RadialMenuClickListener() {

			@Override
			public void onClick( int id) {
				switch (id) {
					case R.id.btn_menu_fork:
						ShowDiapasonFragment();
						break;

					case R.id.btn_menu_sonogram:
						// The sonogram is gated here. The 3D button is gated inside
						// ShowTuner3DFragment, while the fork, spectrum and needle views are not
						// gated.
						if( !CheckProFeature())
							return;
						ShowTunerFragment(1, false);
						break;

					case R.id.btn_menu_spectrum:
						ShowTunerFragment(0, false);
						break;

					case R.id.btn_menu_needle:
						ShowTunerFragment(4, false);
						break;

					case R.id.btn_menu_3d:
							ShowTuner3DFragment();
						break;

					case R.id.restart_spectrum: {
						TunerFragment tuner = (TunerFragment) FindFragment("the_tuner");
						if (tuner != null) {
							tuner.RestartSpectrum();
						}
					}
						break;
					case R.id.stop_spectrum: {
						TunerFragment tuner = (TunerFragment) FindFragment("the_tuner");
						if (tuner != null) {
							tuner.StopSpectrum();
						}
					}
						break;
					default:
				}
			}
		};
		rb.setMenuListener(rbListener);
		rb.selectButton(selButton);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing gets the first chance at every result; only results it does not claim reach the
		// superclass.
		if (purchaser.HandleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "activity result was related to billing and has been handled accordingly");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void SetupPurchaseManager() {
		// Null only after a library loading error, when onCreate returns early.
		if( purchaser == null)
			return;

		// request price details for remove ads product
		List<String> productIdentifiers = new ArrayList<String>();
		productIdentifiers.add("removeads");

		purchaser.StartSetup(this, this, productIdentifiers, myKey1 + myKey2+
				"YOUR_BILLING_KEY_PART3");
	}

	public void StartPurchaseForAdsRemoval() {
		purchaser.StartItemPurchase(this, "removeads");
	}

	View GetViewForPermissions()
	{
		// Tags are tried in this order, and the first registered fragment supplies the view.
		Fragment fragment = FindFragment("the_tuner");
		if( fragment == null)
			fragment = FindFragment("the_diapason");
		if(fragment == null)
			fragment = FindFragment("ntrackinfo");
		if(fragment == null)
			fragment = FindFragment("the3dfragment");
		return fragment != null ? fragment.getView() : null;
	}

	public void OnItemPurchaseStateChange(String sku, int purchaseState) {
		Log.d(TAG, "Tuner act: " + sku + " state change: " + purchaseState);
		// Only "removeads" changes ad visibility: state 1 hides the ads and any other state shows
		// them again. The tuner fragment is notified for every SKU.
		if( sku.equals("removeads"))
		{
			ActivatePro(purchaseState == 1);
		}

		TunerFragment tunerFragment = (TunerFragment) FindFragment("the_tuner");
		if (tunerFragment != null) {
			tunerFragment.RefreshVisualizationOnPurchase();
			tunerFragment.OnPurchaseStateChange(this);
		}
	}

	private void ActivatePro(boolean active) {
		Log.i(TAG, "Tuner app purchase state: " + active);
		ShowAds(!active);
	}

	public boolean IsAdsRemovalPurchased() {
		return DiapasonApp.IsAdsRemovalPurchased();
	}

	@Override
	public void OnPurchaseFailed(String sku, String message) {
		// A message containing this phrase is shown unchanged with only an Ok button. Any other
		// message gets the localized prefix and a Report button as well.
		final boolean devError = message.contains("purchase information not found");
		if ( !devError ) {
			message = getString(R.string.unable_to_purchase) + "\n\nDetails: " + message;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		if( !devError )
			builder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					ReportPurchaseIssue();
				}
			});

		builder.setNegativeButton("Ok",  null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	// used by in-app purchase
	public void ReportPurchaseIssue( ) {
		// Reads the static failure text kept by PurchaseManager rather than the message shown in
		// the dialog.
		BetaUtils.ReportIssue(
				this,
				"[In-App Billing] Purchase error",
				"Purchase error. Details: " + PurchaseManager.purchaseFailureMessage, false );
	}

	boolean Supports3D() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
		// so 0x20000 is OpenGL ES 2.0, and any 2.x or later passes.
		if (configurationInfo.reqGlEsVersion >= 0x20000)
		{
			return true;
		}
		return false;
	}

	boolean CheckProFeature() {
		// For non-purchasers the tuner's ads are hidden, the upgrade panel is opened and false is
		// returned so callers abort.
		if (!IsAdsRemovalPurchased()) {
			TunerFragment tunerFragment = (TunerFragment) FindFragment("the_tuner");
			if (tunerFragment != null) {
				tunerFragment.ShowAds(false);
			}
			ShowGetProPanel();
			return false;
		}

		return true;
	}
}
