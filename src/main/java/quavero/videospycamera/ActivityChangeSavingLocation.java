package quavero.videospycamera;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Lets the user pick a folder through the system document-tree picker and stores it as the saving
 * location.
 */
public class ActivityChangeSavingLocation extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_saving_location);
    }

    public void on_cancel(View view) {
        finish();
    }

    public void on_browse(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Request code 7 must match the check in onActivityResult, or the picked folder is
        // ignored.
        startActivityForResult(intent, 7);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 7) {
            if (resultCode == RESULT_OK && data.getData() != null) {
                Uri uri = data.getData();
                DocumentFile documentFile = DocumentFile.fromTreeUri(this, uri);

                if (documentFile.isDirectory() && documentFile.canWrite() && documentFile.exists()) {
                    // Keeps read and write access to the tree after the app restarts. Without it,
                    // the stored uri stops working once the grant from this result ends.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("uri", uri.toString());
                    editor.putBoolean(getResources().getString(R.string.LOLLIPOP_SAVING_LOCATION_CHANGED_BOOLEAN_PREF_KEY), true);

                    // commit() writes synchronously and reports success, so the screen closes only
                    // once the uri and flag are stored. On failure it stays open so the user can
                    // browse again.
                    if (editor.commit()) {
                        Toast.makeText(this, R.string.the_new_saving_location_saved, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(this, R.string.saving_failed_try_again, Toast.LENGTH_LONG).show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setNeutralButton(R.string.ok, null);
                    builder.setTitle(R.string.saving_failed);

                    // Existence is checked first, because a missing document would also fail the
                    // directory and write checks.
                    if (!documentFile.exists()) {
                        builder.setMessage(R.string.directory_is_not_exist);
                    } else if (!documentFile.isDirectory()) {
                        builder.setMessage(R.string.this_not_a_directory);
                    } else {
                        builder.setMessage(R.string.can_not_writ_to_this_dirctory);
                    }

                    builder.show();
                }
            } else {
                // Also reached when the user backs out of the picker.
                Toast.makeText(this, R.string.saving_failed, Toast.LENGTH_LONG).show();
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }


}
