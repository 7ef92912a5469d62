/*
 * Drives the settings screen through a Host the way a user would. MainActivity is started and its
 * settings button clicked, which brings SettingActivity to the top. Three choices are clicked and
 * the screen is left with back. The test then reads the "data" shared preferences, and opens the
 * classic control screen and the help screen directly to see that each one applies the stored
 * choices.
 */
package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * tearDown closes this Host after every test, whether it passed or failed.
     */
    private final Host host = new Host();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void choicesAreKeptAndTheScreensFollowThem() throws Exception {
        MainApplication app = MainApplication.getApplication();
        // Off the HD drone's network the home screen opens the settings without altitude hold.
        MainActivity home = (MainActivity) host.start(new Intent(app, MainActivity.class));
        home.findViewById(R.id.hfcam_set).performClick();
        // Runs the app for 100 ms so that the activity the click started is created and becomes
        // host.top().
        host.run(100);
        SettingActivity settings = (SettingActivity) host.top();
        assertEquals(View.GONE, settings.findViewById(R.id.set_hold).getVisibility());
        settings.findViewById(R.id.operate_hidden).performClick();
        settings.findViewById(R.id.set_right).performClick();
        settings.findViewById(R.id.orientation_portrait).performClick();
        settings.findViewById(R.id.setting_back).performClick();
        // The stored values are read only after this run, once the back click has been handled.
        host.run(100);

        SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The defaults -1 and false make a missing key fail these checks. Hidden sticks are stored
        // as 3, the right-hand choice as true, and portrait as 1.
        assertEquals(3, data.getInt("operateMode", -1));
        assertTrue(data.getBoolean("right", false));
        assertEquals(1, data.getInt("orentation_mode", -1));

        // The classic screen's hint is the one of the hidden sticks; help turns to portrait.
        ActivityController<ManualCtrlActivity> classic = Robolectric.buildActivity(ManualCtrlActivity.class).setup();
        assertEquals(app.getString(R.string.tips4), ((TextView) classic.get().findViewById(R.id.tip_text1)).getText().toString());
        // The classic screen is taken through pause, stop and destroy before the help screen is
        // built.
        classic.pause().stop().destroy();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, help.getRequestedOrientation());
    }
}
