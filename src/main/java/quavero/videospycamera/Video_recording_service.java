package quavero.videospycamera;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records video in the background. The camera and the settings are taken when the service starts;
 * the recording begins once the floating preview surface exists, and ends when the service is
 * destroyed. The statics let the settings screen reach the running camera and preview.
 */
public class Video_recording_service extends Service implements SurfaceHolder.Callback {
    static boolean recording_service_is_running = false;
    static Camera front_camera;
    static Camera backCamera;
    static WindowManager preview_windowManager;
    static SurfaceView surfaceView;
    static WindowManager.LayoutParams params;

    SharedPreferences sharedPreferences;
    Camera camera;
    int camera_id;
    MediaRecorder mediaRecorder;
    ParcelFileDescriptor parcelFileDescriptor;
    Button stop_button;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a camera is held is ignored, so only one recording runs.
        if (camera != null)
            return START_NOT_STICKY;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Resources resources = getResources();
        // The front camera is used only when it is chosen and the device has one.
        boolean front = sharedPreferences.getString(resources.getString(R.string.which_video_recoding_camera_pref_key), resources.getString(R.string.back_camera_for_pref_save)).equals(resources.getString(R.string.front_camera_for_pref_save));
        camera_id = find_camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (!front || camera_id < 0) {
            front = false;
            camera_id = find_camera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        try {
            camera = Camera.open(camera_id);
        } catch (RuntimeException e) {
            // No camera, or another app holds it.
            fail();
            return START_NOT_STICKY;
        }
        if (front)
            front_camera = camera;
        else
            backCamera = camera;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (sharedPreferences.getBoolean(resources.getString(R.string.night_mode_pref_key), false))
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
            if (!front && sharedPreferences.getBoolean(resources.getString(R.string.back_camera_flash_on_pref_key), false))
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        preview_windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = preview_windowManager.getDefaultDisplay();
        // Without the preview the recorder still needs a surface: a single pixel.
        int w = 1;
        int h = 1;
        if (sharedPreferences.getBoolean(resources.getString(R.string.show_preview_pref_key), false)) {
            // The same fractions of the display as the settings screen uses.
            int divisor = 5;
            String size = sharedPreferences.getString(resources.getString(R.string.preview_size_pref_key), "s");
            if (size.equals("m"))
                divisor = 3;
            else if (size.equals("l"))
                divisor = 2;
            w = display.getWidth() / divisor;
            h = display.getHeight() / divisor;
        }
        params = new WindowManager.LayoutParams(w, h, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        try {
            preview_windowManager.addView(surfaceView, params);
        } catch (RuntimeException e) {
            // The overlay permission is missing.
            preview_windowManager = null;
            fail();
            return START_NOT_STICKY;
        }

        if (sharedPreferences.getBoolean(resources.getString(R.string.show_recording_button_pref_key), true)) {
            // Sizes 0, 1 and 2 (small, medium, large) are 40, 60 and 80 dp.
            int size = (int) ((sharedPreferences.getInt(resources.getString(R.string.FLOATING_BUTTON_SIZE_PREF_KEY), 2) + 2) * 20 * resources.getDisplayMetrics().density);
            WindowManager.LayoutParams button_params = new WindowManager.LayoutParams(size, size, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            button_params.gravity = Gravity.TOP | Gravity.END;
            stop_button = new Button(this);
            stop_button.setText(R.string.stop);
            stop_button.setTextColor(Color.WHITE);
            stop_button.setBackgroundColor(Color.RED);
            stop_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopSelf();
                }
            });
            preview_windowManager.addView(stop_button, button_params);
        }

        if (sharedPreferences.getBoolean(resources.getString(R.string.SHOW_NOTE_BOOLEAN_PREF_KEY), false))
            startForeground(1, ActivityNotificationSettings.getNotificationBuilder(this, sharedPreferences).build());
        return START_NOT_STICKY;
    }

    private int find_camera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing)
                return i;
        }
        return -1;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mediaRecorder != null)
            return;
        try {
            String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
            mediaRecorder = new MediaRecorder();
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(camera_id, CamcorderProfile.QUALITY_HIGH));
            String uriString = sharedPreferences.getString("uri", "-1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !uriString.equals("-1")
                    && sharedPreferences.getBoolean(getResources().getString(R.string.LOLLIPOP_SAVING_LOCATION_CHANGED_BOOLEAN_PREF_KEY), false)) {
                // The folder picked on the saving location screen.
                DocumentFile video = DocumentFile.fromTreeUri(this, Uri.parse(uriString)).createFile("video/mp4", name);
                parcelFileDescriptor = getContentResolver().openFileDescriptor(video.getUri(), "w");
                mediaRecorder.setOutputFile(parcelFileDescriptor.getFileDescriptor());
            } else {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    throw new IOException("no external storage");
                File videos_folderFile = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.new_app_folder));
                videos_folderFile.mkdirs();
                mediaRecorder.setOutputFile(new File(videos_folderFile, name).getPath());
            }
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            fail();
            return;
        }
        recording_service_is_running = true;
        if (sharedPreferences.getBoolean(getResources().getString(R.string.show_text_on_strat_stop_pref_key), true))
            Toast.makeText(this, R.string.recording_started, Toast.LENGTH_LONG).show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    private void fail() {
        Toast.makeText(this, R.string.recording_failed, Toast.LENGTH_LONG).show();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before anything was recorded.
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        front_camera = null;
        backCamera = null;
        if (preview_windowManager != null) {
            preview_windowManager.removeView(surfaceView);
            if (stop_button != null)
                preview_windowManager.removeView(stop_button);
        }
        preview_windowManager = null;
        surfaceView = null;
        params = null;
        stopForeground(true);
        if (recording_service_is_running && sharedPreferences.getBoolean(getResources().getString(R.string.show_text_on_strat_stop_pref_key), true))
            Toast.makeText(this, R.string.recording_stopped, Toast.LENGTH_LONG).show();
        recording_service_is_running = false;
        super.onDestroy();
    }
}
