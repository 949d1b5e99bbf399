/*
 * Unit tests of Referrer parsing a utm query string. A share source yields the station id from
 * utm_term, the stream id from utm_content and a short value. Any other source keeps the raw query
 * and yields no ids.
 */
package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ReferrerTest {
    @Test
    public void sharedStreamGivesStationAndStream() {
        Referrer referrer = new Referrer();
        referrer.setValue("utm_source=share&utm_medium=stream&utm_term=s1&utm_content=st1");
        assertEquals("s1", referrer.getStationId());
        assertEquals("st1", referrer.getStreamId());
        assertEquals("share-stream", referrer.getValue());
    }

    @Test
    public void otherSourceKeepsRawQuery() {
        Referrer referrer = new Referrer();
        // utm_term has no '=' here; parsing is still expected to give null ids and keep the text
        // unchanged.
        referrer.setValue("utm_source=google&utm_medium=cpc&utm_term");
        assertNull(referrer.getStationId());
        assertNull(referrer.getStreamId());
        assertEquals("utm_source=google&utm_medium=cpc&utm_term", referrer.getValue());
    }
}
