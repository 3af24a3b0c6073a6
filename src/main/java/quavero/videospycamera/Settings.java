/*
 * Settings screen that shows the app's default SharedPreferences as checkboxes, a switch and text
 * labels, and writes each change back as soon as the user makes it. onCreate loads every stored
 * value into its widget before attaching listeners, so loading does not trigger a save. Most
 * listeners only store a value. Night mode and preview size also change the live recording through
 * static fields of Video_recording_service: the open camera's scene mode, or the floating preview
 * window's layout. The dialog handlers keep the tapped radio row in instance fields
 * (size_selected, selected_camera_index) until OK is pressed, and only then persist it.
 */
package quavero.videospycamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Every handler below reads and writes appPreferences, so each one depends on onCreate having
 * already assigned it.
 */
public class Settings extends AppCompatActivity {

    TextView preview_sizeTextView;
    CheckBox show_previewCheckBox;
    CheckBox show_text_on_start_stopCheckBox;
    CheckBox night_modeCheckBox;
    CheckBox show_recording_buttonCheckBox;
    CheckBox flash_CheckBox;

    /**
     * Set once in onCreate to the application's default preferences. All keys come from string
     * resources, so a renamed resource changes which stored value is read.
     */
    SharedPreferences appPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // A new ad request is built and loaded each time the activity is created, including after
        // a recreation such as a rotation.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        preview_sizeTextView = findViewById(R.id.textView2);
        //dafult preference
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //set the preview size test
        String preview_size_String = appPreferences.getString(getResources().getString(R.string.preview_size_pref_key), "s");
        // Turns the stored one-letter code into a label; the key defaults to "s" (small) when
        // nothing is saved. An unknown code leaves the layout's own text. on_preview_size later
        // preselects its dialog row by matching this label's text, so the label doubles as the
        // current selection.
        switch (preview_size_String) {
            case "s":
                preview_sizeTextView.setText(R.string.small);
                break;
            case "m":
                preview_sizeTextView.setText(R.string.medium);
                break;
            case "l":
                preview_sizeTextView.setText(R.string.large);
                break;
        }

        //initialize the show preview check box.
        show_previewCheckBox= findViewById(R.id.checkBox1);
        //initialize the show recording buttoon check box.
        show_recording_buttonCheckBox = findViewById(R.id.checkBox3);

        //set the saved check states
        boolean show_preview=appPreferences.getBoolean(getResources().getString(R.string.show_preview_pref_key),false);
        // Defaults are preview off and recording button on. The two listeners below keep these
        // options from both being on.
        show_previewCheckBox.setChecked(show_preview);
        boolean show_recording_button=appPreferences.getBoolean(getResources().getString(R.string.show_recording_button_pref_key),true);
        show_recording_buttonCheckBox.setChecked(show_recording_button);

        // Listener for show preview check box.
        show_previewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                //save the state, show or not show preview
                SharedPreferences.Editor editor =appPreferences.edit();
                // Checking "show preview" unchecks the recording-button box. That setChecked call
                // fires the other listener, which saves false under its own key in a separate
                // edit. This edit also writes false, so both writes agree. Example: preview on,
                // button on, tap preview on → preview true, button false. Unchecking never
                // re-enables the other option, so both can end up off.
                editor.putBoolean(getResources().getString(R.string.show_preview_pref_key),checked);
                if(checked){
                    show_recording_buttonCheckBox.setChecked(false);
                    editor.putBoolean(getResources().getString(R.string.show_recording_button_pref_key),false);
                }
                // apply() stores the value in memory at once and writes it to disk in the
                // background.
                editor.apply();
            }
        });

        //Listener for show recording button check box.
        show_recording_buttonCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                //save the state, show or not show recording button
                SharedPreferences.Editor editor =appPreferences.edit();
                // Mirror of the preview listener. Checking the recording button clears "show
                // preview" both in the UI and in preferences.
                editor.putBoolean(getResources().getString(R.string.show_recording_button_pref_key),checked);
                if(checked){
                    show_previewCheckBox.setChecked(false);
                    editor.putBoolean(getResources().getString(R.string.show_preview_pref_key),false);
                }
                editor.apply();
            }
        });


        //initialize the flash check box.
        flash_CheckBox= findViewById(R.id.flash_checkBox5);
        //set check state
        flash_CheckBox.setChecked(appPreferences.getBoolean(getResources().getString(R.string.back_camera_flash_on_pref_key),false));
        // Only stores the back-camera flash flag. Unlike night mode, nothing here changes a camera
        // that is already open.
        flash_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                //save the state, flash on or off
                SharedPreferences.Editor editor =appPreferences.edit();
                editor.putBoolean(getResources().getString(R.string.back_camera_flash_on_pref_key),checked);
                editor.apply();
            }
        });


        //initialize the show text on start and stop check box.
        show_text_on_start_stopCheckBox= findViewById(R.id.checkBox2);
        // Defaults to true, so start/stop text is shown until the user turns it off. The key
        // resource name is used as it stands.
        boolean show_text=appPreferences.getBoolean(getResources().getString(R.string.show_text_on_strat_stop_pref_key),true);
        show_text_on_start_stopCheckBox.setChecked(show_text);
        show_text_on_start_stopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor =appPreferences.edit();
                editor.putBoolean(getResources().getString(R.string.show_text_on_strat_stop_pref_key),b);
                editor.apply();
            }
        });


        //initialize the night mode  check box.
        night_modeCheckBox= findViewById(R.id.checkBox4);
        boolean night_mode=appPreferences.getBoolean(getResources().getString(R.string.night_mode_pref_key),false);
        night_modeCheckBox.setChecked(night_mode);
        night_modeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor =appPreferences.edit();
                editor.putBoolean(getResources().getString(R.string.night_mode_pref_key),isChecked);
                //if the value is save succesfully in preferences
                if(editor.commit() && isChecked){
                    // The front camera is checked first. The back camera is changed only when
                    // front_camera is null, so if both are set, only the front one gets night
                    // mode.
                    if(Video_recording_service.front_camera!=null){
                        //if  are camera is on set is to night mode
                        try {
                            // getParameters and setParameters can throw at runtime, for example on
                            // a released camera. The catch prints the error, and the saved
                            // preference is kept either way.
                            Camera.Parameters parameters=Video_recording_service.front_camera.getParameters();
                            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
                            Video_recording_service.front_camera.setParameters(parameters);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(Video_recording_service.backCamera!=null){
                        //if  are camera is on set is to night mode
                        try {
                            Camera.Parameters parameters=Video_recording_service.backCamera.getParameters();
                            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
                            Video_recording_service.backCamera.setParameters(parameters);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    //if user not checked the night mode
                }else if(editor.commit() && !isChecked){
                    // Turning night mode off sets SCENE_MODE_AUTO, not whatever scene mode the
                    // camera had before. The front-then-back order is the same as above.
                    if(Video_recording_service.front_camera!=null){
                        //if  are camera is on set is to auto mode
                        try {
                            Camera.Parameters parameters=Video_recording_service.front_camera.getParameters();
                            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                            Video_recording_service.front_camera.setParameters(parameters);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(Video_recording_service.backCamera!=null){
                        //if  are camera is on set is to auto mode
                        try {
                            Camera.Parameters parameters=Video_recording_service.backCamera.getParameters();
                            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                            Video_recording_service.backCamera.setParameters(parameters);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        //Listener for show note
        SwitchCompat note_switchCompat = findViewById(R.id.display_note_switch);
        // The note switch is off unless it was saved as on. Its listener only stores the flag.
        boolean display_note=appPreferences.getBoolean(getResources().getString(R.string.SHOW_NOTE_BOOLEAN_PREF_KEY),false);
        note_switchCompat.setChecked(display_note);
        note_switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                //set weather to show not according to user selection
                SharedPreferences.Editor editor =appPreferences.edit();
                editor.putBoolean(getResources().getString(R.string.SHOW_NOTE_BOOLEAN_PREF_KEY),isChecked);
                editor.apply();
            }
        });

        //explain the note according to the API level
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            ((TextView)findViewById(R.id.why_note_text_view)).setText(R.string.why_note_oreo);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ((TextView)findViewById(R.id.why_note_text_view)).setText(R.string.why_note_m);
        }

        //hide the saving location option below API level 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 both location views are hidden. on_change_saving_location also does
            // nothing below 21, so that option can't be reached on older versions.
            findViewById(R.id.loc_imageView).setVisibility(View.GONE);
            findViewById(R.id.loc_textView).setVisibility(View.GONE);
        }

    }

    //index use in preview size dialog box
    int size_selected=0;
    //user select a dialog box to change the preview size
    public void on_preview_size(View view) {
        // The clicked view must be the TextView that shows the current size, because its text
        // picks the preselected row. Any other view type would fail this cast.
        final TextView textView=(TextView)view;
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        final String[] items={getResources().getString(R.string.small),getResources().getString(R.string.medium),getResources().getString(R.string.large)};
        // Defaults to row 0 (small) when the label matches none of the three localized names.
        int selected_item=0;
        //set the selected item saved inpreferance file.
        for(int i=0;i<items.length;i++){
            // Compares against the same localized strings onCreate put in the label, so the row
            // matches the stored code.
            if(textView.getText().toString().equals(items[i])){
                selected_item=i;
            }
        }
        // Resets the shared index to the preselected row. Pressing OK without tapping a row then
        // saves the current size, not a value left over from an earlier dialog.
        size_selected=selected_item;
        //set single choice
        builder.setSingleChoiceItems(items, selected_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //if user tap any radio button
                size_selected=i;
            }
        });

        // Cancel saves nothing. A tapped-but-cancelled index is overwritten the next time the
        // dialog opens.
        builder.setNegativeButton(R.string.cancel,null);
        //save the preview size to preference
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor editor = appPreferences.edit();
                //data to save
                switch (size_selected){
                    // Index-to-code mapping is the reverse of onCreate's switch: 0→"s", 1→"m",
                    // 2→"l".
                    case 0:editor.putString(getResources().getString(R.string.preview_size_pref_key),"s");break;
                    case 1:editor.putString(getResources().getString(R.string.preview_size_pref_key),"m");break;
                    case 2:editor.putString(getResources().getString(R.string.preview_size_pref_key),"l");break;
                }
                //if succesfully save the data resize the camera preview to shaw changes
                if(editor.commit()){
                    //show on settings activity
                    preview_sizeTextView.setText(items[size_selected]);

                    //if preview windows manager is open
                    if(Video_recording_service.preview_windowManager!=null&& Video_recording_service.surfaceView!=null){
                        //get display
                        Display display=Video_recording_service.preview_windowManager.getDefaultDisplay();
                        // Starts at one fifth of the display and is then replaced by the chosen
                        // fraction, using integer division. Example on a 1080×1920 display: small
                        // 216×384, medium 360×640, large 540×960.
                        int w=display.getWidth()/5;
                        int h=display.getHeight()/5;
                        // The choice is found by comparing the label string rather than the index,
                        // so it depends on the three size strings being different.
                        if(items[size_selected].equals(getResources().getString(R.string.small))){
                            w=display.getWidth()/5;
                            h=display.getHeight()/5;
                        }else if(items[size_selected].equals(getResources().getString(R.string.medium))){
                            w=display.getWidth()/3;
                            h=display.getHeight()/3;
                        }else if(items[size_selected].equals(getResources().getString(R.string.large))){
                            w=display.getWidth()/2;
                            h=display.getHeight()/2;
                        }
                        // Width and height are written into the service's shared params object.
                        // That same object is then passed to updateViewLayout.
                        if(Video_recording_service.params!=null){
                            Video_recording_service.params.width=w;
                            Video_recording_service.params.height=h;
                        }
                        // Resizes the floating preview right away. Without this, the new size
                        // would only show once the service rebuilt its window.
                        Video_recording_service.preview_windowManager.updateViewLayout(Video_recording_service.surfaceView,Video_recording_service.params);
                    }
                }

            }
        });
        builder.setTitle(getResources().getString(R.string.select_preview_size));
        builder.show();

    }

    /**
     * Carries the tapped camera row from the radio listener to the OK listener. It is reset every
     * time the dialog opens.
     */
    int selected_camera_index=0;
    /**
     *  user select the check box to choose camera
     * @param view checkBox for selecting the camera
     */
    public void on_select_camera(View view) {

        //if the phone has more then one camera
        final String[] items;
        // With more than one camera the list is back then front, so row 0 means back and row 1
        // means front. With a single camera only back is offered.
        if(Camera.getNumberOfCameras()>1){
            items= new String[]{getResources().getString(R.string.back_camera), getResources().getString(R.string.front_camera)};
        }else{
            items= new String[]{getResources().getString(R.string.back_camera)};
        }

        //get the saved preference
        String which_cameraString=appPreferences.getString(getResources().getString(R.string.which_video_recoding_camera_pref_key),getResources().getString(R.string.back_camera_for_pref_save));
        int saved_selected_camera=0;
        selected_camera_index=0;
        // Only the front-camera code preselects row 1. Any other stored value, including the
        // back-camera default, preselects row 0.
        if(which_cameraString.equals(getResources().getString(R.string.front_camera_for_pref_save))){
            saved_selected_camera=1;
            selected_camera_index=1;
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        //set single choice
        builder.setSingleChoiceItems(items, saved_selected_camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //if user tap any radio button
                selected_camera_index=i;
            }
        });

        builder.setNegativeButton(R.string.cancel,null);
        //save the selected camera to preference
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                SharedPreferences.Editor editor = appPreferences.edit();
                //data to save
                if(selected_camera_index==0){
                    editor.putString(getResources().getString(R.string.which_video_recoding_camera_pref_key),getResources().getString(R.string.back_camera_for_pref_save));
                }else if(selected_camera_index==1){
                    editor.putString(getResources().getString(R.string.which_video_recoding_camera_pref_key),getResources().getString(R.string.front_camera_for_pref_save));
                }
                //save preferance
                editor.apply();

            }
        });
        builder.setTitle(R.string.select_camera);
        builder.show();

    }


    /**
     * Opens the notification settings screen; nothing is read back from it here.
     */
    public void on_notification_settings(View view) {
        Intent intent=new Intent(this,ActivityNotificationSettings.class);
        startActivity(intent);
    }

    /**
     * Select the size of the floating icon.
     * @param view
     */
    public void on_select_floating_button_size(View view) {
        // OK only closes this dialog. Each row tap is saved immediately, so a choice is kept even
        // if the dialog is dismissed another way.
        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.select_size);
        builder.setPositiveButton(R.string.ok, null);
        Resources resources=getResources();
        String[] items=new String[]{resources.getString(R.string.small),resources.getString(R.string.medium),resources.getString(R.string.large)};
        //Default selected or highlibted row is large
        int saved_index=appPreferences.getInt(resources.getString(R.string.FLOATING_BUTTON_SIZE_PREF_KEY),2);
        builder.setSingleChoiceItems(items, saved_index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor editor=appPreferences.edit();
                editor.putInt(getResources().getString(R.string.FLOATING_BUTTON_SIZE_PREF_KEY),i);
                editor.apply();
            }
        });
        builder.show();
    }

    /**
     * Click on this button
     * it will open a new window to set or change
     * the location to save videos
     * This functonlity is only for API level 21+
     * @param view
     */
    public void on_change_saving_location(View view) {

        // On API levels below 21 a tap does nothing, matching the views hidden in onCreate.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Intent intent=new Intent(this,ActivityChangeSavingLocation.class);
            startActivity(intent);
        }
    }


}
