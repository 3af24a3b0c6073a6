package quavero.videospycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingServiceTest {
    SharedPreferences prefs;
    MainActivity activity;
    ServiceController<Video_recording_service> controller;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        add_camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.destroy();
    }

    static void add_camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, 2, 2, 3000000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    /** Taps start, lets the system start the service the activity asked for, and makes its preview surface. */
    Video_recording_service start() {
        activity.findViewById(R.id.start_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(Video_recording_service.class.getName(), intent.getComponent().getClassName());
        if (controller == null)
            controller = Robolectric.buildService(Video_recording_service.class, intent).create();
        controller.startCommand(0, 1);
        if (Video_recording_service.surfaceView != null) {
            SurfaceHolder holder = Video_recording_service.surfaceView.getHolder();
            for (SurfaceHolder.Callback callback : shadowOf(Video_recording_service.surfaceView).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(holder);
        }
        return controller.get();
    }

    File default_folder() {
        return new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.new_app_folder));
    }

    static List<View> overlays(WindowManager windowManager) {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void start_button_records_into_default_folder_with_preview_and_notification() {
        prefs.edit().putBoolean(activity.getString(R.string.show_preview_pref_key), true)
                .putBoolean(activity.getString(R.string.show_recording_button_pref_key), false)
                .putString(activity.getString(R.string.preview_size_pref_key), "m")
                .putBoolean(activity.getString(R.string.SHOW_NOTE_BOOLEAN_PREF_KEY), true).commit();
        Video_recording_service service = start();

        assertTrue(Video_recording_service.recording_service_is_running);
        assertNotNull(Video_recording_service.backCamera);
        assertNull(Video_recording_service.front_camera);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.mediaRecorder).getState());
        File video = new File(shadowOf(service.mediaRecorder).getOutputPath());
        assertEquals(default_folder(), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4") && default_folder().isDirectory());
        int width = Video_recording_service.preview_windowManager.getDefaultDisplay().getWidth();
        assertEquals(width / 3, Video_recording_service.params.width);
        assertEquals(List.of(Video_recording_service.surfaceView), overlays(Video_recording_service.preview_windowManager).subList(1, 2));
        assertEquals(activity.getString(R.string.app_title), shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        assertEquals(activity.getString(R.string.recording_started), ShadowToast.getTextOfLatestToast());

        // A second start gives the toast and opens no second camera.
        Camera camera = Video_recording_service.backCamera;
        start();
        assertEquals(activity.getString(R.string.application_is_already_recording), ShadowToast.getTextOfLatestToast());
        assertSame(camera, Video_recording_service.backCamera);
        assertEquals(video.getPath(), shadowOf(service.mediaRecorder).getOutputPath());
    }

    @Test
    public void stop_button_stops_recorder_camera_overlays_and_notification() {
        prefs.edit().putBoolean(activity.getString(R.string.SHOW_NOTE_BOOLEAN_PREF_KEY), true).commit();
        Video_recording_service service = start();
        MediaRecorder recorder = service.mediaRecorder;
        Camera camera = Video_recording_service.backCamera;
        WindowManager windowManager = Video_recording_service.preview_windowManager;
        assertEquals(List.of(Video_recording_service.surfaceView, service.stop_button), overlays(windowManager).subList(1, 3));

        activity.findViewById(R.id.stop_button).performClick();
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(Video_recording_service.class.getName(), stopped.getComponent().getClassName());
        controller.destroy();
        controller = null;

        assertFalse(Video_recording_service.recording_service_is_running);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(Video_recording_service.backCamera);
        assertNull(Video_recording_service.surfaceView);
        assertNull(Video_recording_service.preview_windowManager);
        assertEquals(1, overlays(windowManager).size());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(activity.getString(R.string.recording_stopped), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.stop_button).performClick();
        assertEquals(activity.getString(R.string.application_is_already_nt_recording), ShadowToast.getTextOfLatestToast());
    }

    Video_recording_service start_service() {
        if (controller != null)
            controller.destroy();
        controller = null;
        shadowOf(activity).clearStartedServices();
        return start();
    }

    String pref(int id) {
        return activity.getString(id);
    }

    @Test
    public void camera_choice_flash_and_night_mode() {
        start_service();
        Camera.Parameters parameters = Video_recording_service.backCamera.getParameters();
        assertNotEquals(Camera.Parameters.SCENE_MODE_NIGHT, parameters.getSceneMode());
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());

        prefs.edit().putString(pref(R.string.which_video_recoding_camera_pref_key), pref(R.string.front_camera_for_pref_save))
                .putBoolean(pref(R.string.back_camera_flash_on_pref_key), true)
                .putBoolean(pref(R.string.night_mode_pref_key), true).commit();
        // Front chosen, but the device has only a back camera.
        start_service();
        assertNull(Video_recording_service.front_camera);
        parameters = Video_recording_service.backCamera.getParameters();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertEquals(Camera.Parameters.SCENE_MODE_NIGHT, parameters.getSceneMode());

        add_camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        start_service();
        assertNull(Video_recording_service.backCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        parameters = Video_recording_service.front_camera.getParameters();
        assertEquals(Camera.Parameters.SCENE_MODE_NIGHT, parameters.getSceneMode());
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
    }

    @Test
    public void preview_and_floating_button_sizes_and_button_stops() {
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        float density = activity.getResources().getDisplayMetrics().density;
        // No preview: a single pixel; the floating button defaults to large.
        Video_recording_service service = start_service();
        assertEquals(1, Video_recording_service.params.width);
        assertEquals((int) (80 * density), service.stop_button.getLayoutParams().width);

        prefs.edit().putBoolean(pref(R.string.show_preview_pref_key), true)
                .putString(pref(R.string.preview_size_pref_key), "l")
                .putInt(pref(R.string.FLOATING_BUTTON_SIZE_PREF_KEY), 0).commit();
        service = start_service();
        assertEquals(width / 2, Video_recording_service.params.width);
        assertEquals((int) (40 * density), service.stop_button.getLayoutParams().width);
        assertEquals(pref(R.string.stop), service.stop_button.getText().toString());

        service.stop_button.performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void picked_folder_takes_the_video() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
        picked.mkdirs();
        prefs.edit().putString("uri", FolderProvider.tree(picked).toString())
                .putBoolean(pref(R.string.LOLLIPOP_SAVING_LOCATION_CHANGED_BOOLEAN_PREF_KEY), true).commit();
        Video_recording_service service = start();
        assertTrue(Video_recording_service.recording_service_is_running);
        assertNotNull(shadowOf(service.mediaRecorder).getOutputFileDescriptor());
        assertNull(shadowOf(service.mediaRecorder).getOutputPath());
        String[] files = picked.list();
        assertEquals(1, files.length);
        assertTrue(files[0].endsWith(".mp4"));
        assertFalse(default_folder().exists());
    }

    @Test
    public void no_notification_and_no_text_when_off() {
        prefs.edit().putBoolean(pref(R.string.show_text_on_strat_stop_pref_key), false).commit();
        Video_recording_service service = start();
        assertTrue(Video_recording_service.recording_service_is_running);
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failure_without_storage_stops_the_service() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Video_recording_service service = start();
        assertFalse(Video_recording_service.recording_service_is_running);
        assertEquals(pref(R.string.recording_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void settings_reach_a_running_recording() {
        prefs.edit().putBoolean(pref(R.string.show_preview_pref_key), true).commit();
        start();
        int width = Video_recording_service.preview_windowManager.getDefaultDisplay().getWidth();
        assertEquals(width / 5, Video_recording_service.params.width);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        settings.findViewById(R.id.checkBox4).performClick();
        assertEquals(Camera.Parameters.SCENE_MODE_NIGHT, Video_recording_service.backCamera.getParameters().getSceneMode());
        settings.findViewById(R.id.checkBox4).performClick();
        assertEquals(Camera.Parameters.SCENE_MODE_AUTO, Video_recording_service.backCamera.getParameters().getSceneMode());

        settings.findViewById(R.id.textView2).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width / 3, Video_recording_service.params.width);
        assertEquals(width / 3, Video_recording_service.surfaceView.getLayoutParams().width);
    }
}
