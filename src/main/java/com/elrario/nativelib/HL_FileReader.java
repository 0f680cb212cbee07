/*
 * Binds Java to the native library hl_filereader, which is loaded once when the class initializes;
 * both methods run entirely in native code.
 */
package com.elrario.nativelib;

import android.content.res.AssetManager;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class HL_FileReader {
    static {
        System.loadLibrary("hl_filereader");
    }
    public static native boolean check();
    public static native String initEngineAsync(UniAppHookProxy proxy, AssetManager am,String wpsCoreFileName,
                                                String dexDir,String soSavePath,String oatPath,ClassLoader initClassLoader);
}
