package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.fh.hdutil.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void choicesAreKeptAndTheScreensFollowThem() throws Exception {
        MainApplication app = MainApplication.getApplication();
        // What the home screen sets up before the other screens open.
        PathUtil.initPath(app);
        app.initApp();
        app.initOther();
        // As the home screen opens it off the HD drone's network: no altitude hold to set.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("video_type", 0)).setup();
        SettingActivity settings = controller.get();
        assertEquals(View.GONE, settings.findViewById(R.id.set_hold).getVisibility());
        settings.findViewById(R.id.operate_hidden).performClick();
        settings.findViewById(R.id.set_right).performClick();
        settings.findViewById(R.id.orientation_portrait).performClick();
        controller.pause();

        SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        assertEquals(3, data.getInt("operateMode", -1));
        assertTrue(data.getBoolean("right", false));
        assertEquals(1, data.getInt("orentation_mode", -1));

        // The classic screen's hint is the one of the hidden sticks; help turns to portrait.
        ActivityController<ManualCtrlActivity> classic = Robolectric.buildActivity(ManualCtrlActivity.class).setup();
        assertEquals(app.getString(R.string.tips4), ((TextView) classic.get().findViewById(R.id.tip_text1)).getText().toString());
        classic.pause().stop().destroy();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, help.getRequestedOrientation());
    }
}
