/*
 * Stand-in for the reader library io.dcloud.plugin.reader (not served): the display's size in
 * pixels.
 */
package io.dcloud.plugin.reader.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
