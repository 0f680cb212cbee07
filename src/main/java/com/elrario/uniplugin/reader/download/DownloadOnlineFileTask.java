/*
 * Downloads one URL into a directory on an AsyncTask and reports through
 * DownloadOnlineFileCallback. onPreExecute checks connectivity and creates the directory on the
 * main thread. doInBackground sends a GET with the caller's headers, works out a file name from
 * Content-Disposition or the URL, and streams the body to destPath plus that name while publishing
 * progress. onPostExecute then calls onSuccess, or passes the HTTP code and any caught exception
 * to ErrorCode.handle. The worker thread writes fileName, httpCode, resultfilepath and exception,
 * and onPostExecute reads them afterwards.
 */
package com.elrario.uniplugin.reader.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import io.dcloud.plugin.reader.utils.CommonUtils;
import io.dcloud.plugin.reader.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

public class DownloadOnlineFileTask extends AsyncTask<String, Long, Boolean> {
    private static final String TAG = "DownloadOnlineFileTask";
    /**
     * 保存文件路径
     **/
    private String destPath;
    /**
     * 文件名
     **/
    private String fileName = "";
    /**
     * 下载的文件访问地址
     **/
    private String downloadUrl;
    /**
     * 返回code
     **/
    private int httpCode = 0;
    //返回的文件路径
    private String resultfilepath = "";
    //请求头数据
    private Map<String, String> header;
    private Context context;

    private DownloadOnlineFileCallback callback;
    //异常信息
    private Exception exception = null;
    //文件大小
    private long currentStreamSize = 0;
    //当前下载的size
    private long currentSize = 0;

    /**
     * destPath is joined to the file name by plain string concatenation, so it needs a trailing
     * separator: "/sdcard/docs/" with a.pdf gives /sdcard/docs/a.pdf, but "/sdcard/docs" would
     * give /sdcard/docsa.pdf.
     */
    public DownloadOnlineFileTask(Context context, Map<String, String> header, String destPath, DownloadOnlineFileCallback callback) {
        this.context = context;
        this.callback = callback;
        this.header = header;
        this.destPath = destPath;
    }

    @Override
    protected void onPreExecute() {
        // Without a network the error is reported here and the task is cancelled; a cancelled
        // AsyncTask calls onCancelled instead of onPostExecute, so no second error follows.
        if (!CommonUtils.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onError(ErrorCode.NO_NETWORK, ErrorCode.getMsg(ErrorCode.NO_NETWORK));
            }
            cancel(false);
        } else {
            if (callback != null) {
                callback.onStart();
            }
            File destdir = new File(destPath);
            if (!destdir.exists()) {
                destdir.mkdirs();
            }
        }
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        downloadUrl = params[0];
        //写入流文件
        InputStream is = null;
        RandomAccessFile raf = null;
        FileInputStream fis = null;
        HttpURLConnection urlConnection = null;
        boolean isreturn = false;
        try {
            urlConnection = RequestUtil.init(context, downloadUrl, "GET");
            //设置系统语言
            urlConnection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            //添加头数据
            if (header != null) {
                // Caller headers are set after Accept-Language, so a caller-supplied
                // Accept-Language replaces the system one.
                for (String key : header.keySet()) {
                    urlConnection.setRequestProperty(key, header.get(key));
                }
            }
            LogUtils.i(TAG, "Cookie:" + urlConnection.getRequestProperty("Cookie"));
            urlConnection.connect();

            httpCode = urlConnection.getResponseCode();
            // getContentLength is -1 when the server sends no length; then the existing-file check
            // below cannot match, and progress reports -1 as the maximum.
            currentStreamSize = urlConnection.getContentLength();
            //响应头包含文件信息以及一些文件信息编码
            String encodeFileName = urlConnection.getHeaderField("Content-Disposition");
            LogUtils.i(TAG, "Content-Disposition:" + encodeFileName);
            //尝试filename解析法
            if (TextUtils.isEmpty(fileName)) {
                // A plain filename= parameter is tried first. "filename*=" does not contain that
                // substring, so the encoded form falls to the next branch. For attachment;
                // filename="r.pdf" the loop finds the filename= part and strips the key and
                // quotes, leaving r.pdf.
                if (!TextUtils.isEmpty(encodeFileName) && encodeFileName.contains("filename=")) {
                    String[] parts = encodeFileName.split(";");
                    for (String str : parts) {
                        if (str.trim().startsWith("filename=")) {
                            fileName = str.replace("filename=", "").replace("\"", "").trim();
                            break;
                        }
                    }
                    //只保留文件名，防止写到保存目录之外
                    if (fileName.contains("/")) {
                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    }
                } else if (!TextUtils.isEmpty(encodeFileName) && encodeFileName.contains("filename*=")) {
                    //filename*= 解析法
                    encodeFileName = encodeFileName.split("filename\\*=")[1].replaceAll("\"", "");
                    String charset = encodeFileName.split("''")[0];
                    encodeFileName = encodeFileName.split("''")[1];
                    try {
                        fileName = URLDecoder.decode(encodeFileName, charset);
                        if (fileName.contains("/")) {
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "encodeFileName:" + encodeFileName + " charset:" + charset + ",error:" + e.getMessage());
                    }
                }
            }
            if (TextUtils.isEmpty(fileName)) {
                int startIndex = downloadUrl.lastIndexOf("/") + 1;
                int askCharEndIndex = downloadUrl.lastIndexOf("?");//防止 ?服务单的方式
                if (askCharEndIndex <= startIndex || askCharEndIndex > downloadUrl.length()) {
                    askCharEndIndex = downloadUrl.length();
                }
                fileName = downloadUrl.substring(startIndex, askCharEndIndex);
                // A segment such as dl;filename=c.pdf keeps only what follows the last filename=,
                // here c.pdf.
                if (fileName.contains("filename=")) {
                    fileName = fileName.substring(fileName.lastIndexOf("filename=") + "filename=".length(), fileName.length());
                }
                fileName = URLDecoder.decode(fileName, "UTF-8");
            } else {
                // When the header gave a name, the URL's last segment wins if it ends with the
                // same extension: a header name r.pdf and a URL ending x%20y.pdf give "x y.pdf".
                // The segment keeps any query, so x.pdf?t=1 does not match and the header name
                // stays.
                String format = fileName.substring(fileName.lastIndexOf(".") + 1);
                String encodefileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);//最后的文件名称
                if (!TextUtils.isEmpty(encodefileName) && encodefileName.endsWith(format)) {
                    fileName = URLDecoder.decode(encodefileName, "UTF-8");
                }
            }
            //解码后只保留文件名，防止写到保存目录之外
            fileName = new File(fileName).getName();
            if (httpCode == HttpURLConnection.HTTP_OK || httpCode == HttpURLConnection.HTTP_PARTIAL) {
                is = urlConnection.getInputStream();
                resultfilepath = destPath + fileName;//目标要完整的路径
                File file = new File(resultfilepath);

                if (!file.exists()) {
                    file.createNewFile();
                }else if(file.length() == currentStreamSize){
                    isreturn = true;//文件已存在
                    return true;
                }
                raf = new RandomAccessFile(file, "rwd");
                raf.seek(0);
                // An older, longer file of the same name must not leave its tail behind.
                raf.setLength(0);
                byte[] bytes = new byte[2048];
                int actualLength = 0;//请求过程中的实际进度
                while ((actualLength = is.read(bytes, 0, bytes.length)) > 0) {
                    // On cancel the loop stops with a partial file left on disk and the result is
                    // false; AsyncTask then calls onCancelled, not onPostExecute.
                    if (isCancelled()) {
                        break;
                    }
                    raf.write(bytes, 0, actualLength);
                    currentSize = currentSize + actualLength;
                    publishProgress(currentSize, currentStreamSize);
                }
                if (isCancelled()) {
                    isreturn = false;
                } else {
                    if (file.exists()) {
                        fis = new FileInputStream(file);
                        currentStreamSize = fis.available();
                    }
                    isreturn = true;
                }
            } else {
                // Any other status, for example 404, returns false with no exception, so
                // ErrorCode.handle reports the HTTP code itself.
                isreturn = false;
            }
        } catch (Exception e) {
            // The caught exception is kept so that onPostExecute can map it to an error code
            // through ErrorCode.getErrorCode.
            isreturn = false;
            exception = e;
            LogUtils.i(TAG, "currentStreamSize:" + currentStreamSize + " downloadurl:" + downloadUrl + " e:" + e.getMessage());
        } finally {
            try {//可能流为空
                if (is != null) {
                    is.close();
                }
                if (raf != null) {
                    raf.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                exception = e;
                LogUtils.e(TAG, "e:" + e.getMessage());
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return isreturn;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (callback != null) {
            callback.onLoading(values[0], values[1]);
        }
    }

    @Override
    protected void onCancelled(Boolean success) {
        super.onCancelled(success);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {//加载成功
            if (callback != null) {
                callback.onSuccess(resultfilepath, fileName);
            }
        } else {//加载失败
            if (callback != null) {
                // httpCode stays 0 if the failure came before a response; when an exception is
                // present, the exception decides the code.
                ErrorCode.handle(context, httpCode, exception, callback);
            }
        }
    }

    private String cnToUnicode(String cn) {
        char[] chars = cn.toCharArray();
        StringBuilder returnStr = new StringBuilder();
        for (char c : chars) {
            returnStr.append("%u").append(Integer.toString(c, 16));
        }
        return returnStr.toString();
    }
}
