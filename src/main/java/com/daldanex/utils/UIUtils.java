package com.daldanex.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * The application context and unit helpers for the album views.
 */
public class UIUtils {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static int dp2px(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
