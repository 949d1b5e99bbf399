/*
 * Exercises DownloadManager's asynchronous downloads against a mock server in three outcomes: a
 * complete file, a cancel during the transfer, and an HTTP error. Each test starts
 * downloadUrlToFileAsync with a RecordingListener. The listener's latches let the test thread wait
 * for the first progress report and for the final callback, and its fields record which callback
 * came and with what. The tests also check what is left on disk at the target path and at the
 * .part file beside it.
 */
package com.fenvitor.player.library.managers.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private MockWebServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        dir = Files.createTempDirectory("downloads").toFile();
        // The singleton is initialized here and cleaned in tearDown for each test.
        DownloadManager.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        DownloadManager.clean();
        server.shutdown();
    }

    @Test
    public void completedDownloadIsTheWholeFile() throws Exception {
        byte[] data = new byte[200 * 1024];
        // The cast wraps, so bytes cycle 0 to 255 (i = 256 gives 0 again), and a shifted or cut
        // copy would not match.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        String url = server.url("/podcast/1.mp3").toString();
        // RecordingsManager names files station/stream: the station directory does not exist yet
        String path = new File(dir, "s1/42_1000").getPath();

        RecordingListener listener = new RecordingListener();
        // The target path's parent directory s1 does not exist, so the manager is expected to
        // create it.
        DownloadManager.getInstance().downloadUrlToFileAsync(url, path, listener);

        // Waits for whichever final callback comes first; the 10 s bound turns a hung download
        // into a failure.
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        assertEquals("success", listener.result);
        // Progress is a percentage and is expected to end at 100 for a full download.
        assertEquals(100, listener.lastProgress);
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
        // No .part file may remain next to the finished file.
        assertFalse(new File(path + ".part").exists());
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        // 1 KB every 100 ms: the download is still running when it is cancelled
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100 * 1024]))
                .throttleBody(1024, 100, TimeUnit.MILLISECONDS));
        final String url = server.url("/podcast/2.mp3").toString();
        String path = new File(dir, "2.mp3").getPath();

        RecordingListener listener = new RecordingListener();
        DownloadManager.getInstance().downloadUrlToFileAsync(url, path, listener);
        // Waiting for the first progress report means the transfer is running when cancelDownload
        // is called.
        assertTrue(listener.started.await(10, TimeUnit.SECONDS));
        // The download is cancelled by its URL, the same key it was started with.
        DownloadManager.getInstance().cancelDownload(url);

        assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        assertEquals("cancel", listener.result);
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".part").exists());
    }

    @Test
    public void failedDownloadReportsTheError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/podcast/gone.mp3").toString();
        String path = new File(dir, "gone.mp3").getPath();

        RecordingListener listener = new RecordingListener();
        DownloadManager.getInstance().downloadUrlToFileAsync(url, path, listener);

        assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        assertEquals("failed", listener.result);
        // The exception message is expected to include the HTTP status code.
        assertTrue(listener.error.getMessage().contains("404"));
        assertFalse(new File(path).exists());
    }

    /**
     * Records the outcome of one download. Its fields are volatile because the test thread reads
     * them after callbacks that may run on another thread. Each latch opens once, on its first
     * count.
     */
    private static class RecordingListener implements DownloadTaskListener {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        volatile String result;
        volatile Exception error;
        /**
         * The value -1 means no progress was reported yet.
         */
        volatile int lastProgress = -1;

        @Override
        public void onDownloadSuccess(String url, String file) {
            result = "success";
            done.countDown();
        }

        @Override
        public void onDownloadFailed(String url, String file, Exception e) {
            result = "failed";
            error = e;
            done.countDown();
        }

        @Override
        public void onDownloadProgress(String url, String file, int progress) {
            lastProgress = progress;
            // Any progress report counts as started; counting a latch down past zero does nothing,
            // so later reports are harmless.
            started.countDown();
        }

        @Override
        public void onDownloadCancel(String url, String file) {
            result = "cancel";
            done.countDown();
        }

        /**
         * These tests use no view.
         */
        @Override
        public void setView(View view) {
        }
    }
}
