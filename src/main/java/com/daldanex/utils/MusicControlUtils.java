package com.daldanex.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.fh.util.Dbug;

/**
 * The album's in-app broadcasts (selection mode, select-all changes, scan done, music list
 * refreshed) and the music that plays while a video is recorded.
 */
public class MusicControlUtils {
    public static final String SWITCH_STATUS_BROADCAST = "com.RxDrone.SWITCH_STATUS_BROADCAST";
    public static final String SWITCH_CANCEL_BROADCAST = "com.RxDrone.SWITCH_CANCEL_BROADCAST";
    public static final String SWITCH_CHANGE_BROADCAST = "com.RxDrone.SWITCH_CHANGE_BROADCAST";
    public static final String SCAN_SUCCESS_BROADCAST = "com.RxDrone.SCAN_SUCCESS_BROADCAST";
    public static final String MUSIC_LIST_BROADCAST = "com.RxDrone.MUSIC_LIST_BROADCAST";

    private static MusicControlUtils instance;
    private MediaPlayer player;

    public static synchronized MusicControlUtils getInstance() {
        if (instance == null) {
            instance = new MusicControlUtils();
        }
        return instance;
    }

    /** Plays the song at path from its start, in place of any song playing. */
    public synchronized void cmd_start(Context context, String path) {
        cmd_stop(context);
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Dbug.e("MusicControlUtils", "can't play " + path + ": " + e);
            cmd_stop(context);
        }
    }

    public synchronized void cmd_stop(Context context) {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void sedScanMsg(Context context) {
        send(context, SCAN_SUCCESS_BROADCAST);
    }

    public void sedSelectSwitchStatusMsg(Context context, boolean isOpen) {
        send(context, isOpen ? SWITCH_STATUS_BROADCAST : SWITCH_CANCEL_BROADCAST);
    }

    public void cancelSelectSwitchStatusMsg(Context context, boolean isOpen) {
        sedSelectSwitchStatusMsg(context, isOpen);
    }

    public void changeNotify(Context context) {
        send(context, SWITCH_CHANGE_BROADCAST);
    }

    public void refreshMusicList(Context context) {
        send(context, MUSIC_LIST_BROADCAST);
    }

    private void send(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
