/*
 * Lists recorded videos and lets the user play one in an external viewer or delete it after
 * confirming. The source depends on the shared saving-location flag. On Android 5.0 and later,
 * with a user-picked tree, names are read synchronously through DocumentFile and filtered to .mp4.
 * Otherwise a folder on external storage is listed on a background thread, and the result is
 * handed to the main thread through handler. In both paths names are sorted case-insensitively,
 * the adapter field backs the list, and a row is removed only after its file is deleted.
 */
package quavero.videospycamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// ****************************************************
// this activity to show the recorded videos
public class Recorded_videos extends AppCompatActivity {
    ListView listView;
    /**
     * Folder under the external storage root, named by a string resource; set in onCreate and read
     * by the listeners and the listing thread.
     */
    File videos_folderFile;
    /**
     * Assigned on the main thread in the tree path, or on the listing thread before its post in
     * the storage path; the delete handlers read it when the user confirms.
     */
    ArrayAdapter<String> adapter;
    ProgressBar progressBar;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run there and may touch
     * views.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_recorded_videos);
        // ****************************************************************
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // *****************************
        listView = findViewById(R.id.listView1);
        handler = new Handler();
        progressBar = findViewById(R.id.progressBar1);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (is_saving_location_changed(sharedPreferences)) {
            // The tree path lists synchronously, so the spinner is hidden before any work starts.
            progressBar.setVisibility(View.INVISIBLE);
            // "-1" means no tree was saved; the list then stays empty and no message is shown.
            String uriString = sharedPreferences.getString("uri", "-1");
            if (!uriString.equals("-1")) {
                Uri uri = Uri.parse(uriString);
                final DocumentFile documentFile = DocumentFile.fromTreeUri(this, uri);
                // Only direct children of the tree are listed; subfolders are not searched.
                DocumentFile[] recorded_videos_documentFiles = documentFile.listFiles();

                // A null or empty listing returns early with the message. There is no adapter and
                // no click handlers, and the progress bar is already hidden.
                if (recorded_videos_documentFiles == null || recorded_videos_documentFiles.length <= 0) {
                    Toast.makeText(Recorded_videos.this, R.string.no_saved_videos, Toast.LENGTH_LONG).show();
                    return;
                }

                ArrayList<String> recorded_files_namesArrayList = new ArrayList<>();
                for (int i = 0; i < recorded_videos_documentFiles.length; i++) {
                    String nameString = recorded_videos_documentFiles[i].getName();
                    // Keeps only names ending in lowercase .mp4; entries without a name are
                    // skipped.
                    if (nameString != null && nameString.endsWith(".mp4"))
                        recorded_files_namesArrayList.add(nameString);
                }
                // Case-insensitive order turns b.mp4, A.mp4, c.mp4 into A.mp4, b.mp4, c.mp4.
                Collections.sort(recorded_files_namesArrayList, String.CASE_INSENSITIVE_ORDER);

                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, recorded_files_namesArrayList);
                listView.setAdapter(adapter);
                // A folder that holds files but no .mp4 names still gets an empty adapter and the
                // listeners, plus the same message.
                if (adapter.isEmpty())
                    Toast.makeText(Recorded_videos.this, R.string.no_saved_videos, Toast.LENGTH_LONG).show();
                // *****************************************************************************
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String selected_file_nameString = (String) adapterView.getItemAtPosition(position);
                        // Rows hold only names, so the file is looked up again by name in the tree
                        // at click time.
                        DocumentFile selected_documentFile = documentFile.findFile(selected_file_nameString);
                        // A file removed outside the app is no longer found.
                        if (selected_documentFile == null)
                            return;
                        intent.setDataAndType(selected_documentFile.getUri(), "video/*");
                        // The viewer receives a content address, so read access has to be granted
                        // through the intent.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }
                });
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                        // The name is captured now because the dialog's button runs later.
                        final String file_name_String = (String) adapterView.getItemAtPosition(position);

                        AlertDialog.Builder builder = new AlertDialog.Builder(Recorded_videos.this);
                        builder.setTitle(R.string.delete);
                        builder.setMessage(R.string.do_you_want_to_delete);
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DocumentFile selected_documentFile = documentFile.findFile(file_name_String);
                                // The row is removed only when the delete succeeds. On failure, or
                                // when the file is no longer found, the list is unchanged.
                                if (selected_documentFile != null && selected_documentFile.delete())
                                    adapter.remove(file_name_String);
                            }
                        });
                        builder.show();

                        // Returning true consumes the long press, so the normal click does not
                        // also fire.
                        return true;
                    }
                });
            }


        }
        // **********************************************************************
        // this block for the default saving location on the external storage
        else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // ******************************************************************************
            File sd_cardFile = Environment.getExternalStorageDirectory();
            // If no storage directory is returned, only the spinner is hidden and the list stays
            // empty.
            if (sd_cardFile == null)
                progressBar.setVisibility(View.INVISIBLE);
            else {
                videos_folderFile = new File(sd_cardFile, getResources().getString(R.string.new_app_folder));

                if (videos_folderFile.exists()) {
                    // Listeners are attached before the listing thread has filled the list; they
                    // act only on rows that exist.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String selected_file_nameString = (String) adapterView.getItemAtPosition(position);
                            // Resolves the name against the folder; this path passes a file
                            // address and adds no permission flag.
                            File selected_File = new File(videos_folderFile, selected_file_nameString);
                            intent.setDataAndType(Uri.fromFile(selected_File), "video/*");
                            startActivity(intent);
                        }
                    });
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                            final String file_name_String = (String) adapterView.getItemAtPosition(position);

                            AlertDialog.Builder builder = new AlertDialog.Builder(Recorded_videos.this);
                            builder.setTitle(R.string.delete);
                            builder.setMessage(R.string.do_you_want_to_delete);
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    File selected_File = new File(videos_folderFile, file_name_String);
                                    // The row is removed only when the delete succeeds; a failed
                                    // delete leaves the list unchanged.
                                    if (selected_File.delete())
                                        adapter.remove(file_name_String);

                                }
                            });
                            builder.show();

                            return true;
                        }
                    });

                    // Listing runs off the main thread; views are touched only inside runnables
                    // posted to handler.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> recorded_files_namesArrayList = new ArrayList<>();
                            // Unlike the tree path, every entry is kept, including subfolders and
                            // files that are not videos.
                            String[] recorded_videsStrings = videos_folderFile.list();
                            // A null result, returned when the path cannot be listed, and an empty
                            // folder both lead to the no-videos message.
                            if (recorded_videsStrings != null && recorded_videsStrings.length > 0) {
                                for (int i = 0; i < recorded_videsStrings.length; i++) {
                                    recorded_files_namesArrayList.add(recorded_videsStrings[i]);
                                }
                                Collections.sort(recorded_files_namesArrayList, String.CASE_INSENSITIVE_ORDER);
                                // Built on the worker thread, but attached to the list only inside
                                // the posted runnable.
                                adapter  = new ArrayAdapter<>(Recorded_videos.this, android.R.layout.simple_list_item_1, recorded_files_namesArrayList );
                                // here we interacting with the main thread
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setAdapter(adapter);
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                                else{
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Recorded_videos.this, R.string.no_saved_videos, Toast.LENGTH_LONG).show();
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    });
                            }
                        }
                    });
                    // ***********************************************************
                    thread.start();

                } else {
                    // A missing folder is treated the same as having no videos.
                    Toast.makeText(this, R.string.no_saved_videos, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            // Reached whenever external storage is not in the mounted state, including when it is
            // mounted read-only.
            Toast.makeText(this, R.string.thre_is_no_sdcard_please_insert_your_sdcard, Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Below Android 5.0 the flag is ignored and false is returned, so DocumentFile tree access is
     * used only where the platform provides it.
     */
    private boolean is_saving_location_changed(SharedPreferences sharedPreferences){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        else
            return sharedPreferences.getBoolean(getResources().getString(R.string.LOLLIPOP_SAVING_LOCATION_CHANGED_BOOLEAN_PREF_KEY), false);

    }

}
