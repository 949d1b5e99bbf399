/*
 * Tests PlsParser against a local MockWebServer that serves a two-entry playlist, an empty
 * playlist and one stream, and answers 404 to everything else. This lets both the playlist fetch
 * and the probing of each stream URL be checked.
 */
package com.fenvitor.player.library.ui.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PlsParserTest {
    private MockWebServer server;

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/radio.pls")) {
                    // The playlist body is built on each request from server.url, so the entries
                    // carry the server's real port. File1 points at a path the dispatcher answers
                    // with 404.
                    return new MockResponse().setBody("[playlist]\nNumberOfEntries=2\n"
                            + "File1=" + server.url("/gone.mp3") + "\n"
                            + "File2=" + server.url("/live.mp3") + "\nTitle2=Live\n");
                }
                if (path.equals("/empty.pls")) {
                    return new MockResponse().setBody("[playlist]\nNumberOfEntries=0\n");
                }
                if (path.equals("/live.mp3")) {
                    return new MockResponse().setBody("ID3");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void playlistResolvesToFirstStreamThatOpens() throws Exception {
        PlsParser parser = new PlsParser(server.url("/radio.pls").toString());
        // The dead first entry is passed over and the second one returned. A second call is
        // expected to give null rather than repeat it.
        assertEquals(server.url("/live.mp3").toString(), parser.getFirstValidUrl());
        assertNull(parser.getFirstValidUrl());
    }

    @Test
    public void playlistWithoutEntriesGivesNull() throws Exception {
        assertNull(new PlsParser(server.url("/empty.pls").toString()).getFirstValidUrl());
    }

    /**
     * A 404 for the playlist itself is expected to surface as an exception from the constructor.
     */
    @Test(expected = Exception.class)
    public void unreachablePlaylistFailsOnConstruction() throws Exception {
        new PlsParser(server.url("/missing.pls").toString());
    }
}
