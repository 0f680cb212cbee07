/*
 * Builds a horizontal progress dialog with its texts set and leaves it unshown; callers show it
 * and set progress themselves.
 */
package com.elrario.uniplugin.reader.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {
    /**
     * A horizontal progress dialog from 0 to 100; it is created, not shown.
     */
    public static ProgressDialog create(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Progress is read as a percentage, so callers pass values from 0 to 100.
        dialog.setMax(100);
        return dialog;
    }
}
