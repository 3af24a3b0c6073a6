package quavero.videospycamera;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Edits the title, text, small icon and tap action of the recording notification. Values are
 * stored in default shared preferences.
 */
public class ActivityNotificationSettings extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    ImageView note_icon_image_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        note_icon_image_view = findViewById(R.id.note_icon_img);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * Runs again when returning from ActivitySelectNoteIcon, so the preview shows the icon just
     * chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int resource_id;
        // The stored value is a list position from ActivitySelectNoteIcon. Cases 1 to 9 must
        // follow that list's order. Index 0, and the fallback R.drawable.cam (a resource id, not
        // an index), both land on the default camera icon.
        int i = sharedPreferences.getInt(getResources().getString(R.string.NOTE_ICON_RESOURCE_INT_ID), R.drawable.cam);
        switch (i) {
            case 1:
                resource_id = R.drawable.note;
                break;
            case 2:
                resource_id = R.drawable.alarm;
                break;
            case 3:
                resource_id = R.drawable.download;
                break;
            case 4:
                resource_id = R.drawable.upload;
                break;
            case 5:
                resource_id = R.drawable.navigation;
                break;
            case 6:
                resource_id = R.drawable.alert;
                break;
            case 7:
                resource_id = R.drawable.wifi;
                break;
            case 8:
                resource_id = R.drawable.hotspot;
                break;
            case 9:
                resource_id = R.drawable.sdcard;
                break;
            default:
                resource_id = R.drawable.cam;
        }

        note_icon_image_view.setImageDrawable(getResources().getDrawable(resource_id));
    }

    public void on_chang_recording_title(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.recording_not_title);
        final AppCompatEditText appCompatEditText = new AppCompatEditText(this);
        appCompatEditText.setText(sharedPreferences.getString(getResources().getString(R.string.NOTE_TITLE_STRING_PREF_KEY), getResources().getString(R.string.app_title)));
        builder.setView(appCompatEditText);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty title is rejected and the previous value is kept. apply() saves in the
                // background.
                if (appCompatEditText.getText().toString().length() > 0) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(getResources().getString(R.string.NOTE_TITLE_STRING_PREF_KEY), appCompatEditText.getText().toString());
                    editor.apply();
                } else {
                    Toast.makeText(ActivityNotificationSettings.this, R.string.empty_title_saving_failed, Toast.LENGTH_LONG).show();
                }

            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    public void on_chang_recording_content(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.recording_not_content);
        final AppCompatEditText appCompatEditText = new AppCompatEditText(this);
        appCompatEditText.setText(sharedPreferences.getString(getResources().getString(R.string.NOTE_TEXT_STRING_PREF_KEY), getResources().getString(R.string.active)));
        builder.setView(appCompatEditText);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same empty-text rule applies to the content text. It also reuses the
                // empty-title toast message.
                if (appCompatEditText.getText().toString().length() > 0) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(getResources().getString(R.string.NOTE_TEXT_STRING_PREF_KEY), appCompatEditText.getText().toString());
                    editor.apply();
                } else {
                    Toast.makeText(ActivityNotificationSettings.this, R.string.empty_title_saving_failed, Toast.LENGTH_LONG).show();
                }

            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    public void on_chang_recording_icon(View view) {

        startActivity(new Intent(this, ActivitySelectNoteIcon.class));
    }

    public void on_what_on_note_clicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.do_on_note_clicked);
        builder.setPositiveButton(R.string.ok, null);

        Resources resources = getResources();

        // List order is the stored value: 0 launches the app, 1 does nothing.
        // getNotificationBuilder tests for 1, so reordering these items would swap the behaviours.
        String[] items = {resources.getString(R.string.lauch_app), resources.getString(R.string.no_thing)};
        int what_do_on_not_clicked = sharedPreferences.getInt(getResources().getString(R.string.WHEN_NOTE_CLICKED_INT_PREF_KEY), 0);
        // The choice is saved as soon as an item is tapped. OK only closes the dialog.
        builder.setSingleChoiceItems(items, what_do_on_not_clicked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(getResources().getString(R.string.WHEN_NOTE_CLICKED_INT_PREF_KEY), which);
                editor.apply();
            }
        });

        builder.show();
    }

    /**
     * Shows a preview built from the current settings. Id 2 is fixed, so repeated tests replace
     * the same notification instead of stacking.
     */
    public void on_test(View view) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(2, getNotificationBuilder(this, sharedPreferences).build());
    }

    /**
     * Builds the notification from the stored settings. Missing keys fall back to the camera icon,
     * the app title and the "active" text. The recording service shows the same notification.
     */
    static NotificationCompat.Builder getNotificationBuilder(Context context, SharedPreferences sharedPreferences) {
        Resources resources = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        int resource_id;
        // Same index mapping as onResume, but with the small ic_ variants used for the status bar.
        switch (sharedPreferences.getInt(resources.getString(R.string.NOTE_ICON_RESOURCE_INT_ID), R.drawable.cam)) {
            case 1:
                resource_id = R.drawable.ic_note;
                break;
            case 2:
                resource_id = R.drawable.ic_alarm;
                break;
            case 3:
                resource_id = R.drawable.ic_download;
                break;
            case 4:
                resource_id = R.drawable.ic_upload;
                break;
            case 5:
                resource_id = R.drawable.ic_nav;
                break;
            case 6:
                resource_id = R.drawable.ic_alert;
                break;
            case 7:
                resource_id = R.drawable.ic_wifi;
                break;
            case 8:
                resource_id = R.drawable.ic_hotspot;
                break;
            case 9:
                resource_id = R.drawable.ic_sd;
                break;
            default:
                resource_id = R.drawable.ic_cam;
        }

        builder.setSmallIcon(resource_id);
        builder.setContentTitle(sharedPreferences.getString(resources.getString(R.string.NOTE_TITLE_STRING_PREF_KEY), resources.getString(R.string.app_title)));
        builder.setContentText(sharedPreferences.getString(resources.getString(R.string.NOTE_TEXT_STRING_PREF_KEY), resources.getString(R.string.active)));
        builder.setWhen(System.currentTimeMillis());
        // Tapping the notification also removes it.
        builder.setAutoCancel(true);
        int what_do_on_not_clicked = sharedPreferences.getInt(resources.getString(R.string.WHEN_NOTE_CLICKED_INT_PREF_KEY), 0);

        Intent intent;
        // Value 1 ("nothing") gets an intent with no target, so the tap opens no screen of this
        // app.
        if (what_do_on_not_clicked == 1) {
            intent = new Intent();
        } else {
            intent = new Intent(context, MainActivity.class);
        }

        // Request code 1 is reused on every build. FLAG_UPDATE_CURRENT keeps a matching pending
        // intent and replaces its extras rather than creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        return builder;
    }
}
