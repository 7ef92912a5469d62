package com.belrelin.bean;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.Util.WifiHelper;
import com.belrelin.rxdrone.MainApplication;
import com.fh.listener.OnWifiCallBack;

/**
 * Base of the app's screens: the application, the Wi-Fi helper (a screen that is an
 * OnWifiCallBack registers itself for its events and is let go here when it ends) and a log tag;
 * each screen is kept on the application's stack while it exists.
 */
public class BaseActivity extends AppCompatActivity {
    public static MainApplication mApplication;
    public static WifiHelper mWifiHelper;
    protected String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so that anything restored during it finds the application and
        // helper. Both are static and shared by all screens.
        mApplication = (MainApplication) getApplication();
        mWifiHelper = WifiHelper.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
        mApplication.pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        mApplication.popActivity(this);
        if (this instanceof OnWifiCallBack) {
            // If this was the last callback, the helper also unregisters its Wi-Fi receiver.
            mWifiHelper.unregisterOnWifiCallback((OnWifiCallBack) this);
        }
        super.onDestroy();
    }
}
