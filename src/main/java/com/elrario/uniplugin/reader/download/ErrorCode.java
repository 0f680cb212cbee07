/*
 * Turns download failures into numeric codes and Chinese user messages. getErrorCode maps an
 * exception type to one of the negative constants, and getMsg looks a code up in a static map that
 * init fills. handle combines them: an exception, when present, decides the code, and otherwise
 * the HTTP status is used as the code. The result goes to the callback's onError and to the log.
 */
package com.elrario.uniplugin.reader.download;

import android.content.Context;

import io.dcloud.plugin.reader.utils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public class ErrorCode {
    private static final String TAG = "ErrorCode";

    public static final int UNKNOW_ERROR = 0;// 未知异常
    public static final int NO_NETWORK = -1;// 无网络错误
    public static final int CONNECTION_SERVER_ERROR = -2;// 连接服务器错误
    public static final int PARAMETER_ERROR = -3;// 参数错误
    public static final int PARSE_JSON_ERROR = -4;// 解析Json错误
    public static final int RESPONSE_ERROR = -5;// 服务器响应异常
    public static final int HOST_ERROR = -6;// 主机Host错误
    public static final int SOCKET_TIMEOUT = -7;// 请求超时
    public static final int UNKNOW_HOST = -8;//网络访问异常，请检查网络
    public static final int CONNECTION_ERROR = -9;// 连接服务器异常
    public static final int VERIFY_CA_FAIL = -16;//校验ssl失败
    public static final int FILE_FORMAT_ERROR = -17;//不支持上传的文件格式
    public static final int INVALID_GOLBAL_REQUEST = 6068;//无效的全局请求

    /**
     * A shared static map; getMsg fills it on first use while it is empty, and init can also be
     * called directly to fill it ahead of time.
     */
    private static final Map<Integer, String> status = new HashMap<Integer, String>();

    /**
     * 初始化错误描述
     */
    public static void init() {
        status.put(UNKNOW_ERROR, "请求异常，请检查网络再重试");
        status.put(NO_NETWORK, "网络异常，请检查网络再重试");
        status.put(CONNECTION_SERVER_ERROR, "服务器连接异常，请检查网络再重试");
        status.put(PARAMETER_ERROR, "请求参数异常，请联系管理员");
        status.put(PARSE_JSON_ERROR, "解析数据异常，请联系管理员");
        status.put(RESPONSE_ERROR, "服务器返回信息异常，请联系管理员");
        status.put(HOST_ERROR, "不存在服务器，请联系管理员");
        status.put(SOCKET_TIMEOUT, "请求超时，请检查网络再重试");
        status.put(UNKNOW_HOST, "网络访问异常，请检查网络再重试");
        status.put(CONNECTION_ERROR, "连接服务器异常，请检查网络再重试");
        status.put(VERIFY_CA_FAIL, "证书校验异常，请检查网络再重试");
        status.put(FILE_FORMAT_ERROR, "不支持上传的文件格式，请联系管理员");
        status.put(INVALID_GOLBAL_REQUEST, "请求校验未通过，请联系管理员");
    }

    /**
     * 获取错误描述信息
     *
     * @param statusCode 错误状态码
     * @return 错误描述文本
     */
    public static String getMsg(int statusCode) {
        if (status.isEmpty()) {
            init();
        }
        // Codes not in the map, such as an HTTP status 404 passed on by handle, get a generic text
        // with the number appended.
        return status.get(statusCode) == null ? "网络请求发生异常,状态码" + statusCode : status.get(statusCode).toString();
    }

    public static int getErrorCode(Exception e) {
        // The checks run in order and the first match wins. A plain IOException counts as a
        // certificate failure only if its message contains both "Hostname" and "was not verified".
        // Other exceptions, other IOExceptions among them, become CONNECTION_SERVER_ERROR.
        if(e!=null){
            if (e instanceof SocketTimeoutException) {
                return SOCKET_TIMEOUT;
            } else if (e instanceof UnsupportedEncodingException) {
                return PARAMETER_ERROR;//请求参数也可能出现该类型错误
            } else if (e instanceof IllegalArgumentException) {
                return HOST_ERROR;
            } else if (e instanceof IllegalStateException) {
                return RESPONSE_ERROR;
            } else if (e instanceof UnknownHostException) {
                return UNKNOW_HOST;
            } else if (e instanceof ConnectException) {
                return CONNECTION_ERROR;
            }else if (e instanceof SSLHandshakeException ||e instanceof KeyStoreException ||e instanceof NoSuchAlgorithmException||e instanceof KeyManagementException
                    ||(e instanceof IOException && e.getMessage()!=null&&e.getMessage().contains("Hostname")&&e.getMessage().contains("was not verified"))) {
                return VERIFY_CA_FAIL;
            } else {
                return CONNECTION_SERVER_ERROR;//服务器异常
            }
        }
        // A null exception gives UNKNOW_ERROR, which is 0.
        return UNKNOW_ERROR;
    }

    public static void handle(Context context,  int httpCode,Exception e,DownloadOnlineFileCallback callback) {
        int statusCode;
        // Example: a 500 response with no exception reports code 500 with the generic text, while
        // a SocketTimeoutException reports SOCKET_TIMEOUT whatever httpCode is.
        if(e!=null){
            statusCode = getErrorCode(e);
        }else{
            statusCode = httpCode;
        }
        // onError is called only when both callback and context are non-null; the log line is
        // written in every case.
        if(callback!=null&&context!=null){
            callback.onError(statusCode,getMsg(statusCode));
        }
        LogUtils.e(TAG, "httpcode:"+httpCode+" "+getMsg(statusCode)  ,e);
    }

}
