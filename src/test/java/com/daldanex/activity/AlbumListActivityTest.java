/*
 * Drives the album screen under Robolectric. Each test writes files into the camera folder and
 * opens the album the way the control screens start it. It then runs the scan service the album
 * asks for, so the application's photo, video and music lists are filled before the grids are
 * read. The photo and video pages are fragments whose root views are the grids; the helpers find
 * them through the fragment manager and read or click their laid-out rows. Each click or long
 * press is followed by idling the main looper, so posted updates reach the views before the
 * asserts. Tests that need the music library go through Host, which starts the album and the
 * screens opened over it and advances time for them.
 */
package com.daldanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrelin.dialog.DeleteDialog;
import com.belrelin.rxdrone.Host;
import com.belrelin.rxdrone.MainApplication;
import com.belrelin.rxdrone.PlayVideoActivity;
import com.belrelin.rxdrone.R;
import com.daldanex.fragment.LocationPhotoFragment;
import com.daldanex.fragment.LocationVideoFragment;
import com.daldanex.service.ScanLocationService;
import com.daldanex.service.ScanLocationServiceTest;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.view.SegmentTabLayout;
import com.fh.hdutil.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.Waits;

@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest {
    /**
     * The scan service fills this application's lists, and the tests read snapshot_list and
     * record_list from it to know what the grids should show.
     */
    private MainApplication app;
    /**
     * Set only by open; openWithSongs leaves it unset, so only tests that used open can pause and
     * resume the album through it.
     */
    private ActivityController<AlbumListActivity> controller;
    private AlbumListActivity album;

    @Before
    public void setUp() {
        // Each test starts from a freshly initialised application, with its storage paths set,
        // before any files are written.
        app = ScanLocationServiceTest.startApp();
    }

    /** Opens the album from a screen as the control screens do, and runs the scan it asks for. */
    private void open() throws Exception {
        // A plain activity gives start a real context; its shadow then yields the intent that
        // start sent.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumListActivity.start(home, true);
        // Building the album from that exact intent keeps whatever extras start put on it; during
        // setup the album starts the scan service, and rescan then runs that request.
        controller = Robolectric.buildActivity(AlbumListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        album = controller.get();
        rescan();
    }

    /** Copies the bundled songs to the music folder, then opens the album on the phone. */
    private Host openWithSongs() throws Exception {
        // The copy command is run first and its end is polled on music_list, so the library
        // already holds all 13 bundled songs when the album opens.
        Robolectric.buildIntentService(ScanLocationService.class, new Intent(app, ScanLocationService.class)
                .putExtra(ScanLocationService.EXTRA_CMD, ScanLocationService.APP_COPYDATA)).create().handleIntent();
        assertTrue(Waits.until(() -> app.music_list.size() == 13));
        Host host = new Host();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumListActivity.start(home, true);
        // Host starts the album from the captured intent and returns the activity; screens opened
        // later are reached through host.top.
        album = (AlbumListActivity) host.start(shadowOf(home).getNextStartedActivity());
        rescan();
        return host;
    }

    private void rescan() throws Exception {
        // Takes the next queued service start; the assert fails if it is anything but the
        // photo-and-video scan.
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(ScanLocationService.APP_GETDATA, scan.getIntExtra(ScanLocationService.EXTRA_CMD, -1));
        // run blocks until the service sends its scan-done broadcast, then idle lets the album's
        // handling of it update the grids.
        ScanLocationServiceTest.run(scan, MusicControlUtils.SCAN_SUCCESS_BROADCAST);
        idle();
    }

    private static void idle() {
        // Advances the main looper by two seconds, running every task due in that window, delayed
        // ones included, on the test thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Returns the root view of the first attached fragment of the given page class, which for both
     * pages is the grid; if no such fragment is attached, an AssertionError naming the class is
     * raised.
     */
    private RecyclerView grid(Class<? extends Fragment> page) {
        for (Fragment fragment : album.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (RecyclerView) fragment.getView();
            }
        }
        throw new AssertionError(page.getSimpleName());
    }

    /** The texts the grid shows: file names, or its "no file" row. */
    private static List<String> shown(RecyclerView grid) {
        // Only children attached to the grid, the rows laid out on screen, are read. Rows with
        // tv_name are files; any other row must itself be a TextView, the empty-folder row, or the
        // cast fails.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            TextView name = item.findViewById(R.id.tv_name);
            texts.add(name != null ? name.getText().toString() : ((TextView) item).getText().toString());
        }
        return texts;
    }

    private static View item(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // then throws instead of returning a row.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View view) {
        // The click goes straight to the view's listener, not through a touch, and the idle lets
        // the work it posts finish.
        view.performClick();
        idle();
    }

    @Test
    public void opensOnTwoTabsListingTheCameraFolder() throws Exception {
        // With an empty camera folder, each page shows only its single "No file" row.
        open();
        assertEquals(List.of("No file"), shown(grid(LocationPhotoFragment.class)));
        assertEquals(List.of("No file"), shown(grid(LocationVideoFragment.class)));
        SegmentTabLayout tabs = album.findViewById(R.id.st_tab_layout);
        assertEquals("Photos", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Videos", ((TextView) tabs.getChildAt(1)).getText().toString());

        // The .jpg belongs on the photo page and the .mp4 on the video page.
        ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "JPG_1.jpg", 10);
        ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "REC_1.mp4", 10);
        // Pausing and resuming makes the album ask for a new scan, which rescan runs; without it
        // the grids would still show the empty lists.
        controller.pause().resume();
        rescan();
        assertEquals(List.of("JPG_1.jpg"), shown(grid(LocationPhotoFragment.class)));
        assertEquals(List.of("REC_1.mp4"), shown(grid(LocationVideoFragment.class)));

        // Clicking the second tab moves the pager to index 1 and shows the video page's text_video
        // control.
        click(tabs.getChildAt(1));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) album.findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(View.VISIBLE, album.findViewById(R.id.text_video).getVisibility());
    }

    /** On the start's phone (its size, texts drawn as there) a finger on the "Videos" tab reaches the tab, not "Select all". */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnTheVideosTabShowsTheVideos() throws Exception {
        // The qualifiers give a 640 by 360 dp landscape screen at mdpi, and native graphics
        // measure text for real, so the tab has on-screen bounds like a phone's. Host.tap touches
        // the tab there, and the selection switch staying off shows the touch did not land on
        // Select all.
        open();
        Host.tap(((SegmentTabLayout) album.findViewById(R.id.st_tab_layout)).getChildAt(1));
        idle();
        assertEquals(1, ((ViewPager) album.findViewById(R.id.vp_content)).getCurrentItem());
        assertFalse(album.getSelectSwitchStatus());
    }

    @Test
    public void selectAllCancelAndLongPressReachTheGrids() throws Exception {
        ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "JPG_1.jpg", 10);
        ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "JPG_2.jpg", 10);
        ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "REC_1.mp4", 10);
        open();
        RecyclerView photos = grid(LocationPhotoFragment.class);
        RecyclerView videos = grid(LocationVideoFragment.class);

        // text_photo selects every photo: both rows show their mark, visible and in the selected
        // state.
        click(album.findViewById(R.id.text_photo));
        for (int i = 0; i < 2; i++) {
            View mark = item(photos, i).findViewById(R.id.iv_select);
            assertEquals(View.VISIBLE, mark.getVisibility());
            assertTrue(mark.isSelected());
        }

        // Cancel hides the marks and clears isSelected on both entries of snapshot_list.
        click(album.findViewById(R.id.cancel_select));
        assertEquals(View.GONE, item(photos, 0).findViewById(R.id.iv_select).getVisibility());
        assertFalse(app.snapshot_list.get(0).isSelected || app.snapshot_list.get(1).isSelected);

        // A long press on a video row turns selection mode on by itself and selects that row.
        item(videos, 0).performLongClick();
        idle();
        assertTrue(album.getSelectSwitchStatus());
        assertTrue(item(videos, 0).findViewById(R.id.iv_select).isSelected());
    }

    @Test
    public void deletesTheSelectedFilesAfterConfirmingAndRefusesAnEmptySelection() throws Exception {
        File first = ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "JPG_1.jpg", 10);
        ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "JPG_2.jpg", 10);
        File video = ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "REC_1.mp4", 10);
        open();
        RecyclerView photos = grid(LocationPhotoFragment.class);

        // With nothing selected, delete only shows a toast and opens no dialog.
        click(album.findViewById(R.id.iv_del));
        assertEquals("Select the files first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The row of JPG_1.jpg is read from snapshot_list rather than assumed, since the grid
        // shows that list's order.
        int position = app.snapshot_list.get(0).getName().equals("JPG_1.jpg") ? 0 : 1;
        item(photos, position).performLongClick();
        idle();
        click(album.findViewById(R.id.iv_del));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteDialog);
        // Confirming starts the deletion; its end is polled below rather than idled for.
        dialog.findViewById(R.id.btn_delete_ok).performClick();

        // Waits until the file is gone from storage and the photo list is down to one entry, then
        // idles so the grid redraws.
        assertTrue(Waits.until(() -> !first.exists() && app.snapshot_list.size() == 1));
        idle();
        assertEquals(List.of("JPG_2.jpg"), shown(photos));
        assertFalse(album.getSelectSwitchStatus());

        // Only a video selected while the photos show: nothing to delete, and the wait closes.
        item(grid(LocationVideoFragment.class), 0).performLongClick();
        // The video is selected while the photo page shows, so the delete finds nothing there:
        // after confirming, the latest dialog must be closed and not a DeleteDialog, and the video
        // file must still exist.
        click(album.findViewById(R.id.iv_del));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_ok).performClick();
        assertTrue(Waits.until(() -> !(ShadowDialog.getLatestDialog() instanceof DeleteDialog) && !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(video.exists());
    }

    @Test
    public void sharesTheSelectionThroughTheFileProvider() throws Exception {
        ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "JPG_1.jpg", 10);
        ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "JPG_2.jpg", 10);
        ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "REC_1.mp4", 10);
        open();

        // Selecting all photos and sharing sends a chooser whose wrapped intent carries both files
        // as content URIs with the app's file provider authority.
        click(album.findViewById(R.id.text_photo));
        click(album.findViewById(R.id.share_recod));
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.belrelin.rxdrone.fileProvider", uris.get(0).getAuthority());

        // Selection is cancelled before each new case, so only the row chosen next is shared.
        click(album.findViewById(R.id.cancel_select));
        click(((SegmentTabLayout) album.findViewById(R.id.st_tab_layout)).getChildAt(1));
        item(grid(LocationVideoFragment.class), 0).performLongClick();
        click(album.findViewById(R.id.share_recod));
        send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A single file goes out with ACTION_SEND, typed video/mp4, with a content URI ending in
        // the file name.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.belrelin.rxdrone.fileProvider/") && uri.toString().endsWith("/REC_1.mp4"));

        // A selected photo that was removed from storage since: nothing to share.
        click(album.findViewById(R.id.cancel_select));
        // The photo is removed from storage after it is selected; sharing then starts no activity
        // at all.
        click(((SegmentTabLayout) album.findViewById(R.id.st_tab_layout)).getChildAt(0));
        item(grid(LocationPhotoFragment.class), 0).performLongClick();
        new File(app.snapshot_list.get(0).getPath()).delete();
        click(album.findViewById(R.id.share_recod));
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void tappingAVideoPlaysIt() throws Exception {
        File video = ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "REC_1.mp4", 10);
        open();
        // A plain click on a video row starts the player.
        click(item(grid(LocationVideoFragment.class), 0));

        Intent play = shadowOf(album).getNextStartedActivity();
        // The player is built from the intent the album sent, so the path and title checked here
        // are what the album passed to it.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        assertEquals("REC_1.mp4", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void addingMusicToAVideoWritesANewRecording() throws Exception {
        File video = ScanLocationServiceTest.write(PathUtil.DCIM_PATH, "REC_1.mp4", 100);
        // On the phone: the music library opens over the album, and the song picked there comes
        // back to the videos page.
        Host host = openWithSongs();

        // host.run(100) lets the music library open over the album; host.top is then that screen,
        // listing the 13 copied songs.
        click(item(grid(LocationVideoFragment.class), 0).findViewById(R.id.tv_add_music));
        host.run(100);
        ListView songs = host.top().findViewById(R.id.lv_music);
        assertEquals(13, songs.getCount());
        songs.performItemClick(null, 0, 0);
        host.run(100);
        // Picking a song returns to the album, which shows wait_text while the merge is pending.
        assertEquals(album, host.top());
        assertEquals(View.VISIBLE, album.findViewById(R.id.wait_text).getVisibility());

        // The merge starts five seconds after it is asked for; meanwhile the album's rescan, on
        // its service's thread, has listed the videos (real time passes, as on a phone).
        host.run(6000);
        // The merged recording is whichever entry is not REC_1.mp4. It is named REC_ followed by
        // digits, lies in the camera folder and has exactly as many bytes as the source video.
        assertEquals(2, app.record_list.size());
        File merged = new File(app.record_list.get(app.record_list.get(0).getName().equals("REC_1.mp4") ? 1 : 0).getPath());
        assertTrue(merged.getName(), merged.getName().matches("REC_\\d+\\.mp4"));
        assertEquals(new File(PathUtil.DCIM_PATH), merged.getParentFile());
        assertTrue(Files.readAllBytes(merged.toPath()).length == video.length());
        // Once the merge ends, the wait text is hidden and the video grid lists both recordings.
        assertEquals(View.GONE, album.findViewById(R.id.wait_text).getVisibility());
        assertEquals(2, shown(grid(LocationVideoFragment.class)).size());
    }

    @Test
    public void aShortSongIsRepeatedOverTheVideoAndASongOfUnknownLengthIsAddedAsItIs() throws Exception {
        // A 60 s video (its movie header, which the editor reads the length from), made 3 years ago.
        new File(PathUtil.DCIM_PATH).mkdirs();
        // The box sizes add up: moov is 8 bytes of header plus the 28-byte mvhd. mvhd is 8 bytes
        // of header, 4 of version and flags, 8 for the two times written as one long, 4 of
        // timescale and 4 of duration. 60000 units at 1000 per second make 60 s.
        File video = new File(PathUtil.DCIM_PATH, "REC_1.mp4");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(video))) {
            out.writeInt(36);
            out.writeBytes("moov");
            out.writeInt(28);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeLong(0);
            out.writeInt(1000);
            out.writeInt(60000);
        }
        // The video is dated three years back, so the recording made now sorts ahead of it.
        Calendar made = Calendar.getInstance();
        made.add(Calendar.YEAR, -3);
        video.setLastModified(made.getTimeInMillis());
        Host host = openWithSongs();

        // A 15 s song (the smallest) is joined 4 times, to cover the 60 s, and the new recording is listed first.
        addMusic(host, 0);
        // The joined song is the only MP3_ file in the music folder: 4 copies of the 60008-byte
        // song, since 4 × 15 s reaches 60 s.
        File[] joined = new File(PathUtil.SD_MUSIC_PATH).listFiles((dir, name) -> name.startsWith("MP3_"));
        assertEquals(1, joined.length);
        assertEquals(4 * 60008, joined[0].length());
        // Index 1 holds the old video, so the new recording sits at index 0.
        assertEquals(List.of(2, "REC_1.mp4"), List.of(app.record_list.size(), app.record_list.get(1).getName()));

        // A song whose length its file does not tell (the smallest now) goes on the video as it is.
        ScanLocationServiceTest.write(PathUtil.SD_MUSIC_PATH, "Broken.mp3", 10);
        // The music list is rebuilt so the 10-byte file is the first song; the original video is
        // now at grid position 1.
        ScanLocationServiceTest.run(new Intent(app, ScanLocationService.class)
                .putExtra(ScanLocationService.EXTRA_CMD, ScanLocationService.APP_GETMUSICDATA), MusicControlUtils.MUSIC_LIST_BROADCAST);
        addMusic(host, 1);
        // A third recording exists after the song of unknown length is added.
        assertEquals(3, app.record_list.size());
    }

    /** Adds the first song of the music library (the smallest) to the video at position, and waits for the merge. */
    private void addMusic(Host host, int position) throws Exception {
        // The 6100 ms run leaves time for the merge after its five-second delay.
        click(item(grid(LocationVideoFragment.class), position).findViewById(R.id.tv_add_music));
        host.run(100);
        ((ListView) host.top().findViewById(R.id.lv_music)).performItemClick(null, 0, 0);
        host.run(6100);
    }
}
