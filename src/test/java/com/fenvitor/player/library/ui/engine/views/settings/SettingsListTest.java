/*
 * Builds a station layout from JSON whose only child is a settings list, shows it in a Robolectric
 * activity and waits until the list's adapter has items. The list is then laid out by hand, tall
 * enough that every section becomes a child view, and the test reads each section's title. It also
 * reads the primary texts of the rows nested in two of the sections. A backend is started before
 * each test and shut down after it, and billing is set up once the activity exists.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.StationBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen of a station layout: its sections and their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsListTest {

    /**
     * A linear root carrying station_id s1, with one settings_list child that has empty params;
     * parsed by JSONParser in the test.
     */
    private static final String LAYOUT = "{\"typename\":\"linear\",\"params\":{\"station_id\":\"s1\"},"
            + "\"private_params\":{\"children\":[{\"typename\":\"settings_list\",\"params\":{},\"private_params\":{}}]}}";

    /**
     * JUnit makes a new test instance per test method, so each test starts and shuts down its own
     * backend.
     */
    private StationBackend backend = new StationBackend("[]");
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        backend.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Has to run after the activity is built, since the activity is what it is handed.
        PlayBillingManager.initialize(activity);
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void sectionsAndTheirRowsAreListed() throws Exception {
        // Jackson turns the text into nested Maps first, and JSONParser then turns those maps into
        // the UIObject tree.
        UIObject root = JSONParser.parseJSON(new ObjectMapper().readValue(LAYOUT, Map.class));
        UIComponent linear = UIComponentFactory.getUIComponent("linear", root.getParams(), root.getPrivateParams(),
                activity, null, activity.getSupportFragmentManager());
        // A fixed 720 x 1280 size, so the layout does not depend on the default size of the
        // activity's window.
        activity.setContentView(linear.getView(), new ViewGroup.LayoutParams(720, 1280));
        final RecyclerView list = (RecyclerView) linear.getView().findViewById(R.id.list);
        // The adapter can still be null when the view is first shown. The null check comes first
        // so that getItemCount is only called once an adapter exists.
        StationBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // A RecyclerView only makes child views for rows that fit in its height. At 20000 pixels
        // all four sections fit, so getChildCount below counts sections and not just the visible
        // ones.
        layout(list, 20000);

        // the application sells a premium package: its section comes first
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child is one section view, and its R.id.title view holds the section name.
            sections.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(activity.getString(R.string.an_zeno_plus), sections.get(0));
        assertEquals(activity.getString(R.string.an_player), sections.get(1));
        assertEquals(activity.getString(R.string.an_notifications), sections.get(2));
        assertEquals(activity.getString(R.string.an_application), sections.get(3));
        // Checked after the indexed reads, so an extra or missing section still fails here.
        assertEquals(4, sections.size());

        // Child 1 is the player section, going by the order asserted above.
        List<String> playerRows = rows(list.getChildAt(1));
        assertEquals(activity.getString(R.string.an_quality), playerRows.get(0));
        assertEquals(activity.getString(R.string.an_autoplay), playerRows.get(1));

        List<String> applicationRows = rows(list.getChildAt(3));
        assertEquals(activity.getString(R.string.an_about), applicationRows.get(0));
        assertEquals(activity.getString(R.string.an_licenses), applicationRows.get(1));
        // Only membership is checked for this row, so its position between licenses and version
        // may change.
        assertTrue(applicationRows.contains(activity.getString(R.string.an_nielsen_optout)));
        assertEquals(activity.getString(R.string.an_version), applicationRows.get(applicationRows.size() - 1));
    }

    /**
     * Measures with EXACTLY specs, so the view takes 720 x height whatever its content asks for,
     * and then places it at the origin. This makes its children exist right away for the reads
     * that follow.
     */
    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, height);
    }

    /**
     * Primary texts of the rows of one section
     */
    private static List<String> rows(View section) {
        // Each section holds its own nested RecyclerView of rows.
        RecyclerView rows = (RecyclerView) section.findViewById(R.id.settings_list);
        // 2000 pixels is taken as tall enough for every row of one section to become a child view.
        layout(rows, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.primary_text)).getText().toString());
        }
        return texts;
    }
}
