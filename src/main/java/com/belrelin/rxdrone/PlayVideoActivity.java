/*
 * The two start overloads pack either a path, or a content Uri with a path and a display name,
 * into the intent extras. onCreate reads them back, titles the screen, and hands the source to a
 * VideoView that has the standard MediaController. The back button finishes the screen.
 */
package com.belrelin.rxdrone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Plays one album video, given by its file path or by its content Uri, with the framework's
 * player.
 */
public class PlayVideoActivity extends AppCompatActivity {

    public static void start(Activity activity, String path, int position) {
        activity.startActivity(new Intent(activity, PlayVideoActivity.class)
                .putExtra("path", path).putExtra("position", position));
    }

    public static void start(Activity activity, Uri uri, int position, String path, String name) {
        activity.startActivity(new Intent(activity, PlayVideoActivity.class).putExtra("uri", uri)
                .putExtra("path", path).putExtra("position", position).putExtra("name", name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        findViewById(R.id.con_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra("uri");
        String path = intent.getStringExtra("path");
        // The title is the name extra, else the file name of the path, else empty.
        String name = intent.getStringExtra("name");
        ((TextView) findViewById(R.id.tv_title)).setText(name != null ? name : path == null ? "" : new File(path).getName());
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // A Uri, when one is given, takes precedence over the path.
        if (uri != null) {
            videoView.setVideoURI(uri);
        } else {
            videoView.setVideoPath(path);
        }
        // VideoView defers the start until the source is prepared, so start can be called right
        // after the source is set.
        videoView.start();
    }
}
