package quavero.videospycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavingLocationTest {
    /** Browses, and the system's folder picker answers with the given folder (null: backed out). */
    static ActivityChangeSavingLocation pick(File folder) {
        ActivityChangeSavingLocation activity = Robolectric.buildActivity(ActivityChangeSavingLocation.class).setup().get();
        activity.findViewById(R.id.browse_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        if (folder == null)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        else
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(FolderProvider.tree(folder)));
        return activity;
    }

    @Test
    public void writable_folder_is_kept_and_saved() {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "videos");
        folder.mkdirs();
        ActivityChangeSavingLocation activity = pick(folder);
        Uri tree = FolderProvider.tree(folder);
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(tree.toString(), prefs.getString("uri", "-1"));
        assertTrue(prefs.getBoolean(activity.getString(R.string.LOLLIPOP_SAVING_LOCATION_CHANGED_BOOLEAN_PREF_KEY), false));
        assertEquals(activity.getString(R.string.the_new_saving_location_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missing_file_or_read_only_folder_gets_its_error() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        ActivityChangeSavingLocation activity = pick(new File(files, "gone"));
        assertEquals(activity.getString(R.string.directory_is_not_exist), MainActivityTest.message(MainActivityTest.latest_dialog()));

        File file = new File(files, "file.mp4");
        file.createNewFile();
        activity = pick(file);
        assertEquals(activity.getString(R.string.this_not_a_directory), MainActivityTest.message(MainActivityTest.latest_dialog()));

        File read_only = new File(files, "read_only");
        read_only.mkdirs();
        FolderProvider.READ_ONLY.add(read_only.getPath());
        activity = pick(read_only);
        assertEquals(activity.getString(R.string.can_not_writ_to_this_dirctory), MainActivityTest.message(MainActivityTest.latest_dialog()));
        assertFalse(activity.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("uri"));
    }

    @Test
    public void backing_out_gives_a_toast_and_cancel_closes() {
        ActivityChangeSavingLocation activity = pick(null);
        assertEquals(activity.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
