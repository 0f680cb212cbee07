/*
 * Shows a document by handing an empty FrameLayout, the activity and the file path to the
 * ReaderEngineImpl singleton, which renders into that container. The file is opened in
 * onActivityCreated, after onCreateView has created the container, and opened again into the same
 * container on each configuration change. onDestroy passes the same three values back to the
 * engine.
 */
package com.elrario.uniplugin.reader.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.plugin.reader.ReaderEngineImpl;
import io.dcloud.plugin.reader.utils.LogUtils;

public class WpsFragment extends AbsBaseFragment {
    private static final String TAG = "WpsFragment";
    private FrameLayout mFrameLayout;

    public WpsFragment(String filePath) {
        super(filePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container starts empty and is filled by the engine.
        mFrameLayout = new FrameLayout(mActivity);
        return mFrameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReaderEngineImpl.get().openFile(mActivity, mFrameLayout, mFilePath);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.d(TAG, "onConfigurationChanged:" + newConfig.orientation);
        // Opens the file again into the same container, for example after an orientation change.
        // Android calls this only for changes the activity declares it handles itself.
        ReaderEngineImpl.get().openFile(mActivity, mFrameLayout, mFilePath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the same activity, container and path that were used to open the file, so the
        // engine receives the same values it was given when opening.
        ReaderEngineImpl.get().onDestroy(mActivity,mFrameLayout,mFilePath);
    }
}
