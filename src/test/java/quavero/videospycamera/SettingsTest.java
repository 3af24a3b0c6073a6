package quavero.videospycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controls_load_and_save_their_prefs() {
        prefs.edit().putString(key(R.string.preview_size_pref_key), "m").putBoolean(key(R.string.night_mode_pref_key), true).commit();
        Settings settings = open();
        assertEquals(key(R.string.medium), settings.preview_sizeTextView.getText().toString());
        assertTrue(settings.night_modeCheckBox.isChecked());
        assertTrue(settings.show_recording_buttonCheckBox.isChecked());
        assertTrue(settings.show_text_on_start_stopCheckBox.isChecked());
        assertEquals(key(R.string.why_note_oreo), ((TextView) settings.findViewById(R.id.why_note_text_view)).getText().toString());

        settings.flash_CheckBox.performClick();
        settings.show_text_on_start_stopCheckBox.performClick();
        settings.night_modeCheckBox.performClick();
        settings.findViewById(R.id.display_note_switch).performClick();
        assertTrue(prefs.getBoolean(key(R.string.back_camera_flash_on_pref_key), false));
        assertFalse(prefs.getBoolean(key(R.string.show_text_on_strat_stop_pref_key), true));
        assertFalse(prefs.getBoolean(key(R.string.night_mode_pref_key), true));
        assertTrue(prefs.getBoolean(key(R.string.SHOW_NOTE_BOOLEAN_PREF_KEY), false));

        // Preview and floating button exclude each other.
        settings.show_previewCheckBox.performClick();
        assertFalse(settings.show_recording_buttonCheckBox.isChecked());
        assertTrue(prefs.getBoolean(key(R.string.show_preview_pref_key), false));
        assertFalse(prefs.getBoolean(key(R.string.show_recording_button_pref_key), true));
        settings.show_recording_buttonCheckBox.performClick();
        assertFalse(settings.show_previewCheckBox.isChecked());
        assertFalse(prefs.getBoolean(key(R.string.show_preview_pref_key), true));

        settings = open();
        assertTrue(settings.flash_CheckBox.isChecked());
        assertFalse(settings.show_text_on_start_stopCheckBox.isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.display_note_switch)).isChecked());
        assertTrue(settings.show_recording_buttonCheckBox.isChecked());
    }

    @Test
    public void dialogs_save_size_camera_and_button_size() {
        Settings settings = open();
        settings.preview_sizeTextView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        ok(dialog);
        assertEquals("l", prefs.getString(key(R.string.preview_size_pref_key), "s"));
        assertEquals(key(R.string.large), settings.preview_sizeTextView.getText().toString());

        // With one camera only the back camera is offered.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        settings.findViewById(R.id.camera_textView).performClick();
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        settings.findViewById(R.id.camera_textView).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        ok(dialog);
        assertEquals(key(R.string.front_camera_for_pref_save), prefs.getString(key(R.string.which_video_recoding_camera_pref_key), ""));

        settings.findViewById(R.id.button_size_textView).performClick();
        android.support.v7.app.AlertDialog sizes = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        sizes.getListView().performItemClick(null, 0, 0);
        assertEquals(0, prefs.getInt(key(R.string.FLOATING_BUTTON_SIZE_PREF_KEY), 2));
    }

    @Test
    public void rows_open_notification_settings_and_saving_location() {
        Settings settings = open();
        settings.findViewById(R.id.notification_textView).performClick();
        assertEquals(ActivityNotificationSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        ((android.view.View) settings.findViewById(R.id.loc_textView).getParent()).performClick();
        assertEquals(ActivityChangeSavingLocation.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
