/*
 * Reads the backend's JSON samples into the model classes with a mapper set up as the app's
 * Retrofit sets its own: unknown keys are skipped and null fields are left out when writing. The
 * tests cover applications and stations, channels with their streams, ad configs chosen by their
 * type key, news posts, chat comments and statistics events. Samples are written with single
 * quotes and turned into JSON by json(). Each test checks both the values that are present and the
 * defaults for fields left out.
 */
package com.fenvitor.playerlibrary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The backend's JSON read into the models the way the app's Retrofit reads it. ANRetrofit.initObjectMapper
 * does not hand out its mapper, so the mapper is set up here as ANRetrofit.Builder.build sets it up:
 * unknown properties ignored, nulls left out when writing.
 */
public class ModelJsonTest {

    /**
     * A fresh mapper is made for each test in setUp, so settings never carry over between tests.
     */
    private ObjectMapper mapper;

    @Before
    public void setUp() {
        mapper = new ObjectMapper();
        // Without this, keys such as 'whatever' in the application sample would make reading fail.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Makes writing skip null fields, which the posted chat comment relies on when it leaves
        // out its id.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    /**
     * Swaps every single quote for a double one, so sample text cannot contain an apostrophe of
     * its own.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    @Test
    public void applicationWithStationsIsRead() throws Exception {
        // The 'whatever' object has no model field and is skipped because of the setting in setUp.
        Application app = mapper.readValue(json("{'name':'Demo','defaultStationId':'s1','stationSelector':'TopMenu',"
                + "'whatever':{'x':1},'images':{'logo':'http://h/l.png'},"
                + "'localizations':[{'id':'en','name':'English'},{'id':'es','name':'Español'}],"
                + "'stations':[{'id':'s1','name':'One','chatTopic':'t1','newsSource':'ns1','downloadsDisabled':true,"
                + "'images':{'logo':'http://h/1.png','poster':'http://h/p.png'},"
                + "'notificationTopics':[{'id':'n1','topicId':'news-s1','name':'News'}]},"
                + "{'id':'s2','name':'Two'}]}"), Application.class);

        // The wire value 'TopMenu' reads as the constant TOPMENU.
        assertEquals(Application.StationSelectorEnum.TOPMENU, app.getStationSelector());
        assertEquals("es", app.getLocalizations().get(1).getId());
        Station one = app.getStations().get(0);
        assertEquals("t1", one.getChatTopic());
        assertEquals("http://h/1.png", one.getImages().getLogo());
        assertEquals("news-s1", one.getNotificationTopics().get(0).getTopicId());
        assertTrue(one.getDownloadsDisabled());
        // Booleans and lists the JSON leaves out read as false and empty, since callers unbox and iterate them.
        Station two = app.getStations().get(1);
        assertFalse(two.getDownloadsDisabled());
        assertTrue(two.getNotificationTopics().isEmpty());
    }

    @Test
    public void streamsKnowTheirChannel() throws Exception {
        // The TypeReference keeps the List element type, which a plain List.class would lose to
        // erasure.
        List<Channel> channels = mapper.readValue(json("[{'id':'c1','name':'Live','premiumContent':true,"
                + "'streams':[{'id':'st1','type':'MP3','live':true,'needsAuth':true,'url':'http://h/live'},"
                + "{'id':'st2','type':'AAC','live':false,'duration':90,'creationTime':'2026-12-01T10:00:00.000Z'}]}]"),
                new TypeReference<List<Channel>>() { });

        Channel channel = channels.get(0);
        Stream live = channel.getStreams().get(0);
        Stream episode = channel.getStreams().get(1);
        // assertSame: each stream's back link is the very Channel object that was read, not a
        // copy.
        assertSame(channel, live.getChannel());
        assertSame(channel, episode.getChannel());
        assertTrue(live.getChannel().getPremiumContent());
        assertEquals(Stream.TypeEnum.MP3, live.getType());
        assertTrue(live.getNeedsAuth());
        // showArtWork is absent from the sample and reads as false.
        assertFalse(episode.getShowArtWork());
        assertEquals(90L, episode.getDuration().longValue());
        // The ISO text here and the millisecond number in the news post test are the same instant.
        assertEquals(1796119200000L, episode.getCreationTime().getTime());
        // An unknown stream type reads as null rather than failing the whole channel list.
        Stream unknown = mapper.readValue(json("{'id':'x','type':'FLAC'}"), Stream.class);
        assertNull(unknown.getType());

        // A copied channel (as ProgramsUtils.cloneChannel makes) leaves the shared streams' channel alone.
        Channel copy = new Channel();
        copy.setStreams(channel.getStreams());
        assertSame(channel, live.getChannel());
        // Writing a stream leaves its channel out, so the back link makes no loop.
        assertFalse(mapper.writeValueAsString(live).contains("channel"));
    }

    @Test
    public void adConfigsAreReadIntoTheirKind() throws Exception {
        // The 'type' value picks the config class. admob_banner, dfp_interstitial, dfp_vast and
        // admob_native each map to a subclass; the unknown one maps to the base class.
        StationAdConfig config = mapper.readValue(json("{'stationAds':["
                + "{'type':'admob_banner','id':'a1','adUnit':'u1','size':'MEDIUM','keywords':['k']},"
                + "{'type':'dfp_interstitial','id':'a2','adUnit':'u2','triggers':['PLAY','SELECT_STATION'],'rate':600},"
                + "{'type':'dfp_vast','id':'a3','adUnit':'http://h/vast.xml','triggers':['PAUSE']},"
                + "{'type':'some_new_network','id':'a4'}],"
                + "'channelAds':{'c1':[{'disableAds':true}]},"
                + "'viewAds':{'unit1':{'type':'admob_native','adUnit':'u5','size':'SMALL'}}}"), StationAdConfig.class);

        List<AdvertisingConfig> ads = config.getStationAds();
        AdmobBannerConfig banner = (AdmobBannerConfig) ads.get(0);
        assertEquals(LayoutAdConfig.SizeEnum.MEDIUM, banner.getSize());
        assertEquals(Arrays.asList("k"), banner.getKeywords());
        DFPInterstitialConfig interstitial = (DFPInterstitialConfig) ads.get(1);
        // Trigger strings become enum constants in the order they appear in the sample.
        assertEquals(Arrays.asList(TriggeredAdConfig.TriggersEnum.PLAY, TriggeredAdConfig.TriggersEnum.SELECT_STATION),
                interstitial.getTriggers());
        assertEquals(600L, interstitial.getRate().longValue());
        assertTrue(ads.get(2) instanceof EmbeddedAdConfig);
        // A kind this version does not know stays a plain config instead of failing the station.
        assertSame(AdvertisingConfig.class, ads.get(3).getClass());
        // A channel entry with no 'type' reads as the base class and still carries disableAds.
        AdvertisingConfig disable = config.getChannelAds().get("c1").get(0);
        assertSame(AdvertisingConfig.class, disable.getClass());
        assertTrue(disable.getDisableAds());
        // viewAds is keyed by unit name, and each value is typed by its own 'type' key.
        assertTrue(config.getViewAds().get("unit1") instanceof AdmobNativeConfig);
    }

    @Test
    public void newsPostAndChatCommentAreRead() throws Exception {
        // publishDate is given as epoch milliseconds rather than ISO text.
        NewsPost post = mapper.readValue(json("{'id':'p1','title':'T','author':{'name':'Ann','id':9},"
                + "'publishDate':1796119200000}"), NewsPost.class);
        assertEquals("Ann", post.getAuthor().getName());
        assertEquals(1796119200000L, post.getPublishDate().getTime());

        ChatComment comment = mapper.readValue(json("{'id':12,'comment':'hi','date':'2026-12-01T10:00:00.000Z',"
                + "'user':{'code':'fb1','name':'Bob','avatar':'http://h/a.png'}}"), ChatComment.class);
        assertEquals(12L, comment.getId().longValue());
        assertEquals("fb1", comment.getUser().getCode());

        // What the app posts: nulls are left out, the rest reads back the same.
        ChatComment posted = new ChatComment();
        posted.setComment("hello");
        posted.setUser(comment.getUser());
        String body = mapper.writeValueAsString(posted);
        // A substring check: it works because none of the other keys or values (comment, code,
        // name, avatar, hello, fb1, Bob) contains the letters "id".
        assertFalse(body.contains("id"));
        // Reading the body back as a plain Map shows the JSON keys exactly as they were sent.
        Map<String, Object> sent = mapper.readValue(body, new TypeReference<Map<String, Object>>() { });
        assertEquals("hello", sent.get("comment"));
    }

    @Test
    public void statisticsEventsAreWrittenInLowerCase() throws Exception {
        Event event = new Event();
        // The constant is named in upper case, yet it must be written as 'play'.
        event.setName(Event.NameEnum.valueOf("PLAY"));
        event.setType(Event.TypeEnum.PLAYER);
        // Goes through toString and upper-casing, so this fails if the upper-cased text of WIFI is
        // not its constant name.
        event.setNetwork(Event.NetworkEnum.valueOf(Event.NetworkEnum.WIFI.toString().toUpperCase()));
        Statistic statistic = new Statistic();
        statistic.setEvents(Arrays.asList(event));

        String body = mapper.writeValueAsString(statistic);
        // The body is passed as the failure message, so a failing check prints the JSON that was
        // written.
        assertTrue(body, body.contains(json("'name':'play'")));
        assertTrue(body, body.contains(json("'type':'player'")));
        assertTrue(body, body.contains(json("'network':'wifi'")));
    }
}
