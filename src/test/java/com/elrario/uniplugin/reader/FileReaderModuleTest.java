/*
 * Checks how FileReaderModule turns JS options into a PreviewActivity start. Each open is read
 * back from the next started intent, whose configParams extra carries the parsed ConfigParams. The
 * tests cover the path rules across the openFile overloads, nested option beans, the success
 * callback, and the close callback sent when the preview is destroyed.
 */
package com.elrario.uniplugin.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrario.uniplugin.reader.bean.ConfigParams;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FileReaderModuleTest {
    private static ConfigParams started() {
        // Also asserts that the intent targets PreviewActivity, so every test that reads the
        // parameters checks the target too.
        Intent intent = Previews.startedIntent();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        return (ConfigParams) intent.getSerializableExtra("configParams");
    }

    @Test
    public void getPackageNameIsTheHostsPackage() {
        FileReaderModule module = new FileReaderModule();
        // The module reads its host through mWXSDKInstance, so it is set by hand here.
        module.mWXSDKInstance = new UniSDKInstance(Previews.host());
        assertEquals("com.elrario.uniplugin.reader", module.getPackageName());
    }

    @Test
    public void openFileWithOptionsTakesThePathFromThemAndReportsSuccess() {
        FileReaderModule module = Previews.module();
        // The one-argument overload takes its path from the filePath option.
        module.openFile(JSON.parseObject("{\"filePath\":\"/sdcard/a.docx\",\"showName\":\"A\"}"));
        assertEquals("/sdcard/a.docx", started().getFilePath());

        Previews.Recorder callback = new Previews.Recorder();
        module.openFile(JSON.parseObject("{\"filePath\":\"/sdcard/b.pdf\"}"), callback);
        assertEquals("/sdcard/b.pdf", started().getFilePath());
        // The callback gets exactly one object, with code success, serialised here to compare the
        // whole JSON.
        assertEquals("{\"code\":\"success\"}", JSON.toJSONString(callback.data.get(0)));
    }

    @Test
    public void anExplicitPathWinsAndAnEmptyOneKeepsTheOptions() {
        FileReaderModule module = Previews.module();
        // A non-empty path argument overrides the filePath option.
        module.openFile("/sdcard/explicit.txt", JSON.parseObject("{\"filePath\":\"/sdcard/option.txt\"}"));
        assertEquals("/sdcard/explicit.txt", started().getFilePath());
        // An empty path argument counts as absent, so the option's path is used.
        module.openFile("", JSON.parseObject("{\"filePath\":\"/sdcard/option.txt\"}"), new Previews.Recorder());
        assertEquals("/sdcard/option.txt", started().getFilePath());
    }

    @Test
    public void nestedOptionsBecomeTheirBeans() {
        // fastjson maps the nested watermark and requestOnlineFileConfig objects to their bean
        // types and the header object to a map; the four-argument overload must still open with a
        // null close callback.
        Previews.module().openFile("/sdcard/a.docx", JSON.parseObject("{\"disableScreen\":true,\"deleteFile\":true,"
                + "\"watermark\":{\"showText\":\"secret\"},"
                + "\"requestOnlineFileConfig\":{\"downloadTitle\":\"T\",\"downloadFirst\":true,\"addRequestHeaders\":{\"Cookie\":\"c=1\"}}}"),
                new Previews.Recorder(), null);
        ConfigParams params = started();
        assertTrue(params.isDisableScreen());
        assertTrue(params.isDeleteFile());
        assertEquals("secret", params.getWatermark().getShowText());
        assertEquals("T", params.getRequestOnlineFileConfig().getDownloadTitle());
        assertTrue(params.getRequestOnlineFileConfig().isDownloadFirst());
        assertEquals(Collections.singletonMap("Cookie", "c=1"), params.getRequestOnlineFileConfig().getAddRequestHeaders());
    }

    @Test
    public void closingThePreviewCallsTheCloseCallbackOfTheLastOpen() throws Exception {
        Previews.Recorder closeCallback = new Previews.Recorder();
        // A real one-byte file, so the preview opens without failing on a missing path.
        String path = Previews.file("a.txt", new byte[]{'a'}).getPath();
        ActivityController<PreviewActivity> first = Previews.open(path, "{}", closeCallback);
        long before = System.currentTimeMillis();
        // Destroying the activity is what fires the close callback.
        first.pause().stop().destroy();
        JSONObject data = (JSONObject) closeCallback.data.get(0);
        // closetime must be a millisecond timestamp taken between the open and the end of destroy.
        assertTrue(data.getLongValue("closetime") >= before && data.getLongValue("closetime") <= System.currentTimeMillis());

        // Opening again with no close callback drops the earlier one, so closing this preview
        // leaves the count at one.
        Previews.open(path, "{}", null).pause().stop().destroy();
        assertEquals(1, closeCallback.data.size());
    }
}
