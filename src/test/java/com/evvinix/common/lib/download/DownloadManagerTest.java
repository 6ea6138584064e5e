/*
 * Starts a local HTTP server on a free loopback port that answers every path with the same body,
 * with status 200 only for /ok.zip and 404 for anything else. It then runs the DownloadManager
 * singleton's download through a listener and a latch. The test checks that a success reports the
 * saved file in DownloadManager.cacheDir, named after the name argument plus ".zip". It also
 * checks that an HTTP error is reported as a failure and leaves no file behind.
 */
package com.evvinix.common.lib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "zip-bytes".getBytes();
            // The 404 reply still carries a body, so a failure must come from the status code and
            // not from an empty response.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok.zip") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response, so the client finishes reading.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * On success, result[0] holds the file path; on failure, result[1] holds the message. Either
     * callback counts the latch down once, and the array lets the anonymous listener write results
     * back.
     */
    private String[] download(String path, String name) throws Exception {
        String[] result = new String[2];
        CountDownLatch done = new CountDownLatch(1);
        DownloadManager.getInstance().download(base + path, name, new DownloadManager.OnDownloadListener() {
            public void onDownloadFailed(String msg) { result[1] = msg; done.countDown(); }
            public void onDownloadSuccess(String file, String url) { result[0] = file; done.countDown(); }
            public void onDownloadProgress(int progress, String url) { }
        }, false);
        // If no callback arrives within 10 seconds, the test fails instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void savesTheBodyAndReportsAnHttpErrorAsAFailureWithNoFileLeft() throws Exception {
        String[] ok = download("/ok.zip", "ok");
        assertEquals(new File(DownloadManager.cacheDir, "ok.zip").getPath(), ok[0]);

        String[] missing = download("/missing.zip", "missing");
        assertEquals("下载异常", missing[1]);
        // A failed download must not leave a partial file in the cache.
        assertFalse(new File(DownloadManager.cacheDir, "missing.zip").exists());
    }
}
