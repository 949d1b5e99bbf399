/*
 * Checks how data sources made by OkHttpDataSourceFactory handle ICY (Shoutcast) metadata. A mock
 * server sends audio with a metadata block after every META_INT audio bytes. The test reads the
 * stream through the DataSource and expects the exact audio back with the blocks removed, the
 * StreamTitle values passed to the PlayerCallback in order, the icy-metaint header hidden, an
 * unknown length, and a request that carries Icy-MetaData 1 and the given user agent. A second
 * test expects a 404 to fail open with its status code.
 */
package com.fenvitor.player.library.managers.media.icyokhttp;

import android.media.AudioTrack;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OkHttpDataSourceFactoryTest {

    /**
     * The number of audio bytes between metadata blocks, sent to the client in the icy-metaint
     * header.
     */
    private static final int META_INT = 100;
    private static final String USER_AGENT = "test-agent; appId=test";

    private MockWebServer server;
    private final List<String> titles = new ArrayList<>();

    /**
     * Only playerMetadata matters here; it keeps StreamTitle values in the order they arrive.
     */
    private final PlayerCallback callback = new PlayerCallback() {
        @Override
        public void playerStarted() {
        }

        @Override
        public void playerPCMFeedBuffer(boolean playing, int audioBufferSizeMs, int audioBufferCapacityMs) {
        }

        @Override
        public void playerStopped(int perf) {
        }

        @Override
        public void playerException(Throwable t) {
        }

        @Override
        public void playerMetadata(String key, String value) {
            if (key.equals("StreamTitle")) {
                titles.add(value);
            }
        }

        @Override
        public void playerAudioTrackCreated(AudioTrack audioTrack) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void icyStreamGivesWholeAudioAndTitles() throws Exception {
        // 350 bytes make three full 100-byte intervals plus a 50-byte tail that ends before
        // another block is due.
        byte[] audio = new byte[350];
        for (int i = 0; i < audio.length; i++) {
            // The byte cast wraps i*7, giving a pattern in which a missing or misplaced chunk
            // changes the compared bytes.
            audio[i] = (byte) (i * 7);
        }
        // audio 0-99, a title, audio 100-199, an empty block, audio 200-299, another title, the rest
        Buffer body = new Buffer();
        body.write(audio, 0, 100);
        // The title has an apostrophe inside its quotes and a non-ASCII letter, and it is expected
        // back whole and decoded as UTF-8.
        body.write(metadataBlock("StreamTitle='Guns N' Roses - Été';StreamUrl='';"));
        body.write(audio, 100, 100);
        // A zero length byte is an empty metadata block: no text follows and no title is reported.
        body.writeByte(0);
        body.write(audio, 200, 100);
        body.write(metadataBlock("StreamTitle='Next Song';"));
        body.write(audio, 300, 50);
        server.enqueue(new MockResponse().setHeader("icy-metaint", META_INT).setBody(body));

        DataSource dataSource = new OkHttpDataSourceFactory(new OkHttpClient(), USER_AGENT, null, callback)
                .createDataSource();
        long length = dataSource.open(new DataSpec(Uri.parse(server.url("/live").toString())));
        byte[] read = readAll(dataSource);
        // The metadata interval header is expected to be consumed, not shown to callers.
        assertFalse(dataSource.getResponseHeaders().containsKey("icy-metaint"));
        dataSource.close();

        assertEquals(C.LENGTH_UNSET, length);
        assertArrayEquals(audio, read);
        assertEquals(Arrays.asList("Guns N' Roses - Été", "Next Song"), titles);
        RecordedRequest request = server.takeRequest();
        assertEquals("1", request.getHeader("Icy-MetaData"));
        assertEquals(USER_AGENT, request.getHeader("User-Agent"));
    }

    @Test
    public void errorStatusFailsOpen() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        DataSource dataSource = new OkHttpDataSourceFactory(new OkHttpClient(), USER_AGENT, null, callback)
                .createDataSource();
        try {
            dataSource.open(new DataSpec(Uri.parse(server.url("/missing").toString())));
            fail("a 404 must not open");
        } catch (HttpDataSource.InvalidResponseCodeException e) {
            assertEquals(404, e.responseCode);
        }
        dataSource.close();
        // A failed open reports no metadata.
        assertTrue(titles.isEmpty());
    }

    /**
     * One length byte (blocks of 16), then the text padded with zeros.
     */
    private static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        // Rounds up to whole 16-byte blocks: StreamTitle='Next Song'; is 24 bytes, giving
        // (24+15)/16 = 2 blocks and 33 bytes with the length byte.
        int blocks = (bytes.length + 15) / 16;
        // A new array is zero-filled, which gives the padding after the text.
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    private static byte[] readAll(DataSource dataSource) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        int read;
        // Reads 64 bytes at a time, fewer than META_INT, so each audio interval takes more than
        // one read call.
        while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
