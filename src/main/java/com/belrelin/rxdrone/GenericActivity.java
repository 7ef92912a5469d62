/*
 * Reads the path list and start index from key_data, clamps the index, and shows each photo
 * full-screen on black, stepping forward on each tap and wrapping at the end. The page tag is only
 * logged; the viewer is shown whatever its value.
 */
package com.belrelin.rxdrone;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fh.util.Dbug;

import java.util.ArrayList;

/**
 * Shows the page its "key_fragment_tag" names with the "key_data" bundle; tag 7 is the photo
 * viewer: the photos of "path_list" from "position" on, a tap shows the next one.
 */
public class GenericActivity extends AppCompatActivity {

    private ArrayList<String> paths;
    private int position;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getBundleExtra("key_data");
        Dbug.i("GenericActivity", "page " + getIntent().getIntExtra("key_fragment_tag", -1));
        paths = data != null ? data.getStringArrayList("path_list") : null;
        // A missing bundle, a missing list or an empty list ends the activity at once.
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        // The index is clamped into the list: with 5 paths, position 9 becomes 4 and -3 becomes 0.
        position = Math.max(0, Math.min(data.getInt("position", 0), paths.size() - 1));
        image = new ImageView(this);
        image.setBackgroundColor(0xFF000000);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the last photo to the first; with 5 photos, index 4 goes to 0.
                position = (position + 1) % paths.size();
                showPhoto();
            }
        });
        setContentView(image);
        showPhoto();
    }

    private void showPhoto() {
        // decodeFile returns null for a file it cannot decode, which leaves the view empty.
        image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        setTitle(paths.get(position));
    }
}
