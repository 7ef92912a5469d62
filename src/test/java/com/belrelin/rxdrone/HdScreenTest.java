package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelin.widget.ManualView;
import com.daldanex.activity.AlbumListActivity;
import com.fh.hdutil.PathUtil;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class HdScreenTest {
    /**
     * JUnit builds a new instance for every test, so each test gets an HdScreen freshly prepared
     * by its constructor.
     */
    private final HdScreen screen = new HdScreen();

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void onlineTheScreenSetsUpTheCameraAndShowsItsStream() throws Exception {
        screen.online();
        // The watermark and photo quality settings are put to the device while the screen sets up.
        assertTrue(HdScreen.saw("TIME_WATERMARK PUT {status=0}"));
        assertTrue(HdScreen.saw("PHOTO_QUALITY PUT {qua=2}"));
        // Its frames are on the screen (online() waits for the first one).
        assertTrue(HdScreen.near(HdScreen.pixel(screen.view(R.id.videoview1), 0.5f, 0.1f), HdScreen.FRAME_BLUE));
        assertEquals(View.GONE, screen.view(R.id.ctrl_progressbar).getVisibility());
    }

    @Test
    public void offlineTheScreenOpensAndItsLocalControlsWork() throws Exception {
        screen.open(false);
        assertEquals(View.INVISIBLE, screen.view(R.id.con_takeoff).getVisibility());
        screen.tap(R.id.con_vr);
        // Without a connection the VR button is refused with the pairing toast.
        assertEquals(screen.app.getString(R.string.pair_txt), ShadowToast.getTextOfLatestToast());
        screen.tap(R.id.con_rockercon);
        assertEquals(screen.app.getString(R.string.off), ((TextView) screen.view(R.id.text_on)).getText());
        screen.tap(R.id.con_file1);
        assertEquals(AlbumListActivity.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Drags the right stick of the manual view to its right edge (and keeps it there). */
    static void pushRightStick(ManualView manual) {
        View right = manual.findViewById(R.id.rightRudder);
        // The wheel's centre comes from its left and top, so the touch starts on the knob.
        View wheel = right.findViewById(R.id.rudderBtnWheel);
        float cx = wheel.getLeft() + wheel.getWidth() / 2f, cy = wheel.getTop() + wheel.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        right.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // No ACTION_UP follows, so the stick stays held at half the wheel's width to the right.
        right.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, cx + wheel.getWidth() / 2f, cy, 0));
    }

    @Test
    public void theRemoteSendsTheSticksEvery40msWhileItIsOn() throws Exception {
        // Mode 2 is set before online(), so turning the sticks on shows the manual view.
        screen.setting("operateMode", 2).online();
        screen.tap(R.id.con_rockercon);
        ManualView manual = (ManualView) screen.view(R.id.manualView);
        assertEquals(View.VISIBLE, manual.getVisibility());
        pushRightStick(manual);
        // Roll 156 is the full right stick at the default 30 % speed, with pitch at its centre of
        // 128.
        assertTrue(screen.until(() -> HdScreen.saw("roll=156 pitch=128")));
        // Clearing the log means the idle line below can only come from after the sticks are
        // turned off.
        DroneStandIn.clearLog();
        screen.tap(R.id.con_rockercon);
        assertTrue(screen.until(() -> HdScreen.saw("[control] idle (no stick data)")));
    }

    /** On the start's phone the trims leave the left stick free: a finger on its knob moves the throttle. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void aDragUpFromTheLeftKnobRaisesTheThrottle() throws Exception {
        screen.setting("operateMode", 2).online();
        screen.tap(R.id.con_rockercon);
        View knob = screen.view(R.id.leftRudder).findViewById(R.id.rudderBtn);
        Host.touch(knob, MotionEvent.ACTION_DOWN, 0, 0);
        // Drags the knob up by its own height from its top-left corner.
        Host.touch(knob, MotionEvent.ACTION_MOVE, 0, -knob.getHeight());
        // Any logged packet with throttle above 128 passes.
        assertTrue(screen.until(() -> DroneStandIn.lines().stream().anyMatch(l -> ClassicScreen.value(l, "throttle") > 128)));
    }

    /** On the start's phone, back from the music video, the sticks' button is on the screen: a finger turns them on. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void backFromTheMusicVideoAFingerTurnsTheSticksOn() throws Exception {
        screen.online();
        screen.tap(R.id.con_music);
        screen.tap(R.id.con_return_control);
        // Host.tap sends a real touch, unlike performClick, so the button must actually be on the
        // screen and reachable.
        Host.tap(screen.view(R.id.con_rockercon));
        assertTrue(screen.until(() -> HdScreen.saw("Protocol1/13")));
    }

    @Test
    public void flightCommandsReachTheDrone() throws Exception {
        screen.setting("operateMode", 2).online();
        screen.tap(R.id.con_rockercon);
        String[][] commands = {
                {"con_takeoff", "take-off"}, {"con_land", "land"}, {"con_stop", "stop"},
                {"con_return", "return"}, {"con_calibration", "calibrate"}, {"con_nohead", "headless"},
                {"con_light", "light"}};
        for (String[] command : commands) {
            // The view id is looked up by its resource name, then the test waits for that
            // command's line.
            screen.tap(screen.activity.getResources().getIdentifier(command[0], "id", screen.app.getPackageName()));
            assertTrue(command[0], screen.until(() -> HdScreen.saw(command[1])));
        }
        // Clearing the log keeps earlier packets from answering the trim check.
        DroneStandIn.clearLog();
        ((ViewGroup) screen.view(R.id.trim_2)).getChildAt(2).performClick();
        // The trim's third child nudges roll from 128 to 129 with no stick held.
        assertTrue(screen.until(() -> HdScreen.saw("roll=129 pitch=128")));
        // The flip goes out once the stick passes its threshold; at speed 60 % the stick's full
        // travel gives roll 200 (156 at 30 %).
        screen.tap(R.id.con_speed);
        // Speed is raised to 60 % before the roll mode, so the pushed stick below reaches 200.
        screen.tap(R.id.con_roll);
        pushRightStick((ManualView) screen.view(R.id.manualView));
        assertTrue(screen.until(() -> HdScreen.saw(" flip") && HdScreen.saw("roll=200 pitch=128")));
        screen.tap(R.id.hd_con_rev);
        assertTrue(screen.until(() -> HdScreen.saw("image flip on")));
    }

    /** The classical keys drive the drone while held: a key pressed just after another drives only its own way, and a cancelled touch lets go. */
    @Test
    public void aClassicalKeyDrivesOnlyWhileItIsHeld() throws Exception {
        screen.setting("operateMode", 0).online();
        screen.tap(R.id.con_rockercon);
        View left = screen.view(R.id.roll_left_img), right = screen.view(R.id.roll_right_img);
        // The left key is pressed and released before the right key goes down.
        Host.touch(left, MotionEvent.ACTION_DOWN, 0, 0);
        Host.touch(left, MotionEvent.ACTION_UP, 0, 0);
        Host.touch(right, MotionEvent.ACTION_DOWN, 0, 0);
        screen.step(500);
        // After a 500 ms settle the log is cleared, so the check covers only the next second.
        DroneStandIn.clearLog();
        screen.step(1000);
        assertTrue(DroneStandIn.lines().toString(), DroneStandIn.lines().stream()
                .allMatch(l -> ClassicScreen.value(l, "roll") == -1 || ClassicScreen.value(l, "roll") > 128));
        Host.touch(right, MotionEvent.ACTION_CANCEL, 0, 0);
        // Cancelling the touch brings roll back to its centre of 128.
        assertTrue(screen.until(() -> HdScreen.saw("roll=128 pitch=128")));
    }

    /** A notice of the device without parameters (the SDK hands null) is passed over. */
    @Test
    public void aNoticeWithoutParametersIsPassedOver() throws Exception {
        screen.online();
        // The screen's own notice listener is read by reflection, so notices can be handed in
        // directly.
        OnNotifyListener listener = ReflectionHelpers.getField(screen.activity, "onNotifyListener");
        assertTrue(screen.view(R.id.hd_con_rev).performClick());
        // Null parameters are what these notices carry here.
        listener.onNotify(new NotifyInfo("FLIGHT_FLIP", 0, null));
        listener.onNotify(new NotifyInfo("SD_STATUS", 0, null));
        // The flip goes on working.
        screen.step(1000);
        screen.tap(R.id.hd_con_rev);
        assertTrue(screen.until(() -> HdScreen.saw("image flip on")));
    }

    private static File cameraFile(String pattern) {
        File[] files = new File(PathUtil.DCIM_PATH).listFiles();
        // A missing folder gives null from listFiles and is treated as empty. The first match with
        // content is returned, in the folder's listing order.
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().matches(pattern) && f.length() > 0) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void thePhotoTheDeviceTakesIsDownloadedIntoTheCameraFolder() throws Exception {
        screen.online();
        screen.tap(R.id.con_takephoto);
        assertTrue(screen.until(() -> HdScreen.saw("photo taken: /DCIM/1/PHOTO/IMG_0001.JPG")));
        assertTrue(screen.until(() -> cameraFile("IMG_dl_\\d+\\.jpg") != null));
        // Decoded again once a non-empty download exists.
        Bitmap photo = BitmapFactory.decodeFile(cameraFile("IMG_dl_\\d+\\.jpg").getPath());
        // The downloaded photo has the app's picture width.
        assertEquals(MainApplication.PICTURE_WIDTH, photo.getWidth());
        // Pixel (10, 10) is the frame's blue corner, within JPEG error.
        assertTrue(HdScreen.near(photo.getPixel(10, 10), HdScreen.FRAME_BLUE));
    }

    @Test
    public void recordingOnThePhoneMakesAnMp4InTheCameraFolder() throws Exception {
        screen.online();
        screen.tap(R.id.con_video);
        assertEquals(View.VISIBLE, screen.view(R.id.rl_rec_time).getVisibility());
        // Two seconds of the app's clock are recorded before the second tap stops the recording.
        screen.step(2000);
        screen.tap(R.id.con_video);
        assertTrue(screen.until(() -> !screen.app.record_list.isEmpty()));
        File video = new File(screen.app.record_list.get(0).getPath());
        assertTrue(video.getName().matches("REC_\\d+\\.mp4"));
        // The MP4 lands directly in the camera folder.
        assertEquals(PathUtil.DCIM_PATH, video.getParent());
        assertTrue(video.length() > 0);
    }

    @Test
    public void withACardTheDeviceRecordsOnIt() throws Exception {
        // From home, as the phone joins the drone's Wi-Fi: the device tells home about its card.
        DroneStandIn.start();
        Host host = new Host();
        Host.joinWifi("RXDRONE-HD", "192.168.80.1");
        host.start(new Intent(screen.app, MainActivity.class));
        host.run(1000);
        // Home has already learned from the device that it has a card.
        assertTrue(screen.app.isSdcardExist());
        host.top().findViewById(R.id.ll_hfcam).performClick();
        host.run(3000);
        assertTrue(HdScreen.saw("stream open"));
        host.top().findViewById(R.id.con_video).performClick();
        host.run(1000);
        // With a card, the recording is started on the device rather than on the phone.
        assertTrue(HdScreen.saw("card recording started"));
        host.top().findViewById(R.id.con_video).performClick();
        host.run(1000);
        assertTrue(HdScreen.saw("card recording stopped"));
        host.close();
    }

    @Test
    public void theRemotesTelemetryAndKeysReachTheScreen() throws Exception {
        screen.online();
        // The board reports 20.0 battery units and 0 cm each second while control packets arrive.
        assertTrue(screen.until(() -> screen.view(R.id.linear_bat).getVisibility() == View.VISIBLE));
        assertEquals("H: 0.0m", ((TextView) screen.view(R.id.tv_height)).getText().toString());
        // A key on the remote leads the device to take a photo.
        DroneStandIn.pressRemoteKeys(0x02);
        assertTrue(screen.until(() -> HdScreen.saw("photo taken")));
    }
}
