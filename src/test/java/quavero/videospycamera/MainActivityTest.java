package quavero.videospycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static AlertDialog latest_dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launch_shows_banner_buttons_and_menu() {
        MainActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.adView));
        Button start = activity.findViewById(R.id.start_button);
        assertEquals(activity.getString(R.string.start_recording), start.getText().toString());
        Button stop = activity.findViewById(R.id.stop_button);
        assertEquals(activity.getString(R.string.stop_recording), stop.getText().toString());
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int id : new int[]{R.id.action_share, R.id.action_videos, R.id.a_settings, R.id.action_help, R.id.action_about})
            assertNotNull(menu.findItem(id));
        assertNull(menu.findItem(R.id.action_rate));
    }

    @Test
    public void share_item_carries_title_and_store_link() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.mShareActionProvider instanceof ShareActionProvider);
        // The provider hands its intent to the support library's chooser model, which keeps it.
        java.lang.reflect.Method get = Class.forName("android.support.v7.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        java.lang.reflect.Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(model);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_title) + " https://play.google.com/store/apps/details?id=quavero.videospycamera",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void help_item_shows_help() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals(activity.getString(R.string.help_massage), message(latest_dialog()));
    }

    @Test
    public void about_shows_version_and_opens_terms_and_privacy() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog dialog = latest_dialog();
        assertEquals(activity.getString(R.string.version) + ": 1.0", ((TextView) dialog.findViewById(R.id.version_text_view)).getText().toString());
        dialog.findViewById(R.id.terms_text_view).performClick();
        assertEquals(DisplayTermsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.privacy_text_view).performClick();
        assertEquals(ActivityPrivacy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacy_screen_shows_the_policy() {
        ActivityPrivacy activity = Robolectric.buildActivity(ActivityPrivacy.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.privacy_textView)).getText().toString().contains("PRIVACY POLICY"));
    }

    @Test
    public void terms_screen_shows_the_terms() {
        DisplayTermsActivity activity = Robolectric.buildActivity(DisplayTermsActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.terms_textView)).getText().toString().contains("TERMS OF SERVICE"));
    }

    /** Launches the app and leaves it with back, n times. */
    static void exits(int n) {
        for (int i = 0; i < n; i++)
            launch().onBackPressed();
    }

    @Test
    public void rate_item_then_prompt_opens_store_chooser() {
        exits(9);
        assertNotNull(shadowOf(launch()).getOptionsMenu().findItem(R.id.action_rate));
        exits(9);
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = latest_dialog();
        assertNotNull(dialog.findViewById(R.id.do_not_show_checkBox));
        assertFalse(activity.isFinishing());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=quavero.videospycamera"), store.getData());
        assertTrue(activity.isFinishing());
        // The prompt does not come back.
        activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rate_rules_later_checkbox_and_no_store_app() {
        prefs.edit().putInt("LAUNCHES_NUMBER_INT_PREF_KEY", 18).commit();
        MainActivity activity = launch();
        activity.onBackPressed();
        click(latest_dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, prefs.getInt("LAUNCHES_NUMBER_INT_PREF_KEY", -1));
        assertTrue(activity.isFinishing());

        prefs.edit().putInt("LAUNCHES_NUMBER_INT_PREF_KEY", 18).commit();
        activity = launch();
        activity.onBackPressed();
        ((CheckBox) latest_dialog().findViewById(R.id.do_not_show_checkBox)).setChecked(true);
        assertFalse(prefs.getBoolean("CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY", true));
        // With the prompt off, exits are no longer counted.
        exits(1);
        assertEquals(18, prefs.getInt("LAUNCHES_NUMBER_INT_PREF_KEY", -1));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        prefs.edit().putBoolean("SHOW_RATE_IN_MENU_PREF_KEY", true).commit();
        activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(activity.getString(R.string.no_sutable_application), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resume_reports_lost_permission_missing_folder_and_overlay() {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
        folder.mkdirs();
        Uri tree = FolderProvider.tree(folder);
        prefs.edit().putString("uri", tree.toString())
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.LOLLIPOP_SAVING_LOCATION_CHANGED_BOOLEAN_PREF_KEY), true).commit();
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.the_application_permision_denyied), message(latest_dialog()));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        activity.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        folder.delete();
        ShadowDialog.reset();
        activity = launch();
        assertEquals(activity.getString(R.string.saving_directory_not_exist), message(latest_dialog()));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        prefs.edit().clear().commit();
        ShadowSettings.setCanDrawOverlays(false);
        activity = launch();
        AlertDialog dialog = latest_dialog();
        assertEquals(activity.getString(R.string.application_needs_draw_overlay_permission), message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals(Uri.parse("package:quavero.videospycamera"), intent.getData());
    }
}
