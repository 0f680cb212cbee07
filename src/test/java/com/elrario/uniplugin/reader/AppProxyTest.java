/*
 * Runs AppProxy start-up under Robolectric and checks what it logs and where it reports. The first
 * test plants a file under the app's files directory, starts the app and then a sub-process, and
 * waits for each init log line. The second checks that the engine-start callback arrives off the
 * main thread.
 */
package com.elrario.uniplugin.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppProxyTest {
    private List<String> initLogs() {
        // Only init-result lines count, so other AppProxy logs do not change the counts the tests
        // wait for.
        return ShadowLog.getLogsForTag("AppProxy").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("initCallBack code: ")).collect(Collectors.toList());
    }

    @Test
    public void appAndSubProcessStartsStartTheEngineAndLogItsResult() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The file must exist before onCreate so the test can see start-up remove it but keep its
        // directory.
        File stale = new File(application.getFilesDir(), "tbs/dex/data.so");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());

        new AppProxy().onCreate(application);
        // Start-up reports asynchronously, so the log is polled instead of asserted at once.
        Previews.until(() -> initLogs().size() == 1);
        assertEquals("initCallBack code: 0,message:engine ready: " + stale.getParent(), initLogs().get(0));
        assertFalse(stale.exists());
        assertTrue(stale.getParentFile().isDirectory());

        // The sub-process entry must log a second result, so a count of two shows it also started
        // the engine.
        new AppProxy().onSubProcessCreate(application);
        Previews.until(() -> initLogs().size() == 2);
        assertEquals(2, initLogs().size());
    }

    @Test
    public void theEngineStartsOffTheCallingThread() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the lambda record the thread, since captured locals must be
        // effectively final.
        Thread[] reportedOn = new Thread[1];
        WpsFileReader.initEngineAsync(new AppProxy(), RuntimeEnvironment.getApplication(), (result, errMsg) -> {
            reportedOn[0] = Thread.currentThread();
            done.countDown();
        });
        // Waits up to 20 seconds, and false here means the callback never came.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotEquals(Looper.getMainLooper().getThread(), reportedOn[0]);
    }
}
