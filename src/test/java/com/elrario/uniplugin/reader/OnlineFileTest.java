/*
 * Serves files from a local HttpServer and checks online previews: the download dialog and its
 * texts, the headers sent, where a download is saved and what it is named, streaming versus
 * downloading media, and how failures become codes, messages and toasts. The server records each
 * path's X-Token header, names /dl and /star through Content-Disposition, answers /missing with
 * 404 and everything else with the same body. ErrorCode's exception mapping is checked directly.
 */
package com.elrario.uniplugin.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.elrario.uniplugin.reader.download.ErrorCode;
import com.elrario.uniplugin.reader.ui.VideoFragment;
import com.elrario.uniplugin.reader.ui.WpsFragment;
import com.elrario.uniplugin.reader.view.videoview.HLVideoView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLHandshakeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineFileTest {
    private static final byte[] BODY = "file body".getBytes(StandardCharsets.UTF_8);
    /**
     * Concurrent because the server's handler thread writes while the test thread reads;
     * String.valueOf stores a missing header as the text "null", while a path never requested has
     * no entry.
     */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 takes a free loopback port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            tokens.put(path, String.valueOf(exchange.getRequestHeaders().getFirst("X-Token")));
            if (path.equals("/dl")) {
                // A plain filename parameter, so the saved file should be named report.pdf.
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.pdf\"");
            } else if (path.equals("/star")) {
                // The percent-encoded UTF-8 filename* form, which must name the saved file.
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename*=UTF-8''%E6%8A%A5%E5%91%8A.docx");
            }
            // -1 sends no body for the 404, and the others send the exact body length.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.equals("/missing") ? -1 : BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(path.equals("/missing") ? new byte[0] : BODY);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static File saved(String name) {
        // Downloads land in cache/filereader under the app's files directory, named as the server
        // or URL says.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "cache/filereader/" + name);
    }

    private static String downloadError() throws InterruptedException {
        // Failures surface only as PreviewActivity's log line, which is polled until it appears.
        return Previews.until(() -> ShadowLog.getLogsForTag("PreviewActivity").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("downloadOnlineFile errorNo:")).findFirst().orElse(null));
    }

    @Test
    public void anOnlineFileIsDownloadedWithTheCallersHeadersAndShown() throws Exception {
        saved("report.pdf").getParentFile().mkdirs();
        // An older, longer file of the same name is written first, so the byte comparison shows
        // the download replaced it instead of appending to it or reusing it.
        Files.write(saved("report.pdf").toPath(), "an older, longer report".getBytes(StandardCharsets.UTF_8));
        PreviewActivity activity = Previews.open(url("/dl?id=3"), "{\"requestOnlineFileConfig\":{\"downloadTitle\":\"Fetching\","
                + "\"downloadMsg\":\"one moment\",\"addRequestHeaders\":{\"X-Token\":\"t-1\"}}}", null).get();
        // The latest dialog is taken before the download finishes.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fetching", shadowOf(dialog).getTitle().toString());
        assertEquals("one moment", shadowOf(dialog).getMessage().toString());

        assertTrue(Previews.shown(activity) instanceof WpsFragment);
        // The caller's addRequestHeaders reach the server.
        assertEquals("t-1", tokens.get("/dl"));
        assertArrayEquals(BODY, Files.readAllBytes(saved("report.pdf").toPath()));
        assertEquals("report.pdf", ((android.widget.TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // The dialog is dismissed once the file is shown.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theProgressDialogHasDefaultTexts() throws Exception {
        // With no options, the dialog shows its built-in title and message.
        Previews.open(url("/dl"), "{}", null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载文件", shadowOf(dialog).getTitle().toString());
        assertEquals("请等待...", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theNameComesFromTheEncodedHeaderElseFromTheUrl() throws Exception {
        // shown waits for the preview, so the download has finished before the file is checked.
        Previews.shown(Previews.open(url("/star"), "{}", null).get());
        assertTrue(saved("报告.docx").exists());
        // Without Content-Disposition, the name is the last path segment, URL-decoded and without
        // the query, so a%20b.txt becomes "a b.txt".
        Previews.shown(Previews.open(url("/files/a%20b.txt?x=1"), "{}", null).get());
        assertTrue(saved("a b.txt").exists());
    }

    @Test
    public void mediaIsPlayedFromTheUrlUnlessDownloadFirst() throws Exception {
        PreviewActivity streamed = Previews.open(url("/v.mp4"), "{}", null).get();
        HLVideoView view = Previews.shown(streamed).getView().findViewById(R.id.videoView);
        // The URI is set asynchronously, so it is awaited first.
        Previews.until(() -> shadowOf(view).getVideoURIString());
        assertEquals(url("/v.mp4"), shadowOf(view).getVideoURIString());
        // No request reached the server, which shows the video was given by URL and not
        // downloaded.
        assertNull(tokens.get("/v.mp4"));

        // downloadFirst fetches the file and plays the saved copy by its path.
        PreviewActivity downloaded = Previews.open(url("/v.mp4"), "{\"requestOnlineFileConfig\":{\"downloadFirst\":true}}", null).get();
        VideoFragment fragment = (VideoFragment) Previews.shown(downloaded);
        HLVideoView local = fragment.getView().findViewById(R.id.videoView);
        assertEquals(saved("v.mp4").getPath(), Previews.until(() -> shadowOf(local).getVideoPath()));
    }

    @Test
    public void aFailedDownloadReportsItsCodeAndMessage() throws Exception {
        PreviewActivity activity = Previews.open(url("/missing"), "{}", null).get();
        // A 404 logs its status as the code with a message naming it, shows that message as a
        // toast and finishes the activity.
        assertEquals("downloadOnlineFile errorNo:404,errMsg:网络请求发生异常,状态码404", downloadError());
        assertEquals("网络请求发生异常,状态码404", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Clearing the log keeps the next downloadError from finding the 404 line.
        ShadowLog.clear();

        int closedPort;
        // Binding and then closing a socket gives a port that is very likely closed, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Previews.open("http://127.0.0.1:" + closedPort + "/a.pdf", "{}", null);
        // A refused connection maps to CONNECTION_ERROR and its message from ErrorCode.getMsg.
        assertEquals("downloadOnlineFile errorNo:" + ErrorCode.CONNECTION_ERROR + ",errMsg:"
                + ErrorCode.getMsg(ErrorCode.CONNECTION_ERROR), downloadError());
    }

    @Test
    public void exceptionsMapToCodesMostSpecificFirst() {
        // Null maps to the unknown-error code.
        assertEquals(ErrorCode.UNKNOW_ERROR, ErrorCode.getErrorCode(null));
        assertEquals(ErrorCode.SOCKET_TIMEOUT, ErrorCode.getErrorCode(new SocketTimeoutException()));
        assertEquals(ErrorCode.UNKNOW_HOST, ErrorCode.getErrorCode(new UnknownHostException()));
        // An SSL handshake failure, and an IOException whose message says the hostname was not
        // verified, both count as certificate failures. Any other IOException falls to the generic
        // server-connection code, so the specific subclasses must match before that fallback.
        assertEquals(ErrorCode.VERIFY_CA_FAIL, ErrorCode.getErrorCode(new SSLHandshakeException("bad")));
        assertEquals(ErrorCode.VERIFY_CA_FAIL, ErrorCode.getErrorCode(new IOException("Hostname a.b was not verified")));
        assertEquals(ErrorCode.CONNECTION_SERVER_ERROR, ErrorCode.getErrorCode(new IOException("reset")));
    }
}
