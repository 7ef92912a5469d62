/*
 * Plays the app's short sounds through one shared SoundPool: init creates the pool once and loads
 * each sound under its number, and play looks up its pool id.
 */
package com.Util;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.belrelin.rxdrone.R;

/**
 * The app's short sounds by number: 1 button, 2 shutter, 3 obstacle warning.
 */
public class SoundPoolHelper {
    private static SoundPoolHelper instance;
    private SoundPool soundPool;
    private final SparseIntArray sounds = new SparseIntArray();

    public static synchronized SoundPoolHelper getInstance() {
        if (instance == null) {
            instance = new SoundPoolHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (soundPool == null) {
            // Up to three sounds play at once.
            soundPool = new SoundPool.Builder().setMaxStreams(3).build();
        }
        Context app = context.getApplicationContext();
        sounds.put(1, soundPool.load(app, R.raw.button46, 1));
        sounds.put(2, soundPool.load(app, R.raw.photo_m, 1));
        sounds.put(3, soundPool.load(app, R.raw.obstacle_warn, 1));
    }

    public void play(int sound) {
        // An unknown number, or a call before init, gets 0 from the SparseIntArray and plays
        // nothing.
        int id = sounds.get(sound);
        if (soundPool != null && id != 0) {
            soundPool.play(id, 1f, 1f, 1, 0, 1f);
        }
    }
}
