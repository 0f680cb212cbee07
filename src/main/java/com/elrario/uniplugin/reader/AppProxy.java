/*
 * Starts the file reader engine whenever the main process or a sub-process is created, passing
 * itself as the hook proxy and logging which thread started the work and what result code and
 * message came back.
 */
package com.elrario.uniplugin.reader;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.plugin.reader.callback.ITbsReaderCallback;
import io.dcloud.plugin.reader.utils.LogUtils;

public class AppProxy implements UniAppHookProxy {
    private static final String TAG = "AppProxy";

    @Override
    public void onCreate(Application application) {
        initFileReader(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {
        initFileReader(application);

    }

    private void initFileReader(Application application) {
        LogUtils.d(TAG, "initEMM: " + Thread.currentThread().getName());
        // Init runs on a background thread, and the callback only logs, so a failed init is not
        // reported anywhere else.
        WpsFileReader.initEngineAsync(this, application, new ITbsReaderCallback() {
            @Override
            public void initResult(int result, String errMsg) {
                LogUtils.d(TAG, "initCallBack code: " + result + ",message:" + errMsg);
            }
        });
    }
}
