package quavero.videospycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void type_and_ok(String text) {
        AlertDialog dialog = MainActivityTest.latest_dialog();
        EditText editText = (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        editText.setText(text);
        MainActivityTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    Notification test_notification(ActivityNotificationSettings activity) {
        activity.findViewById(R.id.test_button).performClick();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(2);
    }

    @Test
    public void edits_title_text_icon_and_tap_action_then_tests_the_notification() {
        prefs.edit().putInt(key(R.string.NOTE_ICON_RESOURCE_INT_ID), 3).commit();
        ActivityNotificationSettings activity = Robolectric.buildActivity(ActivityNotificationSettings.class).setup().get();
        ImageView icon = activity.findViewById(R.id.note_icon_img);
        assertEquals(R.drawable.download, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.title_textView).performClick();
        type_and_ok("Sync");
        activity.findViewById(R.id.content_textView).performClick();
        type_and_ok("Running");
        activity.findViewById(R.id.icon_row).performClick();
        assertEquals(ActivitySelectNoteIcon.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Notification notification = test_notification(activity);
        assertEquals("Sync", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Running", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_download, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        activity.findViewById(R.id.on_click_textView).performClick();
        MainActivityTest.latest_dialog().getListView().performItemClick(null, 1, 1);
        assertEquals(1, prefs.getInt(key(R.string.WHEN_NOTE_CLICKED_INT_PREF_KEY), 0));
        assertNull(shadowOf(test_notification(activity).contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void empty_title_or_text_is_refused() {
        ActivityNotificationSettings activity = Robolectric.buildActivity(ActivityNotificationSettings.class).setup().get();
        activity.findViewById(R.id.title_textView).performClick();
        type_and_ok("");
        assertEquals(key(R.string.empty_title_saving_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains(key(R.string.NOTE_TITLE_STRING_PREF_KEY)));
        activity.findViewById(R.id.content_textView).performClick();
        type_and_ok("");
        assertFalse(prefs.contains(key(R.string.NOTE_TEXT_STRING_PREF_KEY)));
        assertEquals(key(R.string.app_title), test_notification(activity).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void icon_grid_tap_stores_position_and_returns() {
        ActivitySelectNoteIcon activity = Robolectric.buildActivity(ActivitySelectNoteIcon.class).setup().get();
        GridView gridView = activity.findViewById(R.id.gridView);
        assertEquals(10, gridView.getAdapter().getCount());
        gridView.performItemClick(null, 2, 2);
        assertEquals(2, prefs.getInt(key(R.string.NOTE_ICON_RESOURCE_INT_ID), -1));
        assertTrue(activity.isFinishing());
    }
}
