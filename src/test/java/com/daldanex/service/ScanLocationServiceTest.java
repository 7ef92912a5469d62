/*
 * Tests the scan service that fills the application's lists from shared storage, and supplies the
 * helpers the album tests use to start the application, write files and run the service. run
 * registers a receiver for the broadcast that ends a job, hands the intent to the service, and
 * polls until that broadcast arrives, so the lists are filled when it returns. An int extra
 * selects the command: scanning the camera folder, copying the bundled songs, listing the music
 * folder, or asking the media store.
 */
package com.daldanex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.daldanex.bean.Song;
import com.daldanex.utils.MusicControlUtils;
import com.fh.hdutil.PathUtil;
import com.fh.util.ToastUtils;
import com.belrelin.bean.FileInfo;
import com.belrelin.rxdrone.Host;
import com.belrelin.rxdrone.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import standin.Waits;

@RunWith(RobolectricTestRunner.class)
public class ScanLocationServiceTest {
    private MainApplication app;

    /** The part of MainActivity.onCreate that the album needs. */
    public static MainApplication startApp() {
        // The phone: shared storage, its H.264 encoder, no tap seen yet.
        new Host();
        // The Robolectric application is the MainApplication the service and the album read, so
        // its lists carry what the service found.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ToastUtils.init(app);
        PathUtil.initPath(app);
        app.initOther();
        return app;
    }

    /**
     * Writes size zero bytes after creating the folder; an existing file of that name is
     * overwritten.
     */
    public static File write(String folder, String name, int size) throws Exception {
        new File(folder).mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Runs the service on intent as Android would, until the broadcast that ends the job arrives. */
    public static void run(Intent intent, String doneAction) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver set the flag, since a captured local
        // must be effectively final.
        final boolean[] done = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                done[0] = true;
            }
        };
        context.registerReceiver(receiver, new IntentFilter(doneAction));
        // The end of the job is still awaited through the broadcast, which Waits.until polls for;
        // a missing broadcast fails the assert with the action's name.
        Robolectric.buildIntentService(ScanLocationService.class, intent).create().handleIntent();
        assertTrue(doneAction, Waits.until(() -> done[0]));
        context.unregisterReceiver(receiver);
    }

    /**
     * Builds a service intent carrying cmd as EXTRA_CMD, the extra the service switches on.
     */
    private Intent cmd(int cmd) {
        return new Intent(app, ScanLocationService.class).putExtra(ScanLocationService.EXTRA_CMD, cmd);
    }

    @Before
    public void setUp() {
        app = startApp();
    }

    @Test
    public void scanFillsThePhotoAndVideoListsFromTheCameraFolder() throws Exception {
        // Two image extensions, one video and a text file; the text file must end up in neither
        // list.
        write(PathUtil.DCIM_PATH, "JPG_1.jpg", 10);
        write(PathUtil.DCIM_PATH, "JPG_2.png", 10);
        write(PathUtil.DCIM_PATH, "REC_1.mp4", 20);
        write(PathUtil.DCIM_PATH, "notes.txt", 5);

        run(cmd(ScanLocationService.APP_GETDATA), MusicControlUtils.SCAN_SUCCESS_BROADCAST);

        // names sorts its result, so these checks do not depend on the order the folder is listed
        // in.
        assertEquals(List.of("JPG_1.jpg", "JPG_2.png"), names(app.snapshot_list));
        assertEquals(List.of("REC_1.mp4"), names(app.record_list));
        assertTrue(app.record_list.get(0).isVideo());

        // 2002, which the home screen sends, copies the songs and scans too.
        write(PathUtil.DCIM_PATH, "JPG_3.jpg", 10);
        // The combined command rescans as well, so the new photo appears without a separate
        // APP_GETDATA run.
        run(cmd(ScanLocationService.APP_COPYDATA_AND_GETDATA), MusicControlUtils.SCAN_SUCCESS_BROADCAST);
        assertEquals(List.of("JPG_1.jpg", "JPG_2.png", "JPG_3.jpg"), names(app.snapshot_list));
    }

    @Test
    public void bundledSongsAreCopiedToTheMusicFolderAndListed() throws Exception {
        // A file left in the music folder must be gone after the copy.
        File stale = write(PathUtil.SD_MUSIC_PATH, "stale.mp3", 10);
        // The two crash files are dated three years apart, so the newest-first order is checked
        // across a long gap.
        write(PathUtil.CRASH_PATH, "old.txt", 1).setLastModified(Instant.parse("2021-06-15T12:00:00Z").toEpochMilli());
        write(PathUtil.CRASH_PATH, "new.txt", 1).setLastModified(Instant.parse("2024-06-15T12:00:00Z").toEpochMilli());

        // The copy is started directly and its end is polled on the song count of 13.
        Robolectric.buildIntentService(ScanLocationService.class, cmd(ScanLocationService.APP_COPYDATA)).create().handleIntent();
        assertTrue(Waits.until(() -> app.music_list.size() == 13));

        // The first run clears the folder before the copy.
        assertFalse(stale.exists());
        List<String> songs = new ArrayList<>();
        for (Song song : app.music_list) {
            songs.add(song.songName);
            // Copied whole: the bundled songs are 15, 20 or 30 s at 32 kbit/s.
            assertTrue(List.of(60008L, 80080L, 120016L).contains(new File(song.path).length()));
        }
        // Song names come from the copied files, including one in non-Latin script.
        assertTrue(songs.contains("Faded") && songs.contains("追光者"));
        // The crash folder is listed newest first, however far apart its files are.
        assertEquals("new.txt", app.debug_list.get(0).getName());

        // 2003 lists the folder again.
        new File(PathUtil.SD_MUSIC_PATH, "Faded.mp3").delete();
        // Deleting one song file and listing again drops the count to 12.
        run(cmd(ScanLocationService.APP_GETMUSICDATA), MusicControlUtils.MUSIC_LIST_BROADCAST);
        assertEquals(12, app.music_list.size());
        // 2004 asks the media store, which knows no music here.
        run(cmd(ScanLocationService.APP_GETLOCALMUSIC), MusicControlUtils.MUSIC_LIST_BROADCAST);
        assertTrue(app.music_LocalList.isEmpty());
    }

    static List<String> names(List<FileInfo> list) {
        List<String> names = new ArrayList<>();
        for (FileInfo info : list) {
            names.add(info.getName());
        }
        // Sorting with a null comparator uses the strings' natural order.
        names.sort(null);
        return names;
    }
}
