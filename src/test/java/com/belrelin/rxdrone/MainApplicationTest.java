/*
 * Runs the application under Robolectric through the same set-up calls the home screen makes, then
 * checks the defaults that result: crash user id, app name, protocol version, camera type, empty
 * media lists and a real folder under PathUtil.VERSION_PATH. The second test shows that a name
 * stored through com.Util.PreferencesHelper becomes the app name.
 */
package com.belrelin.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fh.hdutil.PathUtil;
import com.fh.util.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /** Bugly's crash handler ends the process when any thread dies: here the tests' JVM (as Host.start). */
    @After
    public void removeCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void startsAsTheHomeScreenStartsIt() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The Robolectric application is the instance the static accessor returns, so code that
        // reaches the app through MainApplication.getApplication() sees this object.
        assertSame(app, MainApplication.getApplication());

        // MainActivity.onCreate's order.
        app.initBugly();
        ToastUtils.init(app);
        PathUtil.initPath(app);
        app.initApp();
        app.initOther();
        app.initSound();

        assertEquals("userID", CrashReport.getUserId());
        assertEquals("RxDrone", app.getAppName());
        assertEquals("-1", app.getDeviceDesc().getProtocol_version());
        assertEquals(0, app.getDeviceSettingInfo().getCameraType());
        assertTrue(app.snapshot_list.isEmpty() && app.record_list.isEmpty() && app.music_list.isEmpty());
        // The path has to exist on disk as a folder, not only as a string, and it has to lie under
        // the VERSION_PATH that PathUtil.initPath set up.
        assertTrue(new File(app.getPath()).isDirectory());
        assertTrue(app.getPath().startsWith(PathUtil.VERSION_PATH));
        // Neither sound call is followed by an assertion: they only have to run without throwing
        // once initSound has run.
        app.playSound();
        app.playSound1();
    }

    @Test
    public void savedNameFromEitherPreferencesHelperWins() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The value is written before initApp runs, so the name it loads is the stored one instead
        // of the default "RxDrone" the first test sees.
        com.Util.PreferencesHelper.putStringValue(app, "key_root_path_name", "My drone");
        app.initApp();
        assertEquals("My drone", app.getAppName());
    }
}
