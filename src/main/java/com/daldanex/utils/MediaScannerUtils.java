package com.daldanex.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.daldanex.bean.Song;
import com.fh.hdutil.PathUtil;
import com.fh.util.TimeFormate;
import com.belrelin.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Finds the app's media: photos and videos in the camera folder (DCIM/Camera), songs in the
 * app's music folder, and the music the system's media store knows.
 */
public class MediaScannerUtils {
    private static final List<String> PICTURES = Arrays.asList("jpg", "jpeg", "png");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "avi", "mov", "3gp");
    private static final List<String> MUSIC = Arrays.asList("mp3", "wav", "m4a", "aac", "ogg");
    private static final MediaScannerUtils instance = new MediaScannerUtils();

    public static MediaScannerUtils getInstance(Context context) {
        return instance;
    }

    public List<FileInfo> getLocalPictureList(Context context) {
        return listFiles(PathUtil.DCIM_PATH, PICTURES, false);
    }

    public List<FileInfo> getLocalVideoList(Context context) {
        return listFiles(PathUtil.DCIM_PATH, VIDEOS, true);
    }

    /** The songs in the app's music folder (the bundled ones are copied there). */
    public List<Song> getSystemMusicData() {
        List<Song> songs = new ArrayList<>();
        for (File file : files(PathUtil.SD_MUSIC_PATH, MUSIC)) {
            String name = file.getName();
            songs.add(new Song(name.substring(0, name.lastIndexOf('.')), file.getPath(), duration(file), file.length()));
        }
        return songs;
    }

    /** The music of the whole device, from the system's media store. */
    public List<Song> getMusicData(Context context) {
        List<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, null);
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /** The files of dir with one of the extensions (all files for null), newest first. */
    public static List<FileInfo> listFiles(String dir, List<String> extensions, boolean isVideo) {
        List<FileInfo> list = new ArrayList<>();
        for (File file : files(dir, extensions)) {
            list.add(new FileInfo(file.getName(), file.getPath(), isVideo, file.length(),
                    TimeFormate.formatYMD_HMS(file.lastModified()), 1, false, 1));
        }
        return list;
    }

    private static List<File> files(String dir, final List<String> extensions) {
        List<File> found = new ArrayList<>();
        File[] all = dir == null ? null : new File(dir).listFiles();
        if (all == null) {
            return found;
        }
        for (File file : all) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (extensions == null || extensions.contains(name.substring(name.lastIndexOf('.') + 1)))) {
                found.add(file);
            }
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return found;
    }

    private static int duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            return (int) ObjectUtils.convertTolong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
