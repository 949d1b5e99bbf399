/*
 * Tests LocalizationManager's language choice and how StringsManager lays a downloaded string pack
 * over the app's resources. The first test sets French, initializes the manager again as a new app
 * start would, and expects the choice back. It then fetches the French pack from a mock server and
 * checks that a string in the pack wins while a string left out still comes from resources. The
 * second test expects a language missing from the offered list to fall back to the first offered
 * one.
 */
package com.fenvitor.player.library.managers.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ApiContext;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.Localization;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rx.functions.Action0;
import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class LocalizationManagerTest {
    /**
     * The server is created with the test object but started only in the first test, just before
     * the strings request.
     */
    private MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void chosenLanguageIsKeptAndItsStringsOverrideResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalizationManager.initialize(app);
        LocalizationManager.getInstance().setLocalizations(Arrays.asList(localization("en"), localization("fr")));
        LocalizationManager.getInstance().setLanguage("fr");

        // a new start of the app reads the choice back
        LocalizationManager.initialize(app);
        // The offered list is set again after the second initialize, before the kept id is looked
        // up in it.
        LocalizationManager.getInstance().setLocalizations(Arrays.asList(localization("en"), localization("fr")));
        assertEquals("fr", LocalizationManager.getInstance().getLanguage());
        assertEquals("fr", LocalizationManager.getInstance().getLocalization().getId());

        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"AN_LIVE\":\"EN DIRECT\"}"));
        server.start();
        ApiContext.initNetwork(app);
        StringsManager.initialize(new ApiContext(app, server.url("/").toString()));
        final CountDownLatch loaded = new CountDownLatch(1);
        // The request path is built from the app name resource and the chosen language: demo and
        // fr give /applications/demo/strings/fr, as checked below.
        StringsManager.getInstance().getStrings(app.getString(R.string.cfg_application_name),
                LocalizationManager.getInstance().getLanguage(), new Action0() {
                    @Override
                    public void call() {
                        loaded.countDown();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

        // Only the success action counts the latch down and the error action does nothing, so a
        // failed load shows up as this 10 s wait timing out.
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals("/applications/demo/strings/fr", server.takeRequest().getPath());
        assertEquals("EN DIRECT", StringsManager.getInstance().getString(R.string.an_live));
        // strings the pack leaves out keep their resource value
        assertEquals(app.getString(R.string.an_news_title), StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Test
    public void languageNotOfferedFallsBackToTheFirst() {
        Application app = RuntimeEnvironment.getApplication();
        LocalizationManager.initialize(app);
        // The language is set before any list is known. Once the list arrives without xx, the
        // first entry, es, is reported.
        LocalizationManager.getInstance().setLanguage("xx");
        LocalizationManager.getInstance().setLocalizations(Arrays.asList(localization("es"), localization("pt")));
        assertEquals("es", LocalizationManager.getInstance().getLanguage());
    }

    /**
     * Builds a localization with only an id and, as its name, the upper-cased id.
     */
    private static Localization localization(String id) {
        Localization localization = new Localization();
        localization.setId(id);
        localization.setName(id.toUpperCase());
        return localization;
    }
}
