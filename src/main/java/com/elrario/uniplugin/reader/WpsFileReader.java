/*
 * Prepares and starts the document engine off the main thread. A single worker task first deletes
 * any earlier data.so under filesDir/tbs/dex/ and makes sure that directory exists. It then hands
 * the assets, the file name, the paths and this class's loader to the native initEngineAsync.
 * Finally it asks ReaderEngineImpl to initialize and report to the callback. The two steps run in
 * this order on the same thread.
 */
package com.elrario.uniplugin.reader;

import android.content.Context;

import com.elrario.nativelib.HL_FileReader;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.plugin.reader.ReaderEngineImpl;
import io.dcloud.plugin.reader.callback.ITbsReaderCallback;
import io.dcloud.plugin.reader.utils.CommonUtils;
import io.dcloud.plugin.reader.utils.LogUtils;

import java.io.File;

/**
 * Wps的初始化工作
 */
public class WpsFileReader {
    private static final String TAG = "WpsFileReader";

    public static void initEngineAsync(UniAppHookProxy uniAppHookProxy, Context context, ITbsReaderCallback readerCallback) {
        CommonUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                //加载wps文件
                loadDexAndSetReaderEngine(context, uniAppHookProxy);
                //异步init
                ReaderEngineImpl.get().initEngineAsync(context, readerCallback);
            }
        });
    }


    /**
     * 删除旧的data.so并确保目录存在，然后交由native层从assets加载引擎
     */
    private static void loadDexAndSetReaderEngine(Context context, UniAppHookProxy uniAppHookProxy) {
        String dexDir = context.getFilesDir().getAbsolutePath() + "/tbs/dex/";
        String soPath = dexDir + "data.so";
        LogUtils.d(TAG, "initEngineAsync stringFromJNI：");
        File soFile=new File(soPath);
        // The earlier copy is removed on every start, so no stale file sits at soPath when the
        // native call runs.
        if (soFile.exists()){
            soFile.delete();
        }
        if (!soFile.exists()) {
            File file = soFile.getParentFile();
            if (file != null) {
                file.mkdirs();
            }
        }
        // oatPath is passed as null, and the String the native call returns is ignored.
        HL_FileReader.initEngineAsync(uniAppHookProxy, context.getAssets(), "data.so", dexDir, soPath, null, WpsFileReader.class.getClassLoader());
    }
}
