/*
 * Checks that SourceReader turns the list of type/id entries under the "sources" attribute into
 * Source objects, keeping their order and dropping the entries it cannot use.
 */
package com.fenvitor.player.library.managers.news;

import static org.junit.Assert.assertEquals;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SourceReaderTest {

    @Test
    public void sourcesParamIsReadIntoSources() {
        // Five entries, of which three are expected to survive. The lower-case "twitter" must
        // still map to TWITTER, while INSTAGRAM and the RSS entry without an id are the ones
        // dropped.
        List<UIObject> params = Arrays.asList(
                source("FACEBOOK", "radio.page"),
                source("twitter", "radio_news"),
                source("RSS", "http://127.0.0.1:8080/feed.xml"),
                source("INSTAGRAM", "radio"),
                new UIObject(new UIAttribute("type", "RSS")));
        final List<Source> read = new ArrayList<>();

        // The listener's results are checked right after the constructor returns, so the test
        // relies on the sources being delivered synchronously during construction.
        new SourceReader("s1", new UIAttribute("sources", params), new SourceReader.SourceReaderListener() {
            @Override
            public void onSourcesRead(ArrayList<Source> sources) {
                read.addAll(sources);
            }
        });

        // unknown types and entries without an id are skipped
        assertEquals(3, read.size());
        assertEquals(Source.SourceType.FACEBOOK, read.get(0).getType());
        assertEquals("radio.page", read.get(0).getId());
        assertEquals(Source.SourceType.TWITTER, read.get(1).getType());
        assertEquals("radio_news", read.get(1).getId());
        assertEquals(Source.SourceType.RSS, read.get(2).getType());
        assertEquals("http://127.0.0.1:8080/feed.xml", read.get(2).getId());
    }

    private static UIObject source(String type, String id) {
        return new UIObject(new UIAttribute("type", type), new UIAttribute("id", id));
    }
}
