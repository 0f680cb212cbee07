/*
 * Stand-in for the reader library's engine (a closed document renderer, not served). It renders
 * nothing: openFile puts a plain view into the given layout that shows the file's name and its
 * size on disk, and onDestroy takes that view out.
 */
package io.dcloud.plugin.reader;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.dcloud.plugin.reader.callback.ITbsReaderCallback;

import java.io.File;

public class ReaderEngineImpl {
    private static final ReaderEngineImpl INSTANCE = new ReaderEngineImpl();
    private static final String VIEW_TAG = "ReaderEngineImpl";

    public static ReaderEngineImpl get() {
        return INSTANCE;
    }

    /** Reports 0 when the engine folder prepared by the caller exists, else -1. */
    public void initEngineAsync(Context context, ITbsReaderCallback callback) {
        File dexDir = new File(context.getFilesDir(), "tbs/dex");
        if (dexDir.isDirectory()) {
            callback.initResult(0, "engine ready: " + dexDir.getAbsolutePath());
        } else {
            callback.initResult(-1, "engine folder missing: " + dexDir.getAbsolutePath());
        }
    }

    public void openFile(Activity activity, ViewGroup layout, String filePath) {
        onDestroy(activity, layout, filePath);
        File file = new File(filePath);
        TextView view = new TextView(activity);
        view.setTag(VIEW_TAG);
        view.setGravity(Gravity.CENTER);
        view.setText(file.getName() + "\n" + (file.isFile() ? file.length() + " B" : "文件不存在"));
        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onDestroy(Activity activity, ViewGroup layout, String filePath) {
        View view = layout == null ? null : layout.findViewWithTag(VIEW_TAG);
        if (view != null) {
            layout.removeView(view);
        }
    }
}
