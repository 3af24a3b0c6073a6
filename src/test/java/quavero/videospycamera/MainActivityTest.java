package quavero.videospycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launch_shows_buttons_and_menu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.adView));
        Button start = activity.findViewById(R.id.start_button);
        assertEquals(activity.getString(R.string.start_recording), start.getText().toString());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.action_share));
        assertNull(menu.findItem(R.id.action_rate));
    }
}
