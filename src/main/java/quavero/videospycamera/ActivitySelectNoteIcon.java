package quavero.videospycamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid of notification icons. Tapping one stores its position as the icon index and closes the
 * screen.
 */
public class ActivitySelectNoteIcon extends AppCompatActivity {
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_note_icon);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        GridView gridView = findViewById(R.id.gridView);
        // the position in this list is the icon index stored in the preferences
        Integer[] items = new Integer[]{
                R.drawable.cam,
                R.drawable.note,
                R.drawable.ic_alarm,
                R.drawable.download,
                R.drawable.upload,
                R.drawable.navigation,
                R.drawable.alert,
                R.drawable.wifi,
                R.drawable.hotspot,
                R.drawable.sdcard
        };

        final ArrayAdapter<Integer> adapter = new adapter(this, R.layout.custum_not_icons_list_item, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The position, not the drawable id, is stored. For example, tapping the third
                // cell saves 2, which the settings screen maps to its alarm icons.
                editor.putInt(getResources().getString(R.string.NOTE_ICON_RESOURCE_INT_ID), i);
                editor.apply();
                // Closing returns to the settings screen, whose onResume reloads the preview.
                finish();
            }
        });
    }

    public void on_cancel(View view) {
        finish();
    }

    /**
     * Draws each grid cell as a single image from the given drawable ids.
     */
    class adapter extends ArrayAdapter<Integer> {
        int resource;
        Integer[] integers;

        adapter(Context context, int resource, Integer[] objects) {
            super(context, resource, objects);
            this.resource = resource;
            this.integers = objects;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Recycled cells are reused and only the image is replaced, so the item layout is
            // inflated once per visible cell.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resource, parent, false);
            }

            // The item layout's root view must itself be an ImageView, or this cast fails.
            ImageView imageView = (ImageView) convertView;

            imageView.setImageDrawable(getResources().getDrawable(integers[position]));
            return convertView;
        }
    }
}
