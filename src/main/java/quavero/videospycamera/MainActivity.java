/*
 * Main screen of the video recorder: it starts and stops the recording service from buttons, shows
 * a banner ad and at most one interstitial, and offers help, about, share and rate actions from
 * the options menu. A counter in default shared preferences is advanced in onBackPressed. That
 * counter decides when a rate item appears in the menu and when a rate dialog replaces the normal
 * back action. rate_on_google_play and the dialog's check box clear the flag that allows that
 * dialog. On each resume it checks that a user-chosen storage tree is still granted and still
 * exists, then asks for the draw-over-other-apps permission when it is missing.
 */
package quavero.videospycamera;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class MainActivity extends AppCompatActivity {
	ShareActionProvider mShareActionProvider;
	/**
	 * Set in onCreate and read by the menu, back, rate and resume code, all of which the lifecycle
	 * runs after onCreate.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * Loaded once in onCreate; displayInterstitial shows it only after loading has finished, and
	 * is_interstitial_is_displayed limits it to one showing per activity instance.
	 */
	private InterstitialAd interstitial;
	// ****************************************************
	final String LAUNCHES_NUMBER_INT_PREF_KEY = "LAUNCHES_NUMBER_INT_PREF_KEY";
	/**
	 * True by default; once false, onBackPressed stops counting and never shows the rate dialog
	 * again.
	 */
	final String CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY = "CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY";
	/**
	 * Set true by onBackPressed once the stored count reaches 8; read only when the options menu
	 * is built.
	 */
	final String SHOW_RATE_IN_MENU_PREF_KEY = "SHOW_RATE_IN_MENU_PREF_KEY";
	// ****************************************************
	boolean is_interstitial_is_displayed = false;
	final  String SHOW_REDIRECTION_DIALOG_BOOLEAN_PREF_KEY = "SHOW_REDIRECTION_DIALOG_BOOLEAN_PREF_KEY";
	// ****************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// ***************************************************
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// ********************************************************************
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest adRequest2 = new AdRequest.Builder().build();
		// This is the only load request for the interstitial in this class, so displayInterstitial
		// does nothing until it completes.
		interstitial.loadAd(adRequest2);
		// ********************************************************************
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// ****************************************************
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Defaults to false, so a fresh install gets the menu without the rate item until enough
		// back presses have been counted.
		boolean show_rate_in_menu = sharedPreferences.getBoolean(SHOW_RATE_IN_MENU_PREF_KEY,false);
		// Inflate the menu; this adds items to the action bar if it is present.
		if (show_rate_in_menu)
			getMenuInflater().inflate(R.menu.main, menu);
		else
			getMenuInflater().inflate(R.menu.main_menu_no_rate, menu);
		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.action_share);
		// Fetch and store ShareActionProvider
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
		// Both menu resources must contain action_share backed by a ShareActionProvider, since the
		// provider is cast and used without a null check.
		mShareActionProvider.setShareIntent(getshare_intent());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returned = false;
		// Handle item selection
		int id = item.getItemId();
		// Videos and settings open their screens and then return the superclass result; help,
		// about and rate are handled entirely here and return true.
		if (id == R.id.action_videos) {
			on_videos();
			returned = super.onOptionsItemSelected(item);
		} else if (id == R.id.a_settings) {
			on_settings();
			returned = super.onOptionsItemSelected(item);
		} else if (id == R.id.action_help) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// A null listener means the button only dismisses the dialog.
			builder.setNeutralButton(R.string.ok, null);

			builder.setTitle(R.string.help);
			builder.setMessage(R.string.help_massage);
			builder.show();
			returned = true;
		} else if (id == R.id.action_about) {
			show_about_dialog();
			returned = true;
		} else if (id == R.id.action_rate) {
			rate_on_google_play();
			returned = true;
		} else {
			returned = super.onOptionsItemSelected(item);
		}
		return returned;
	}

	private void rate_on_google_play() {

		final SharedPreferences.Editor editor = sharedPreferences.edit();
		// The flag is cleared before launching, so the back-press rate dialog stays off even if no
		// app can open the store page.
		editor.putBoolean(CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY, false);
		editor.apply();
		try {
			String App_LinkString = "https://play.google.com/store/apps/details?id=" + getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(App_LinkString));

			// These flags open the store page as a separate task and document instead of on top of
			// this activity's task.
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
							| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.complete_via)));
		} catch (Exception e) {
			// Only a missing handler produces a message; any other exception is swallowed
			// silently.
			if (e instanceof ActivityNotFoundException)
				Toast.makeText(this, R.string.no_sutable_application, Toast.LENGTH_LONG).show();
		}
	}

	private void show_about_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.about);
		builder.setPositiveButton(R.string.ok, null);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.about, null);
		TextView version_text_view = scrollView.findViewById(R.id.version_text_view);
		// Built as the localized label, a colon and a space, then the version name; for example, a
		// versionName of 2.1 gives "label: 2.1". If the lookup fails or the name is null, the
		// label and colon appear alone.
		String version = getResources().getString(R.string.version) + ": ";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

			String version_name = packageInfo.versionName;
			if (version_name != null) {
				version += version_name;

			}
		} catch (Exception e1) {
			e1.printStackTrace();


		}
		version_text_view.setText(version);
		// ******************************************************************\

		TextView terms_text_view = scrollView.findViewById(R.id.terms_text_view);
		SpannableString spannableString = new SpannableString(getResources().getString(R.string.terms_of_service));
		// The underline spans the whole string so the text reads as a link; the click listener
		// below does the navigation.
		spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
		terms_text_view.setText(spannableString);
		terms_text_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, DisplayTermsActivity.class));
			}
		});
		// *******************************
		TextView privacy_text_view = scrollView.findViewById(R.id.privacy_text_view);
		SpannableString spannableString2 = new SpannableString(getResources().getString(R.string.privacy_policy));
		spannableString2.setSpan(new UnderlineSpan(), 0, spannableString2.length(), 0);
		privacy_text_view.setText(spannableString2);
		privacy_text_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, ActivityPrivacy.class));
			}
		});


		builder.setView(scrollView);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.show();

	}

	public void start_video_recording(View v) {
		Intent intent = new Intent(this, Video_recording_service.class);
		// startService only queues onStartCommand on this main thread, so the static flag read
		// next still reflects the state before this request; true means a recording was already
		// running.
		startService(intent);
		if (Video_recording_service.recording_service_is_running)
			Toast.makeText(this, R.string.application_is_already_recording, Toast.LENGTH_LONG).show();
	}

	// *****************************
	public void stop_video_recording(View v) {

		if (!is_interstitial_is_displayed)
			displayInterstitial();
		// *******************************************************
		Intent intent = new Intent(this, Video_recording_service.class);
		// stopService also returns before the service is torn down, so the flag read next shows
		// the earlier state; false means nothing was recording.
		stopService(intent);
		if (!Video_recording_service.recording_service_is_running)
			Toast.makeText(this, R.string.application_is_already_nt_recording, Toast.LENGTH_LONG).show();

	}

	// *****************************
	public void on_settings() {
		Intent intent = new Intent(this, Settings.class);
		startActivity(intent);
		// The interstitial is attempted after the new screen is started, the same order used by
		// on_videos.
		if (!is_interstitial_is_displayed)
			displayInterstitial();
	}

	// *************************************************************************************************
	public void on_videos() {
		Intent intent = new Intent(this, Recorded_videos.class);
		startActivity(intent);
		if (!is_interstitial_is_displayed)
			displayInterstitial();
	}

	public void displayInterstitial() {
		// If loading has not finished, nothing is shown and the flag stays false, so a later
		// action tries again.
		if (interstitial.isLoaded()) {
			interstitial.show();
			is_interstitial_is_displayed = true;
		}
	}

	// ****************************************************************************************************
	// this function sets the Text to share
	private Intent getshare_intent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Share text is the app title, a space, and the store details address for this package
		// name.
		String shareString = getResources().getString(R.string.app_title) + " " + "https://play.google.com/store/apps/details?id=" + getPackageName();
		intent.putExtra(Intent.EXTRA_TEXT, shareString);
		intent.setType("text/plain");
		return intent;
	}

	// ****************************************************
	@Override
	public void onBackPressed() {
		// With the rating flag true, a stored 7 is written back as 8. A stored 8 becomes 9 and,
		// being over 7, turns on the menu rate item. A stored 18 shows the dialog instead of
		// counting.
		int saved_launches_number = sharedPreferences.getInt(LAUNCHES_NUMBER_INT_PREF_KEY, 0);
		if (saved_launches_number > 17 && sharedPreferences.getBoolean(CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY, true)) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View linearLayout = inflater.inflate(R.layout.text_view_with_check_box, null);
			TextView textView = linearLayout.findViewById(R.id.textView);
			textView.setText(R.string.would_rate_app);
			// **********************************************************************
			CheckBox checkBox = linearLayout.findViewById(R.id.do_not_show_checkBox);
			// Checking the box turns the dialog off and unchecking turns it back on; each change
			// is saved immediately, before either button is pressed.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (b) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean(CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY, false);
						editor.apply();
					} else {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean(CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY, true);
						editor.apply();
					}
				}
			});
			// *************************************************************
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Also clears the dialog flag through rate_on_google_play and closes the activity
			// whether or not a store app opened.
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {

					rate_on_google_play();
					finish();
				}
			});

			// Later resets the counter to zero, so the dialog returns on the 19th counted back
			// press after it; the activity then closes.
			builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt(LAUNCHES_NUMBER_INT_PREF_KEY, 0);
					editor.apply();
					finish();
				}
			});
			// Not cancelable, so the user must pick one of the two buttons, and both finish the
			// activity.
			builder.setCancelable(false);
			builder.setView(linearLayout);
			builder.setTitle(R.string.rate_app);
			builder.show();

		} else {
			// When the rate dialog is turned off, the counter is frozen and back behaves normally.
			if (sharedPreferences.getBoolean(CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY, true)) {
				int saved_number_of_app_launches = sharedPreferences.getInt(LAUNCHES_NUMBER_INT_PREF_KEY, 0);
				saved_number_of_app_launches++;
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(LAUNCHES_NUMBER_INT_PREF_KEY, saved_number_of_app_launches);
				// Compares the value read before the increment, so a stored 8, written back as 9,
				// is the first to enable the menu item.
				if (saved_launches_number > 7)
					editor.putBoolean(SHOW_RATE_IN_MENU_PREF_KEY,true);
				editor.apply();
			}
			// Normal back handling runs only on this branch; the dialog branch ends through finish
			// in its buttons.
			super.onBackPressed();
		}
	}

	// ********************************************************************************
	@Override
	protected void onResume() {
		super.onResume();
		// this block for just android 5.0 and up to check the saving location and
		// see if application lost its permission or if the saving location exist
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The key is held in resources; false means the default storage location is in use and
			// nothing is checked.
			boolean default_saving_location_has_changed = sharedPreferences.getBoolean(getResources().getString(R.string.LOLLIPOP_SAVING_LOCATION_CHANGED_BOOLEAN_PREF_KEY), false);
			if (default_saving_location_has_changed) {
				List<UriPermission> uriList = getContentResolver().getPersistedUriPermissions();
				// "-1" marks that no tree address was saved; it matches no persisted permission,
				// so that case also produces the error dialog.
				String uriString = sharedPreferences.getString("uri", "-1");
				boolean has_permission_to_saved_uri = false;
				// The saved tree counts as granted only if a persisted permission's address string
				// equals it exactly.
				for (UriPermission uriPermission : uriList) {
					if (uriString.equals(uriPermission.getUri().toString()))
						has_permission_to_saved_uri = true;
				}
				if (!has_permission_to_saved_uri) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
					builder1.setMessage(R.string.the_application_permision_denyied);
					builder1.setTitle(R.string.error);
					builder1.setNeutralButton(R.string.ok, null);
					builder1.show();
				}
				// ***************************************************************
				// this block to check if the saving directory was removed or not

				Uri uri = Uri.parse(uriString);
				// The existence check runs even after the permission dialog was shown, so both
				// error dialogs can appear together.
				DocumentFile documentFile = DocumentFile.fromTreeUri(this, uri);
				if (!documentFile.exists()) {

					AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
					builder2.setMessage(R.string.saving_directory_not_exist);
					builder2.setTitle(R.string.error);
					builder2.setNeutralButton(R.string.ok, null);
					builder2.show();

				}


			}
		}
// **************************************************************************************************************
		checkSys_alert_permission();
	}
//*********************************************************************************************************

	private void checkSys_alert_permission() {
		// Overlay permission is a runtime setting only from Android 6.0; earlier versions skip the
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (!android.provider.Settings.canDrawOverlays(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog has only this button, so otherwise it is dismissed by back or an
				// outside tap, and it returns on every resume until the permission is granted.
				builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// for Marshmallow
						try {
							Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
							// The package address makes the settings screen open on this app's own
							// entry.
							intent.setData(Uri.parse("package:" + getPackageName()));
							startActivity(intent);
						} catch (Exception e) {
							if (e instanceof ActivityNotFoundException)
								Toast.makeText(MainActivity.this, R.string.the_application_can_not_open_draw_over, Toast.LENGTH_LONG).show();
						}

					}
				});
				builder.setTitle(R.string.warning);
				builder.setMessage(R.string.application_needs_draw_overlay_permission);

				builder.show();


			}
		}
	}
}
