package com.Util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Files on the phone and their entries in the system's media store.
 */
public class FileUtil {

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so a file skips the loop.
        // Children go first because File.delete removes only an empty folder. Failed deletes are
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** True when the file at path was deleted. */
    public static boolean deleteFileWithPath(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Only plain files are deleted. A folder or a missing path gives false and is left alone.
        return file.isFile() && file.delete();
    }

    /** Removes the media-store entry of the file at path (a video or a picture); the count removed. */
    public static int deleteVideoInAlbum(Context context, String path, boolean isVideo) {
        Uri table = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            // The DATA column holds the full path and must match exactly. The result is the number
            // of rows removed, 0 when no row matches.
            return context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (SecurityException e) {
            // The store refuses entries it doesn't have or that the app doesn't own: none removed.
            return 0;
        }
    }

    /** Deletes the media-store items (videos or pictures) behind the Uris; the count deleted. */
    public static int deleteVideoInAlbumUri(Context context, List<Uri> uris, boolean isVideo) {
        ContentResolver resolver = context.getContentResolver();
        int deleted = 0;
        for (Uri uri : uris) {
            // Each Uri names its own item, so no selection is passed. An empty list gives 0.
            deleted += resolver.delete(uri, null, null);
        }
        return deleted;
    }

    /** The media-store Uri of the file when the store has it, else the given Uri. */
    public static Uri getMediaStoreUri(Context context, Uri fallback, File file) {
        // The "external" Files table holds every media type, so one query finds a picture or a
        // video.
        Uri table = MediaStore.Files.getContentUri("external");
        // try-with-resources closes the cursor and skips a null one. The cursor is null when the
        // provider can't be reached.
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(table, String.valueOf(cursor.getLong(0)));
            }
        }
        return fallback;
    }

    /** Tells the media store about a new or changed file. */
    public static void notifyUpdate(Context context, File file, String mimeType) {
        // The scan runs in the background. With no callback the caller is not told when it ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    /** Has the connected scanner scan the videos (.mp4) or the pictures (.jpg/.png) of a folder. */
    public static void scanFile(MediaScannerConnection connection, String folder, boolean videos) {
        File[] files = new File(folder).listFiles();
        // listFiles gives null for a missing folder or one that is not a directory. Nothing is
        // scanned then, nor while the scanner is unconnected.
        if (connection == null || !connection.isConnected() || files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased so that "CLIP.MP4" or "A.JPG" match too.
            String name = file.getName().toLowerCase();
            boolean video = name.endsWith(".mp4");
            boolean picture = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            if (file.isFile() && (videos ? video : picture)) {
                connection.scanFile(file.getAbsolutePath(), videos ? "video/mp4" : "image/*");
            }
        }
    }

    /** Writes (or appends) text to folder/name, making the folder; false on failure. */
    public static boolean writeStringToSD(String folder, String name, String text, boolean append) {
        File dir = new File(folder);
        // The mkdirs result is not checked. If the folder can't be made, opening the file throws
        // and false is returned.
        dir.mkdirs();
        // With append the text goes to the end of the file; without it the file's contents are
        // replaced.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name), append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
