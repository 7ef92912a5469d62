/*
 * Keeps the application context from init in a static field and posts each toast to the main
 * looper, so show works from any thread; before init, calls do nothing.
 */
package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread, on the application context given to init.
 */
public class ToastUtils {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context appContext) {
        // The application context outlives any Activity, so holding it statically keeps no screen
        // alive.
        context = appContext.getApplicationContext();
    }

    public static void show(int resId) {
        if (context != null) {
            show(context.getString(resId));
        }
    }

    public static void show(final String text) {
        // Read once into a local so the posted Runnable uses the context seen at call time.
        final Context c = context;
        if (c == null || text == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
