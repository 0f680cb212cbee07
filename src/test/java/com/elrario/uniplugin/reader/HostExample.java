/*
 * Plays the host app end to end. It starts AppProxy, opens the file named by the file property
 * through FileReaderModule with printing callbacks, then launches the started PreviewActivity and
 * pumps the main looper until a preview fragment appears, a download fails or a minute passes. It
 * prints the title, the fragment shown and any toast, presses back, and waits for the close to be
 * logged.
 */
package com.elrario.uniplugin.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the uni-app host's part, with Robolectric as Android.
 * mvn test -Dtest=HostExample -Dfile=PATH_OR_URL [-Doptions='{"showName":"a.docx"}']
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String file = System.getProperty("file", "");
        // Anything not starting with http is taken as a local path and made absolute, so relative
        // paths resolve from the working directory.
        if (!file.startsWith("http")) {
            file = new File(file).getAbsolutePath();
        }
        Application application = RuntimeEnvironment.getApplication();
        new AppProxy().onCreate(application);

        FileReaderModule module = new FileReaderModule();
        // The module reads its host from a UniSDKInstance built on a plain, set-up Activity.
        module.mWXSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        module.openFile(file, JSON.parseObject(System.getProperty("options", "{}")), printer("callback"), printer("closeCallback"));

        // openFile starts the preview with startActivity, which Robolectric records instead of
        // launching, so the intent is taken from the application's shadow and launched by hand.
        Intent intent = shadowOf(application).getNextStartedActivity();
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        PreviewActivity activity = controller.get();
        Fragment shown = null;
        // Idling the main looper runs posted work such as download results; the loop ends on a
        // shown fragment, a logged download failure, or after 60 seconds, checking every 20 ms.
        for (long end = System.currentTimeMillis() + 60000; shown == null && !downloadFailed() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.tv_name)).getText());
        System.out.println("shown: " + (shown == null ? "nothing" : shown.getClass().getSimpleName()));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        // The activity is only destroyed by hand when back has finished it, so the close path
        // runs.
        activity.findViewById(R.id.group_back).performClick();
        if (activity.isFinishing()) {
            controller.pause().stop().destroy();
        }
        // Waits up to 10 seconds for at least two AppProxy log lines, giving asynchronous start-up
        // time to report before the test ends.
        for (long end = System.currentTimeMillis() + 10000; ShadowLog.getLogsForTag("AppProxy").size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    private static boolean downloadFailed() {
        // A failed download is known only from the line PreviewActivity logs, which lets the wait
        // loop stop early.
        return ShadowLog.getLogsForTag("PreviewActivity").stream().anyMatch(item -> item.msg.startsWith("downloadOnlineFile errorNo:"));
    }

    private static UniJSCallback printer(String name) {
        // Both invoke and invokeAndKeepAlive print, marked apart, so kept-alive calls can be told
        // from one-shot ones.
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + ": " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println(name + " (kept alive): " + data);
            }
        };
    }
}
