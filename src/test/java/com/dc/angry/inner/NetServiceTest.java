/*
 * Tests the network service against a local HttpServer on a port the system picks: /echo writes
 * back the method, the Content-Type header and the body, and every other path streams FILE in
 * 10,000-byte pieces, with /slow pausing between pieces. Before each test the server is started,
 * the SDK is booted through InnerKit and INetService is looked up. The server is stopped after
 * each test. The first test covers GET, POST and the error codes for a bad URL and a refused
 * connection. The second covers a full download with progress, a download cancelled part way, and
 * an empty file name.
 */
package com.dc.angry.inner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.base.arch.Try;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetServiceTest {
    /**
     * Shared by the server and the assertions and refilled with 7s in each setup, so the saved
     * file can be compared byte for byte; 300,000 bytes is 30 pieces of 10,000.
     */
    private static final byte[] FILE = new byte[300_000];
    private HttpServer server;
    private String base;
    private INetService net;

    @Before
    public void startServerAndSdk() throws Exception {
        Arrays.fill(FILE, (byte) 7);
        // Port 0 lets the system choose a free port, which is read back when base is built below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", x -> {
            // Concatenation turns a missing Content-Type header into the text "null", so a plain
            // GET echoes "GET|null|".
            byte[] body = (x.getRequestMethod() + "|" + x.getRequestHeaders().getFirst("Content-Type") + "|"
                    + new String(x.getRequestBody().readAllBytes())).getBytes();
            // The test reads this header back under the lowercase key "x-test", so the returned
            // header map is expected to have lowercase names.
            x.getResponseHeaders().add("X-Test", "yes");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        // /file sends FILE; /slow sends it in small pieces, slowly enough to be cancelled
        server.createContext("/", x -> {
            // Every path except /echo lands here; /file and /slow differ only in the pause.
            boolean slow = x.getRequestURI().getPath().equals("/slow");
            x.sendResponseHeaders(200, FILE.length);
            try (OutputStream out = x.getResponseBody()) {
                for (int i = 0; i < FILE.length; i += 10_000) {
                    out.write(FILE, i, Math.min(10_000, FILE.length - i));
                    out.flush();
                    // 30 pieces times 50 ms makes a /slow transfer last about 1.5 s, long enough
                    // to cancel it while it runs.
                    if (slow) Thread.sleep(50);
                }
            } catch (Exception ignored) {
                // the client went away
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        InnerKit.boot(null);
        net = ServiceFinderProxy.findService(INetService.class);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Only the url is set; the header map is used as created, which the POST below relies on.
     */
    private INetService.HttpRequestInfo request(String url) {
        INetService.HttpRequestInfo request = new INetService.HttpRequestInfo();
        request.url = url;
        return request;
    }

    @Test
    public void getsAndPostsBodiesAndRefusesBadRequests() throws Throwable {
        INetService.HttpReturnInfo got = InnerKit.await(net.httpGet(request(base + "/echo")));
        assertEquals("GET|null|", got.body);
        assertEquals("yes", got.header.get("x-test"));

        INetService.HttpRequestInfo post = request(base + "/echo");
        post.body = "a=1";
        // The header is given as "Content_Type", and the echo expects it to reach the server as
        // Content-Type.
        post.header.put("Content_Type", "text/plain");
        assertEquals("POST|text/plain|a=1", InnerKit.await(net.httpPost(post)).body);

        // An empty url fails with code 910001.
        assertEquals(910001, assertThrows(DcEx.class, () -> InnerKit.await(net.httpGet(request("")))).getCode());
        // With the server stopped, the same url that worked above now fails to connect, with code
        // 910002.
        server.stop(0);
        assertEquals(910002, assertThrows(DcEx.class, () -> InnerKit.await(net.httpGet(request(base + "/echo")))).getCode());
    }

    @Test
    public void downloadsWithProgressAndCancels() throws Throwable {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        INetService.DownloadInfo info = new INetService.DownloadInfo();
        info.downloadPath = base + "/file";
        info.savePath = dir.getPath();
        info.fileName = "a.bin";
        // The progress callback hands over a Func0; only the last one is kept and is called later
        // to read the current and total counts.
        Object[] progress = new Object[1];
        Try<Boolean, INetService.DownloadError> done = InnerKit.await(net.download(info, p -> progress[0] = p));
        assertTrue(done.val);
        assertArrayEquals(FILE, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        INetService.DownloadProgress last = ((Func0<INetService.DownloadProgress>) progress[0]).call();
        assertEquals(FILE.length, last.current);
        assertEquals(FILE.length, last.total);

        // cancelling the task stops the transfer part way
        info.downloadPath = base + "/slow";
        info.fileName = "b.bin";
        // The disposable given in onSubscribe is kept so the running download can be cancelled
        // from the test thread.
        IDisposable[] handle = new IDisposable[1];
        Object[] result = new Object[1];
        net.download(info, p -> progress[0] = p).await(new IAwait<Try<Boolean, INetService.DownloadError>>() {
            public void onSubscribe(IDisposable disposable) {
                handle[0] = disposable;
            }

            public void onSuccess(Try<Boolean, INetService.DownloadError> value) {
                result[0] = value;
            }

            public void onError(Throwable error) {
                result[0] = error;
            }
        });
        // Cancels only after at least one piece has been counted, so the transfer has surely
        // started.
        InnerKit.idleUntil(() -> ((Func0<INetService.DownloadProgress>) progress[0]).call().current > 0);
        handle[0].cancel();
        Thread.sleep(2000); // the whole file would take 1.5 s
        assertTrue(new File(dir, "b.bin").length() < FILE.length);
        // Neither onSuccess nor onError may have run after the cancel.
        assertNull("a cancelled task answers nothing", result[0]);

        info.fileName = "";
        // An empty file name fails with code 910003, even with no progress callback given.
        assertEquals(910003, assertThrows(DcEx.class, () -> InnerKit.await(net.download(info, null))).getCode());
    }
}
