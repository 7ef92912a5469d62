/*
 * Resolves the app's external-storage folders (music, pictures, documents, the custom "Crash",
 * "Dete" and "RxDrone" folders, and the external cache) plus the public DCIM Camera folder into
 * static path strings, which other code reads once initPath has run.
 */
package com.fh.hdutil;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 所有文件的路径：
 *
 * 可以使用getExternalFilesDir(),返回的路径是 /storage/emulated/0/Android/data/包名/files/Music
 */
public class PathUtil {
    public static final String CAMERA_PATH = "Camera";
    /**
     * Like every path field below, this stays null until initPath runs; it is set to the public
     * DCIM directory plus a separator and "Camera".
     */
    public static String DCIM_PATH;
    public static String SD_MUSIC_PATH;
    public static String CACHE_PATH;
    public static String CACHE_IMAGE_PATH;
    public static String CRASH_PATH;
    public static String LOG_PATH;
    public static String DETE_PATH;
    public static String VERSION_PATH;

    // 存储权限
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Call this once with a Context before any path field is read. getExternalFilesDir and
     * getExternalCacheDir can return null when external storage is unavailable, and the chained
     * getPath call then throws.
     */
    public static void initPath(Context context) {
        SD_MUSIC_PATH = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
        CACHE_IMAGE_PATH = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        CRASH_PATH = context.getExternalFilesDir("Crash").getPath();
        LOG_PATH = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
        DETE_PATH = context.getExternalFilesDir("Dete").getPath();
        VERSION_PATH = context.getExternalFilesDir("RxDrone").getPath();
        CACHE_PATH = context.getExternalCacheDir().getPath();

        DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + CAMERA_PATH;
    }

}
