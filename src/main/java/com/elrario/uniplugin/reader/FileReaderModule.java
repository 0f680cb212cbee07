/*
 * Exposes openFile to the uni-app JS side. Every overload ends in doOpenFile, which registers the
 * close callback, starts PreviewActivity and reports success. The path-taking overload parses
 * watermark and requestOnlineFileConfig separately, fills empty defaults for them, and lets a
 * non-empty filePath argument override the one inside options.
 */
package com.elrario.uniplugin.reader;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrario.uniplugin.reader.bean.ConfigParams;
import com.elrario.uniplugin.reader.bean.RequestFileConfig;
import com.elrario.uniplugin.reader.watermark.Watermark;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.plugin.reader.callback.CloseTbsCallback;
import io.dcloud.plugin.reader.callback.CloseTbsCallbackManager;
import io.dcloud.plugin.reader.utils.LogUtils;

public class FileReaderModule extends UniModule {
  private String TAG = "FileReaderModule";

  @UniJSMethod(uiThread = true)
  public String getPackageName() {
    return mWXSDKInstance.getContext().getPackageName();
  }

  @UniJSMethod(uiThread = true)
  public void openFile(JSONObject options) {
    openFile(options, null);
  }

  @UniJSMethod(uiThread = true)
  public void openFile(String filePath, JSONObject options) {
    openFile(filePath, options, null);
  }

  @UniJSMethod(uiThread = true)
  public void openFile(JSONObject options, UniJSCallback callback) {
    // Here no default Watermark or RequestFileConfig is set, so either may stay null;
    // PreviewActivity checks both for null before use.
    ConfigParams configParams = JSON.parseObject(options.toJSONString(), ConfigParams.class);
    LogUtils.i(TAG, "openFile filePath：" + configParams.getFilePath());
    doOpenFile(configParams, callback, null);
  }

  @UniJSMethod(uiThread = true)
  public void openFile(String filePath, JSONObject options, UniJSCallback callback) {
    openFile(filePath, options, callback, null);
  }

  @UniJSMethod(uiThread = true)
  public void openFile(String filePath, JSONObject options, UniJSCallback callback, UniJSCallback closeCallback) {
    LogUtils.i(TAG, "openFile filePath：" + filePath);
    Watermark watermark = null;
    // The nested objects are parsed on their own and then removed, so the remaining options are
    // parsed into ConfigParams without them.
    if (options.containsKey("watermark")) {
      watermark = JSON.parseObject(options.getJSONObject("watermark").toJSONString(), Watermark.class);
      options.remove("watermark");
    }
    RequestFileConfig requestOnlineFileConfig = null;
    if (options.containsKey("requestOnlineFileConfig")) {
      requestOnlineFileConfig = JSON.parseObject(options.getJSONObject("requestOnlineFileConfig").toJSONString(), RequestFileConfig.class);
      options.remove("requestOnlineFileConfig");
    }
    ConfigParams configParams = JSON.parseObject(options.toJSONString(), ConfigParams.class);
    // Missing sections fall back to empty beans, so PreviewActivity gets non-null objects from
    // this path.
    configParams.setWatermark(watermark == null ? new Watermark() : watermark);
    configParams.setRequestOnlineFileConfig(requestOnlineFileConfig == null ? new RequestFileConfig() : requestOnlineFileConfig);
    LogUtils.i(TAG, "openFile configParams：" + configParams.toString());
    // An empty filePath argument keeps whatever filePath came inside options.
    if (!TextUtils.isEmpty(filePath)) {
      configParams.setFilePath(filePath);
    }
    doOpenFile(configParams, callback, closeCallback);

  }

  private void doOpenFile(ConfigParams configParams, UniJSCallback callback, UniJSCallback closeCallback) {
    // Each call sets the close callback again. PreviewActivity.onDestroy notifies the same
    // manager, and a non-null closeCallback then receives {closetime: current epoch millis}.
    CloseTbsCallbackManager.getInstance().setCloseTbsCallback(new CloseTbsCallback() {
      @Override
      public void onClose() {
        if (closeCallback != null) {
          JSONObject data = new JSONObject();
          data.put("closetime", System.currentTimeMillis());
          closeCallback.invoke(data);
        }
      }
    });
    PreviewActivity.start(mWXSDKInstance.getContext(), configParams);
    // Success is sent as soon as the start request is made, whether or not the file later opens.
    if (callback != null) {
      JSONObject data = new JSONObject();
      data.put("code", "success");
      callback.invoke(data);
    }
  }
}
