package quavero.videospycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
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
}
