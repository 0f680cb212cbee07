/*
 * Carries the settings for a document that comes from the network. Two of its texts change meaning
 * with the mode: they are either a saved name and path, or a step title and note for stepwise
 * download. It also holds the download-first flag and extra request headers. It is a plain
 * Serializable holder with no checks, and each setter just stores its value.
 */
package com.elrario.uniplugin.reader.bean;

import java.io.Serializable;
import java.util.Map;

public class RequestFileConfig implements Serializable {
    /**下载网络文件保存的名称,或者是分步下载的分步标题**/
    protected String downloadTitle;
    /**下载网络文件保存的路径,或者是分步下载的说明**/
    protected String downloadMsg;
    /**是否启动先下载后打开,默认false,当传入的是在线路径时有效**/
    protected boolean isDownloadFirst;
    /*添加的请求头*/
    protected Map<String,String> addRequestHeaders;

    public void setDownloadMsg(String downloadMsg) {
        this.downloadMsg = downloadMsg;
    }

    public Map<String, String> getAddRequestHeaders() {
        return addRequestHeaders;
    }

    /**
     * The map is kept by reference, not copied, so later changes by the caller show up through the
     * getter and in toString.
     */
    public void setAddRequestHeaders(Map<String, String> addRequestHeaders) {
        this.addRequestHeaders = addRequestHeaders;
    }

    /**获取分部下载时的说明文本**/
    public String getDownloadMsg() {
        return downloadMsg;
    }

    public void setDownloadTitle(String downloadTitle) {
        this.downloadTitle = downloadTitle;
    }

    public String getDownloadTitle() {
        return downloadTitle;
    }

    /**
     * Set from the options' downloadFirst; an online audio or video file is then downloaded before
     * it is shown.
     */
    public boolean isDownloadFirst() {
        return isDownloadFirst;
    }

    public void setDownloadFirst(boolean downloadFirst) {
        isDownloadFirst = downloadFirst;
    }

    @Override
    public String toString() {
        return "RequestFileConfig{" +
                "downloadTitle='" + downloadTitle + '\'' +
                ", downloadMsg='" + downloadMsg + '\'' +
                ", isDownloadFirst=" + isDownloadFirst +
                ", addRequestHeaders=" + addRequestHeaders +
                '}';
    }
}
