package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.service.ScanLocationService;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.PathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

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

    /** Host setup: an H.264 encoder for Robolectric's MediaCodec, for the 1280x720 recording. */
    private static void addEncoder() {
        int w = 1280, h = 720;
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                w * h * 3 / 2, w * h * 3 / 2, (in, out) -> out.put(in)));
    }

    @Test
    public void photoButtonAsksTheCameraAndSavesTheStreamFrame() throws Exception {
        screen = new ClassicScreen().open();
        screen.click(R.id.btn_shot);
        screen.awaitLine("PUT 1 0013 1");
        screen.await(() -> !ClassicScreen.cameraFiles("JPG_").isEmpty());
        byte[] jpeg = Files.readAllBytes(ClassicScreen.cameraFiles("JPG_").get(0).toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(MainApplication.PICTURE_WIDTH, photo.getWidth());
        assertEquals(MainApplication.PICTURE_HEIGHT, photo.getHeight());
    }

    @Test
    public void videoButtonRecordsTheStreamIntoAnMp4() throws Exception {
        addEncoder();
        screen = new ClassicScreen().open();
        screen.click(R.id.con_video);
        screen.run(2000);
        screen.click(R.id.con_video);
        screen.await(() -> !screen.app.record_list.isEmpty());
        File mp4 = new File(screen.app.record_list.get(0).getPath());
        assertTrue(mp4.getName().matches("REC_\\d+\\.mp4"));
        assertEquals(new File(AppUtils.getCameraPath()), mp4.getParentFile());
        assertTrue(mp4.length() > 0);
    }

    private void scan(int command) throws Exception {
        screen.app.music_list.clear();
        Robolectric.buildIntentService(ScanLocationService.class, new Intent(screen.app, ScanLocationService.class)
                .putExtra(ScanLocationService.EXTRA_CMD, command)).create().handleIntent();
        screen.await(() -> !screen.app.music_list.isEmpty());
    }

    @Test
    public void musicVideoRecordsWithTheSongAndTheFilter() throws Exception {
        addEncoder();
        screen = new ClassicScreen();
        // The music library's songs as its scan service lists them, each 3 s long.
        scan(ScanLocationService.APP_COPYDATA);
        for (File song : new File(PathUtil.SD_MUSIC_PATH).listFiles()) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        }
        scan(ScanLocationService.APP_GETMUSICDATA);
        screen.open();
        screen.click(R.id.con_play);
        screen.click(R.id.con_music_select);
        Intent pick = shadowOf(screen.activity).getNextStartedActivity();
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, pick).setup().get();
        ((ListView) library.findViewById(R.id.lv_music)).performItemClick(null, 0, 0);
        shadowOf(screen.activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(library).getResultIntent());
        Song song = shadowOf(library).getResultIntent().getParcelableExtra("data");
        assertEquals(song.songName, ((TextView) screen.activity.findViewById(R.id.tv_music_name)).getText().toString());

        screen.click(R.id.con_filter);
        Dialog filters = ShadowDialog.getLatestDialog();
        ((RadioGroup) filters.findViewById(R.id.render_filters)).check(2);
        View view = screen.activity.findViewById(R.id.jpegview);
        screen.await(() -> {
            int p = ClassicScreen.draw(view).getPixel(100, 100);
            return Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p) && Color.red(p) > 20;
        });

        // Recording stops by itself when the song is over; the song is then laid under the video,
        // which replaces the plain recording.
        screen.click(R.id.con_video);
        screen.run(song.duration + 500);
        screen.await(() -> !screen.app.record_list.isEmpty());
        File mp4 = new File(screen.app.record_list.get(0).getPath());
        assertTrue(mp4.getName().matches("REC_\\d+\\.mp4"));
        assertTrue(mp4.length() > 0);
        assertEquals(1, ClassicScreen.cameraFiles("REC_").size());
    }

    @Test
    public void albumButtonOpensTheAlbum() throws Exception {
        screen = new ClassicScreen().open();
        screen.click(R.id.con_album);
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), next.getComponent().getClassName());
    }
}
