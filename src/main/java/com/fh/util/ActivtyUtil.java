/*
 * Wraps Toast.makeText with the short duration and shows it at once on the caller's thread.
 */
package com.fh.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Small screen helpers.
 */
public class ActivtyUtil {

    public static void openToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
