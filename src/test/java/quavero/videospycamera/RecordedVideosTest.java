package quavero.videospycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordedVideosTest {
    SharedPreferences prefs;
    File folder;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.new_app_folder));
    }

    static void files(File folder, String... names) throws Exception {
        folder.mkdirs();
        for (String name : names)
            new File(folder, name).createNewFile();
    }

    /** Opens the screen and waits for its listing thread. */
    static ListView open() throws Exception {
        Recorded_videos activity = Robolectric.buildActivity(Recorded_videos.class).setup().get();
        ListView listView = activity.findViewById(R.id.listView1);
        for (int i = 0; i < 200 && listView.getAdapter() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return listView;
    }

    static List<String> names(ListView listView) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            names.add((String) adapter.getItem(i));
        return names;
    }

    static void long_press_and_confirm(ListView listView, int position) {
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, position, position);
        MainActivityTest.click(MainActivityTest.latest_dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void lists_default_folder_opens_and_deletes() throws Exception {
        files(folder, "b.mp4", "A.mp4", "c.mp4");
        ListView listView = open();
        assertEquals(List.of("A.mp4", "b.mp4", "c.mp4"), names(listView));

        shadowOf(listView).performItemClick(1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(folder, "b.mp4")), intent.getData());
        assertEquals("video/*", intent.getType());

        long_press_and_confirm(listView, 0);
        assertFalse(new File(folder, "A.mp4").exists());
        assertEquals(List.of("b.mp4", "c.mp4"), names(listView));
    }

    @Test
    public void picked_folder_lists_only_mp4_and_opens_content_uri() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
        files(picked, "b.mp4", "A.mp4", "notes.txt");
        prefs.edit().putString("uri", FolderProvider.tree(picked).toString())
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.LOLLIPOP_SAVING_LOCATION_CHANGED_BOOLEAN_PREF_KEY), true).commit();
        ListView listView = open();
        assertEquals(List.of("A.mp4", "b.mp4"), names(listView));

        shadowOf(listView).performItemClick(0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", intent.getData().getScheme());
        assertTrue(intent.getData().toString().endsWith("A.mp4"));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        long_press_and_confirm(listView, 1);
        assertFalse(new File(picked, "b.mp4").exists());
        assertEquals(List.of("A.mp4"), names(listView));

        // a file removed outside the app: a tap or a delete no longer crashes
        new File(picked, "A.mp4").delete();
        shadowOf(listView).performItemClick(0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        long_press_and_confirm(listView, 0);
        assertEquals(List.of("A.mp4"), names(listView));

        // an empty picked folder gives the message too
        new File(picked, "notes.txt").delete();
        ShadowToast.reset();
        open();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_saved_videos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void empty_missing_folder_and_no_storage_give_messages() throws Exception {
        String no_videos = RuntimeEnvironment.getApplication().getString(R.string.no_saved_videos);
        open();
        assertEquals(no_videos, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        folder.mkdirs();
        open();
        assertEquals(no_videos, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.thre_is_no_sdcard_please_insert_your_sdcard), ShadowToast.getTextOfLatestToast());
    }
}
