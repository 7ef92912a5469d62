package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.fh.hdutil.PathUtil;
import com.opencvstitcher.OpencvStitcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class HdFunctionsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a freshly prepared app.
     */
    private final HdScreen screen = new HdScreen();

    @After
    public void tearDown() {
        screen.close();
    }

    private static int image(View view) {
        // The mipmap the image view's drawable was built from, for comparison with R.mipmap ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Presses the confirm button of the dialog on top. */
    private void confirm() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Some screens confirm with an AlertDialog, others with a custom dialog and its
        // dialog_sure button. The 100 ms step lets the choice take effect.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            dialog.findViewById(R.id.dialog_sure).performClick();
        }
        screen.step(100);
    }

    @Test
    public void followModesGestureShotsAndObstacleAvoidance() throws Exception {
        screen.online();
        // Palm follow: the follow flag goes to the drone with the sticks.
        screen.tap(R.id.con_palm_follow);
        assertTrue(screen.until(() -> HdScreen.saw("palm-follow")));
        screen.tap(R.id.con_palm_follow);
        // Master mode (face/body follow), confirmed in its help dialog.
        screen.tap(R.id.mode_layout);
        confirm();
        assertEquals(screen.app.getString(R.string.master_mode), ((TextView) screen.view(R.id.text_mode)).getText());
        // The leading space keeps the earlier "palm-follow" line from counting.
        assertTrue(screen.until(() -> HdScreen.saw(" follow")));
        screen.tap(R.id.mode_layout);
        // A hand showing two fingers in front of the camera: the gesture is seen, the countdown
        // runs, then the device takes the photo.
        DroneStandIn.scene = ClassicVisionTest.hand(260, 2);
        screen.tap(R.id.con_palm);
        assertTrue(screen.until(() -> HdScreen.saw("photo taken")));
        screen.tap(R.id.con_palm);
        // Obstacle avoidance, confirmed in its dialog.
        screen.tap(R.id.con_bizhang);
        confirm();
        assertEquals(R.mipmap.bizhang_pre, image(screen.view(R.id.con_bizhang)));
        // Gravity control and track flight switch the screen's sticks.
        screen.tap(R.id.con_zhongli);
        assertEquals(R.mipmap.bg_motion_press, image(screen.view(R.id.con_zhongli)));
        screen.tap(R.id.con_drawline);
        assertEquals(R.mipmap.bg_trail_pre, image(screen.view(R.id.con_drawline)));
        assertEquals(View.VISIBLE, screen.view(R.id.manualView).getVisibility());
    }

    @Test
    public void panoramaJoinsTwelveFramesIntoOnePhoto() throws Exception {
        screen.online();
        // An array, so the anonymous stitcher can count into it.
        int[] frames = {0};
        // Swapped in by reflection to count frames. The super call keeps the real stitching.
        ReflectionHelpers.setField(screen.activity, "opencvStitcher", new OpencvStitcher() {
            @Override
            public void setImage(Bitmap bitmap, float scale, boolean isColor) {
                frames[0]++;
                super.setImage(bitmap, scale, isColor);
            }
        });
        screen.tap(R.id.con_rockercon);
        screen.tap(R.id.con_panorama);
        confirm();
        // The drone turns (yaw 25 + 150) while the frames are taken.
        assertTrue(screen.until(() -> HdScreen.saw("yaw=175")));
        assertTrue(screen.until(() -> {
            // Exactly one non-empty QJ_ photo, so a single panorama was written.
            File[] files = new File(PathUtil.DCIM_PATH).listFiles((dir, name) -> name.matches("QJ_\\d+\\.jpg"));
            return files != null && files.length == 1 && files[0].length() > 0;
        }));
        assertEquals(12, frames[0]);
    }

    @Test
    public void viewVrGimbalAndPictureInPicture() throws Exception {
        screen.online();
        screen.tap(R.id.con_vr);
        assertEquals(View.VISIBLE, screen.view(R.id.videoview).getVisibility());
        screen.tap(R.id.con_vr);
        assertEquals(View.GONE, screen.view(R.id.videoview).getVisibility());
        // The virtual gimbal zooms the picture 3x and shows its stick.
        screen.tap(R.id.ptz);
        assertEquals(View.VISIBLE, screen.view(R.id.tranRudder).getVisibility());
        // A delta of 0: the scale must be exactly 3.
        assertEquals(3f, ((ViewGroup) screen.view(R.id.videoview1)).getChildAt(0).getScaleX(), 0f);
        screen.tap(R.id.ptz);
        // The stand-in's drone has one camera: switching is refused, and the screen stays as it was.
        screen.tap(R.id.hd_con_vga);
        assertEquals(screen.app.getString(R.string.no_rearCamera), ShadowToast.getTextOfLatestToast());
        // The centre pixel not being black shows the picture is still drawn after the refused
        // switch.
        assertNotEquals(Color.BLACK, HdScreen.pixel(screen.view(R.id.hd_ac), 0.5f, 0.5f));
        // Picture-in-picture reopens the stream as the fixed one.
        screen.tap(R.id.con_fix);
        assertTrue(screen.until(() -> HdScreen.saw("OPEN_FIX_RT_STREAM")));
    }

    @Test
    public void menuMusicVideoModeAndAlbum() throws Exception {
        screen.online();
        screen.tap(R.id.con_menu);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        TextView vr = null;
        // The menu items are the children of the content's first child. The VR entry is found by
        // its text rather than by position.
        ViewGroup items = (ViewGroup) menu.findViewById(android.R.id.content);
        items = (ViewGroup) items.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            if (item.getText().toString().equals("VR")) {
                vr = item;
            }
        }
        assertNotNull(vr);
        vr.performClick();
        screen.step(100);
        assertEquals(View.VISIBLE, screen.view(R.id.videoview).getVisibility());
        screen.tap(R.id.con_vr);

        screen.tap(R.id.con_music);
        assertEquals(View.VISIBLE, screen.view(R.id.con_filter).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.con_menu).getVisibility());

        screen.tap(R.id.con_file1);
        assertEquals(AlbumListActivity.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicVideoStopsWhenTheSongEnds() throws Exception {
        // From home on the drone's Wi-Fi, as the user goes (home copies the bundled songs).
        DroneStandIn.start();
        Host host = new Host();
        Host.joinWifi("RXDRONE-HD", "192.168.80.1");
        host.start(new Intent(screen.app, MainActivity.class));
        host.run(1000);
        host.top().findViewById(R.id.ll_hfcam).performClick();
        host.run(3000);
        Activity hd = host.top();
        hd.findViewById(R.id.con_music).performClick();
        host.run(1000);
        // MV mode: the song picked in the music library comes back to the screen.
        hd.findViewById(R.id.tv_music_name).performClick();
        host.run(1000);
        MusicLibraryActivity library = (MusicLibraryActivity) host.top();
        ((ListView) library.findViewById(R.id.lv_music)).performItemClick(null, 0, 0);
        host.run(1000);
        assertEquals(hd, host.top());
        Song song = shadowOf(library).getResultIntent().getParcelableExtra("data");
        // Its length is the phone's reading of the file: 32 kbit/s over its size, to a frame (26 ms).
        assertEquals(new File(song.path).length() * 8 / 32, song.duration, 26);
        // The countdown shows the time left; the recording stops by itself when the song ends and
        // the video with the song is saved.
        hd.findViewById(R.id.con_video).performClick();
        host.run(song.duration / 2);
        assertNotEquals("00:00", ((TextView) hd.findViewById(R.id.tvRecTime)).getText().toString());
        // The second half plus 500 ms of slack takes the clock past the song's end.
        host.run(song.duration / 2 + 500);
        assertEquals(View.GONE, hd.findViewById(R.id.rl_rec_time).getVisibility());
        // Waits up to 30 * 500 ms = 15 s of app clock for the saved video.
        for (int i = 0; i < 30 && screen.app.record_list.isEmpty(); i++) {
            host.run(500);
        }
        File mp4 = new File(screen.app.record_list.get(0).getPath());
        assertTrue(mp4.getName().matches("REC_\\d+\\.mp4"));
        // The MV video is the only REC_ file in the camera folder.
        assertEquals(List.of(mp4), ClassicScreen.cameraFiles("REC_"));
        host.close();
    }

    @Test
    public void stickModesFollowTheOperateModeSetting() throws Exception {
        // Pairs of an operateMode value and the view that must show for it.
        int[][] modes = {{0, R.id.classic_left_layout}, {2, R.id.manualView}, {3, R.id.rocker_hide}};
        for (int[] mode : modes) {
            screen.setting("operateMode", mode[0]).open(false);
            screen.tap(R.id.con_rockercon);
            assertEquals("operateMode " + mode[0], View.VISIBLE, screen.view(mode[1]).getVisibility());
            // Each pass closes its own activity. controller is cleared after the loop so close()
            // does not destroy the last one twice.
            screen.controller.pause().stop().destroy();
        }
        screen.controller = null;
    }
}
