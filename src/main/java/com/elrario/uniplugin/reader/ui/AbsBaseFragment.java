/*
 * Keeps, for each preview fragment, the file path given at construction and the hosting activity
 * it gets on attach, so subclasses can read both once attached.
 */
package com.elrario.uniplugin.reader.ui;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the preview fragments: holds the path of the file shown and the activity the fragment
 * is attached to.
 */
public abstract class AbsBaseFragment extends Fragment {
    protected String mFilePath;
    protected Activity mActivity;

    public AbsBaseFragment(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the context is an Activity, and mActivity is null until the fragment
        // attaches.
        mActivity = (Activity) context;
    }
}
