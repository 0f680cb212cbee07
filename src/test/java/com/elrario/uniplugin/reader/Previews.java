/*
 * Helpers play the uni-app host's part in the tests. They build resumed FragmentActivity hosts and
 * a FileReaderModule bound to a page instance. open chains module(), startedIntent() and
 * Robolectric's activity builder, so a PreviewActivity is created from exactly the intent the
 * module asked Android to start. until polls the main looper while background work catches up, and
 * shown and the tests build on it. file and image write fixtures into the app's cache dir.
 */
package com.elrario.uniplugin.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part for the tests: a page's module, the started preview, files to show. */
final class Previews {
    static FragmentActivity host() {
        // setup() runs the activity through create, start and resume, so fragments can be
        // committed to it at once.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    static FileReaderModule module() {
        FileReaderModule module = new FileReaderModule();
        // The page instance is set by hand, as the host would do before calling module methods.
        // Its context is a fresh host activity.
        module.mWXSDKInstance = new UniSDKInstance(host());
        return module;
    }

    /** The intent that the module asked Android to start. */
    static Intent startedIntent() {
        Application application = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // started, and null once none are left.
        return shadowOf(application).getNextStartedActivity();
    }

    static ActivityController<PreviewActivity> open(String path, String options, UniJSCallback closeCallback) {
        // The options string is parsed with fastjson. The third argument of openFile is always
        // passed as null here.
        module().openFile(path, JSON.parseObject(options), null, closeCallback);
        // setup() brings the PreviewActivity built from the started intent to the resumed state
        // before the controller is returned.
        return Robolectric.buildActivity(PreviewActivity.class, startedIntent()).setup();
    }

    /** Runs the main looper until the container holds a fragment, or 20 s have passed. */
    static Fragment shown(PreviewActivity activity) throws InterruptedException {
        return until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_container));
    }

    /**
     * A check reports "not yet" by returning null or Boolean.FALSE. Any other value ends the wait
     * and is handed back.
     */
    interface Check<T> {
        T get();
    }

    /**
     * Each round idles the main looper, then evaluates the check, and sleeps 10 ms between rounds
     * so other threads can progress. If 20000 ms pass first, the last value is returned, possibly
     * null or FALSE, and nothing is thrown. For example, () -> true stops after one round.
     */
    static <T> T until(Check<T> check) throws InterruptedException {
        T value = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            value = check.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                break;
            }
        }
        return value;
    }

    static File file(String name, byte[] data) throws Exception {
        // Files.write creates or truncates the file, so reusing a name within a test run replaces
        // the earlier content.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** A 40 x 30 image in the given ImageIO format. */
    static File image(String name, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is all black. If ImageIO has no writer for the format, write returns false and
        // the file is left empty.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, out);
        return file(name, out.toByteArray());
    }

    /**
     * Keeps every value passed to either invoke or invokeAndKeepAlive, in order, in one list that
     * does not record which method was used.
     */
    static final class Recorder implements UniJSCallback {
        final List<Object> data = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            this.data.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            this.data.add(data);
        }
    }
}
