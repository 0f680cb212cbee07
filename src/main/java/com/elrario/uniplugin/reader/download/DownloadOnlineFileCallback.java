/*
 * Receives a download's progress: a start signal, repeated byte counts, then an error code and
 * message, or the saved path and name.
 */
package com.elrario.uniplugin.reader.download;

/**
 * 下载在线文档回调
 */
public interface DownloadOnlineFileCallback {

    void onStart();

    //回调进度
    void onLoading(long currentSize, long maxSize);

    //回调error信息
    void onError(int errorCode, String msg);

    //回调成功信息
    void onSuccess(String savePath, String fileName);
}
