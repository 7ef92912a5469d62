package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.service.ScanLocationService;
import com.fh.hdutil.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class ClassicMediaTest {
    private ClassicScreen screen;

    @After
    public void close() {
        if (screen != null) screen.close();
    }

    @Test
    public void photoButtonAsksTheCameraAndSavesTheStreamFrame() throws Exception {
        screen = new ClassicScreen().open();
        screen.click(R.id.btn_shot);
        screen.awaitLine("PUT 1 0013 1");
        // cameraFiles skips empty files, so this waits until the photo has content.
        screen.await(() -> !ClassicScreen.cameraFiles("JPG_").isEmpty());
        byte[] jpeg = Files.readAllBytes(ClassicScreen.cameraFiles("JPG_").get(0).toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(MainApplication.PICTURE_WIDTH, photo.getWidth());
        // The saved photo has the app's picture size, which may differ from the stream's frame
        // size.
        assertEquals(MainApplication.PICTURE_HEIGHT, photo.getHeight());
    }

    @Test
    public void videoButtonRecordsTheStreamIntoAnMp4() throws Exception {
        screen = new ClassicScreen().open();
        screen.click(R.id.con_video);
        screen.run(2000);
        screen.click(R.id.con_video);
        // record_list only fills once the stop has finished writing the file.
        screen.await(() -> !screen.app.record_list.isEmpty());
        File mp4 = new File(screen.app.record_list.get(0).getPath());
        assertTrue(mp4.getName().matches("REC_\\d+\\.mp4"));
        assertEquals(new File(AppUtils.getCameraPath()), mp4.getParentFile());
        assertTrue(mp4.length() > 0);
    }

    private void scan(int command) throws Exception {
        // Cleared first so the wait below sees this scan's songs, not an earlier test's list.
        screen.app.music_list.clear();
        // The service is built directly and its intent handled on the test thread, with the
        // command passed as an extra.
        Robolectric.buildIntentService(ScanLocationService.class, new Intent(screen.app, ScanLocationService.class)
                .putExtra(ScanLocationService.EXTRA_CMD, command)).create().handleIntent();
        screen.await(() -> !screen.app.music_list.isEmpty());
    }

    @Test
    public void musicVideoRecordsWithTheSongAndTheFilter() throws Exception {
        screen = new ClassicScreen();
        // The music library's songs as its scan service lists them.
        scan(ScanLocationService.APP_COPYDATA);
        screen.open();
        screen.click(R.id.con_play);
        // The music library opens over the screen; the song picked there comes back to it.
        screen.click(R.id.con_music_select);
        // Lets the library activity start and come to the top of the host.
        screen.host.run(100);
        MusicLibraryActivity library = (MusicLibraryActivity) screen.host.top();
        ((ListView) library.findViewById(R.id.lv_music)).performItemClick(null, 0, 0);
        screen.host.run(100);
        assertEquals(screen.activity, screen.host.top());
        Song song = shadowOf(library).getResultIntent().getParcelableExtra("data");
        assertEquals(song.songName, ((TextView) screen.activity.findViewById(R.id.tv_music_name)).getText().toString());
        // Its length is the phone's reading of the file: 32 kbit/s over its size, to a frame (26 ms).
        assertEquals(new File(song.path).length() * 8 / 32, song.duration, 26);

        screen.click(R.id.con_filter);
        Dialog filters = ShadowDialog.getLatestDialog();
        ((RadioGroup) filters.findViewById(R.id.render_filters)).check(2);
        View view = screen.activity.findViewById(R.id.jpegview);
        screen.await(() -> {
            int p = ClassicScreen.draw(view).getPixel(100, 100);
            // The filter has taken effect once the pixel has equal red, green and blue above 20: a
            // grey that is not black.
            return Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p) && Color.red(p) > 20;
        });

        // The countdown shows the time left, and recording stops by itself when the song is over;
        // the song is then laid under the video, which replaces the plain recording.
        screen.click(R.id.con_video);
        screen.run(song.duration / 2);
        // Halfway through the song the countdown still shows time left.
        assertNotEquals("00:00", ((TextView) screen.activity.findViewById(R.id.tvRecTime)).getText().toString());
        // The second half plus a 500 ms margin passes the song's end, where recording stops by
        // itself.
        screen.run(song.duration / 2 + 500);
        assertEquals(View.GONE, screen.activity.findViewById(R.id.rl_rec_time).getVisibility());
        screen.await(() -> !screen.app.record_list.isEmpty());
        File mp4 = new File(screen.app.record_list.get(0).getPath());
        assertTrue(mp4.getName().matches("REC_\\d+\\.mp4"));
        assertTrue(mp4.length() > 0);
        // Only one REC_ file remains, because the version with the song replaces the plain
        // recording.
        assertEquals(1, ClassicScreen.cameraFiles("REC_").size());
    }

    @Test
    public void albumButtonOpensTheAlbum() throws Exception {
        screen = new ClassicScreen().open();
        screen.click(R.id.con_album);
        // Robolectric records the started intent without launching the activity, so the check is
        // on the intent's target class.
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), next.getComponent().getClassName());
    }
}
