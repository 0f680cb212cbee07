/*
 * Holds the options for opening one document: the local path or URL, the display name, network
 * settings for online files, the screen-capture and delete-after-open flags, and a watermark. Only
 * setFilePath and setShowName return the object, so just those two setters can be chained; the
 * other setters return nothing. toString prints every field, and it prints the nested request
 * config and watermark through their own toString.
 */
package com.elrario.uniplugin.reader.bean;

import com.elrario.uniplugin.reader.watermark.Watermark;

import java.io.Serializable;

public class ConfigParams implements Serializable {
    /*文件路径或者url*/
    protected String filePath;
    /**文件显示名称**/
    protected String showName;
    /**下载或者加载文件网络请求配置参数,如果filepath是url路径，则该参数不能为空*/
    protected RequestFileConfig requestOnlineFileConfig;
    /**是否禁止截屏**/
    protected boolean isDisableScreen;
    /*打开文件后是否删除原始文件*/
    protected boolean isDeleteFile;
    /*水印参数*/
    protected Watermark watermark;

    public boolean isDisableScreen() {
        return isDisableScreen;
    }

    public void setDisableScreen(boolean disableScreen) {
        isDisableScreen = disableScreen;
    }

    public boolean isDeleteFile() {
        return isDeleteFile;
    }

    public void setDeleteFile(boolean deleteFile) {
        isDeleteFile = deleteFile;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns this, so a caller can write new ConfigParams().setFilePath(p).setShowName(n).
     */
    public ConfigParams setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getShowName() {
        return showName;
    }

    public ConfigParams setShowName(String showName) {
        this.showName = showName;
        return this;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    public RequestFileConfig getRequestOnlineFileConfig() {
        return requestOnlineFileConfig;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    /**
     * The value is stored as given; nothing here checks it against whether filePath is a URL.
     */
    public void setRequestOnlineFileConfig(RequestFileConfig requestOnlineFileConfig) {
        this.requestOnlineFileConfig = requestOnlineFileConfig;
    }

    @Override
    public String toString() {
        return "ConfigParams{" +
                "filePath='" + filePath + '\'' +
                ", showName='" + showName + '\'' +
                ", requestOnlineFileConfig=" + requestOnlineFileConfig +
                ", isDisableScreen=" + isDisableScreen +
                ", isDeleteFile=" + isDeleteFile +
                ", watermark=" + watermark +
                '}';
    }
}
