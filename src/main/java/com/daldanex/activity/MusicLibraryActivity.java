/*
 * Shows the app-wide song list in a plain ListView and hands the tapped song back to the caller.
 * onCreate first fills the list from whatever is already loaded, then registers for the music-list
 * broadcast and starts ScanLocationService, so a new scan can refresh the rows. showSongs copies
 * the list into songs, so adapter rows and songs share positions until the next refresh. The
 * receiver stays registered until onDestroy.
 */
package com.daldanex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.daldanex.bean.Song;
import com.daldanex.service.ScanLocationService;
import com.daldanex.utils.MusicControlUtils;
import com.belrelin.rxdrone.MainApplication;
import com.belrelin.rxdrone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the songs of MainApplication.music_list and returns the one picked, as a Song in the
 * extra "data". The list is scanned again on opening (cmd 2003) and shown anew when that ends.
 */
public class MusicLibraryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's rows, so onItemClick can index it by row position.
     */
    private List<Song> songs = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSongs();
        }
    };

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MusicLibraryActivity.class), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), MusicLibraryActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_library);
        findViewById(R.id.con_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.lv_music);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        showSongs();
        // Registered before the scan service starts, so a scan that ends quickly still triggers a
        // refresh.
        registerReceiver(receiver, new IntentFilter(MusicControlUtils.MUSIC_LIST_BROADCAST));
        startService(new Intent(this, ScanLocationService.class).putExtra(ScanLocationService.EXTRA_CMD, ScanLocationService.APP_GETMUSICDATA));
    }

    private void showSongs() {
        // A copy, so later changes to music_list don't shift the positions onItemClick relies on
        // until showSongs runs again.
        songs = new ArrayList<>(MainApplication.getApplication().music_list);
        adapter.clear();
        for (Song song : songs) {
            adapter.add(song.songName);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Song is Parcelable, which lets the picked song itself travel in the result intent.
        setResult(RESULT_OK, new Intent().putExtra("data", songs.get(position)));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, which happens once per activity.
        unregisterReceiver(receiver);
    }
}
