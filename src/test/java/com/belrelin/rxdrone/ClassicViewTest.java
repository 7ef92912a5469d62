package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class ClassicViewTest {
    private ClassicScreen screen;

    @After
    public void close() {
        if (screen != null) screen.close();
    }

    /** Red on the left three eighths, green on the rest. */
    private ClassicScreen halves() throws Exception {
        // Red ends at x 240 of 640, three eighths of the width.
        screen = new ClassicScreen();
        BufferedImage scene = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++)
            for (int y = 0; y < 480; y++) scene.setRGB(x, y, x < 240 ? 0xE00000 : 0x00C000);
        DroneStandIn.scene = scene;
        return screen.open();
    }

    private static boolean green(View view, int x, int y) {
        int p = ClassicScreen.draw(view).getPixel(x, y);
        return Color.green(p) > 150 && Color.red(p) < 60;
    }

    private static MotionEvent pinch(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps id 0.
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[1].x = x1;
        coords[0].y = coords[1].y = 200;
        long now = SystemClock.uptimeMillis();
        // Two pointers, with precision 1 and the other fields 0.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void vrSplitPinchZoomAndRotate() throws Exception {
        halves();
        View left = screen.activity.findViewById(R.id.jpegview);
        View right = screen.activity.findViewById(R.id.jpegview1);
        screen.click(R.id.con_menu);
        // Clicked again further down, which ends the split.
        screen.click(0x7f09007b);
        screen.run(100);
        assertTrue(right.isShown());
        // 800 dp at mdpi is 800 px; each eye gets half.
        assertEquals(400, left.getWidth());
        assertEquals(400, right.getWidth());
        // Each eye shows the whole frame: red on its left, green on its right.
        screen.await(() -> green(left, 300, 200) && green(right, 300, 200) && !green(left, 100, 200) && !green(right, 100, 200));
        screen.click(0x7f09007b);
        screen.run(100);

        // Spreading two fingers by half the screen zooms to 2.5x about the middle: x 200, red
        // before, now shows the green part.
        assertTrue(!green(left, 200, 200));
        ClassicScreen.touch(left, MotionEvent.ACTION_DOWN, 300, 200);
        // The second finger's index, 1, is shifted into the action.
        left.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 500));
        left.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100, 700));
        assertEquals("2.5x", ((TextView) screen.activity.findViewById(R.id.scale_num)).getText().toString());
        assertTrue(green(left, 200, 200));
        left.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 700));
        ClassicScreen.touch(left, MotionEvent.ACTION_UP, 100, 200);
        // A double tap sets the zoom back to 1x, and the next pinch starts from there.
        for (int i = 0; i < 2; i++) {
            ClassicScreen.touch(left, MotionEvent.ACTION_DOWN, 600, 200);
            ClassicScreen.touch(left, MotionEvent.ACTION_UP, 600, 200);
        }
        ClassicScreen.touch(left, MotionEvent.ACTION_DOWN, 600, 200);
        left.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 700));
        // The new pinch starts from 1.0x rather than the earlier 2.5x.
        assertEquals("1.0x", ((TextView) screen.activity.findViewById(R.id.scale_num)).getText().toString());
        left.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 700));
        ClassicScreen.touch(left, MotionEvent.ACTION_UP, 600, 200);

        // In the music-video screen a drag round the middle turns the picture.
        screen.click(R.id.con_play);
        screen.click(R.id.con_rotate);
        ClassicScreen.touch(left, MotionEvent.ACTION_DOWN, 600, 200);
        // From (600, 200) to (400, 380) around the middle (400, 200), the drag goes from right of
        // centre to below it: a quarter turn, 90 degrees.
        ClassicScreen.touch(left, MotionEvent.ACTION_MOVE, 400, 380);
        assertEquals(90f, left.getRotation(), 1f);
    }

    @Test
    public void imageFlipAndStreamSizeSwitchReachTheCamera() throws Exception {
        halves();
        screen.click(R.id.con_menu);
        screen.click(0x7f09006b);
        // The flip reaches the camera as this command.
        screen.awaitLine("PUT 1 3100 1");
        // VGA: the stream is closed and opened again at the small size.
        screen.clearLog();
        screen.click(R.id.con_vga2);
        screen.awaitLine("PUT 1 0051 1");
        // The stream opens again with last argument 0 for VGA; 1 is sent on going back to 720P.
        screen.awaitLine("PUT 1 0050 5 0");
        // The stream stays at VGA for a second before switching back.
        screen.run(1000);
        screen.click(R.id.con_vga2);
        // 720P again, and the frames come back.
        View view = screen.activity.findViewById(R.id.jpegview);
        screen.awaitLine("PUT 1 0050 5 1");
        // At x 600 of 800, in the green part, so frames are drawn again.
        screen.await(() -> green(view, 600, 200));
    }

    /** On the start's phone the menu's functions and the music video's buttons lie inside the screen, clear of the photo and video buttons. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void theMenuAndTheMusicVideoButtonsFitOnThePhone() throws Exception {
        screen = new ClassicScreen().open();
        Host.tap(screen.activity.findViewById(R.id.con_menu));
        screen.run(1000);
        fits(screen.activity.findViewById(R.id.con_drawline));
        Host.tap(screen.activity.findViewById(R.id.con_play));
        screen.run(1000);
        fits(screen.activity.findViewById(R.id.tv_music_name));
    }

    /** The view is shown, and each shown view of its row or column lies inside the window, off the photo and video buttons. */
    private void fits(View view) {
        assertTrue(view.isShown());
        View window = screen.activity.getWindow().getDecorView();
        Rect photo = bounds(screen.activity.findViewById(R.id.con_takephoto));
        Rect video = bounds(screen.activity.findViewById(R.id.con_video));
        ViewGroup group = (ViewGroup) view.getParent();
        // Every shown sibling in the row or column is checked, not just the one view.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).isShown()) {
                Rect at = bounds(group.getChildAt(i));
                // The check is against the whole window.
                assertTrue(at.toString(), new Rect(0, 0, window.getWidth(), window.getHeight()).contains(at));
                assertFalse(Rect.intersects(at, photo) || Rect.intersects(at, video));
            }
        }
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        // Window coordinates, so views under different parents can be compared.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
