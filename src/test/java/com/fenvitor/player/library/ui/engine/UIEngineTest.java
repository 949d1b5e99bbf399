/*
 * Parses station layouts from JSON with Jackson and JSONParser, then builds them through
 * UIComponentFactory inside a Robolectric activity. It checks how repeaters expand, how "param:"
 * and "string:" values resolve, and how hide_if and unknown typenames are handled, and also how
 * Size reads its notations. setUp gives Util, the network and StringsManager the activity's
 * context before any component is built.
 */
package com.fenvitor.player.library.ui.engine;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ApiContext;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.views.utils.FrameView;
import com.fenvitor.player.library.ui.engine.views.utils.IconView;
import com.fenvitor.player.library.ui.engine.views.utils.LinearView;
import com.fenvitor.player.library.ui.engine.views.utils.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A station layout as the backend serves it, parsed by JSONParser and built by UIComponentFactory
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UIEngineTest {

    /**
     * The root holds three params that its children are expected to inherit. Its five children are
     * a repeater of three texts, a localised text, a text hidden on android, a frame holding an
     * icon, and a typename the factory does not know.
     */
    private static final String LAYOUT = "{"
            + "\"typename\": \"linear\","
            + "\"params\": {\"station_id\": \"s1\", \"greeting\": \"Hello\", \"text_color\": \"#FF0000\"},"
            + "\"private_params\": {\"children\": ["
            + "  {\"typename\": \"repeater\", \"params\": {\"count\": 3, \"content\":"
            + "    {\"typename\": \"text\", \"params\": {}, \"private_params\": {\"text\": \"param:greeting\"}}}},"
            + "  {\"typename\": \"text\", \"params\": {}, \"private_params\": {\"text\": \"string:an_ok\"}},"
            + "  {\"typename\": \"text\", \"params\": {}, \"private_params\": {\"text\": \"not on android\","
            + "    \"hide_if\": [{\"name\": \"platform\", \"value\": \"android\"}]}},"
            + "  {\"typename\": \"frame\", \"params\": {}, \"private_params\": {\"children\": ["
            + "    {\"typename\": \"icon\", \"params\": {}, \"private_params\": {}}]}},"
            + "  {\"typename\": \"no_such_view\", \"params\": {}, \"private_params\": {}}"
            + "]}}";

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Util.setContext(activity.getApplicationContext());
        ApiContext.initNetwork(activity.getApplication());
        StringsManager.initialize(activity.getApplicationContext());
    }

    /**
     * Jackson reads the JSON into plain maps and lists, which JSONParser then turns into a
     * UIObject tree.
     */
    private static UIObject parse(String json) throws Exception {
        Map<String, Object> map = new ObjectMapper().readValue(json, Map.class);
        return JSONParser.parseJSON(map);
    }

    /**
     * Passes the root's typename, params and private params to the factory with no parent
     * component.
     */
    private UIComponent build(UIObject root) {
        return UIComponentFactory.getUIComponent(root.getAttributeStringValue("typename", null),
                root.getParams(), root.getPrivateParams(), activity, null, activity.getSupportFragmentManager());
    }

    @Test
    public void layoutIsParsedAndBuiltIntoViews() throws Exception {
        UIObject root = parse(LAYOUT);

        // the repeater is replaced by its content three times
        List<?> children = (List<?>) root.getPrivateParams().getAttribute("children").getValue();
        // Three repeated texts plus the four other children give 7; the unknown typename is still
        // present at this stage.
        assertEquals(7, children.size());
        // The repeated entries are one and the same object, not copies.
        assertSame(children.get(0), children.get(2));
        assertTrue(UIComponentFactory.isTypeNameValid(root.getAttributeStringValue("typename", null)));

        UIComponent linear = build(root);
        assertTrue(linear instanceof LinearView);
        ViewGroup holder = (ViewGroup) linear.getView();
        assertNotNull(holder);

        // the unknown typename gives no child
        List<UIComponent> built = linear.getChildren();
        // Seven parsed children less the one with the unknown typename give 6 components and 6
        // child views.
        assertEquals(6, built.size());
        ViewGroup column = (ViewGroup) linear.getContentView();
        assertEquals(6, column.getChildCount());

        // "param:" takes the value the parent holds, params are inherited
        for (int i = 0; i < 3; i++) {
            assertTrue(built.get(i) instanceof TextView);
            assertEquals("Hello", textOf(built.get(i)));
            // "#FF0000" from the root's params is expected as the opaque ARGB value 0xFFFF0000, so
            // text_color is inherited as well.
            assertEquals(0xFFFF0000, ((android.widget.TextView) built.get(i).getContentView()).getCurrentTextColor());
            assertEquals("s1", built.get(i).getStationId());
        }
        // "string:" takes the localised string
        assertEquals(activity.getString(R.string.an_ok), textOf(built.get(3)));
        // hide_if platform android hides the component here, the others are shown
        assertEquals(View.GONE, built.get(4).getView().getVisibility());
        // Index 4 is the text carrying hide_if, and index 3 is checked as a visible neighbour.
        assertEquals(View.VISIBLE, built.get(3).getView().getVisibility());

        assertTrue(built.get(5) instanceof FrameView);
        assertEquals(1, built.get(5).getChildren().size());
        assertTrue(built.get(5).getChildren().get(0) instanceof IconView);
    }

    @Test
    public void richPreviewTintsItsButton() throws Exception {
        // A rich preview with a button text and a button background colour. The only sign of the
        // colour checked is that the button's background has a colour filter set.
        UIComponent preview = build(parse("{\"typename\": \"rich_preview\", \"params\": {\"station_id\": \"s1\"},"
                + "\"private_params\": {\"button_text\": \"Listen\", \"button_background\": \"#FF0000\"}}"));
        android.widget.TextView button = preview.getView().findViewById(R.id.rich_preview_button);
        assertEquals("Listen", button.getText().toString());
        assertNotNull(button.getBackground().getColorFilter());
    }

    @Test
    public void unknownRootTypenameIsRejected() throws Exception {
        UIObject root = parse("{\"typename\": \"no_such_view\", \"params\": {}}");

        // StationManager accepts a root only with params and a typename of the factory's map
        assertNotNull(root.getParams());
        assertFalse(UIComponentFactory.isTypeNameValid(root.getAttributeStringValue("typename", null)));
        // For an unknown typename the factory returns null instead of throwing.
        assertNull(build(root));

        // A root without a typename reads as null, which isTypeNameValid rejects.
        UIObject noTypename = parse("{\"params\": {}}");
        assertNull(noTypename.getAttributeStringValue("typename", null));
        assertFalse(UIComponentFactory.isTypeNameValid(null));
    }

    @Test
    public void emptyOrZeroRepeaterAddsNothing() throws Exception {
        // A repeater with count 0 is expected to add no children, so only the following text
        // remains.
        UIObject root = parse("{\"typename\": \"linear\", \"params\": {}, \"private_params\": {\"children\": ["
                + "{\"typename\": \"repeater\", \"params\": {\"count\": 0, \"content\": {\"typename\": \"text\"}}},"
                + "{\"typename\": \"text\", \"params\": {}}]}}");
        List<?> children = (List<?>) root.getPrivateParams().getAttribute("children").getValue();
        assertEquals(1, children.size());
    }

    @Test
    public void sizesFollowTheLayoutNotation() {
        Size percent = new Size("50%");
        assertEquals(Size.Type.PERCENT, percent.getType());
        // A percentage is taken from the parent's size: 50% of 600 gives 300.
        assertEquals(300, percent.calculateReportedToParent(600));
        // a share of a parent of unknown size stays unknown
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, percent.calculateReportedToParent(ViewGroup.LayoutParams.MATCH_PARENT));

        Size ratio = new Size("16:9");
        assertEquals(Size.Type.RATIO, ratio.getType());
        // A ratio sizes one side from the other: 180 × 16 / 9 gives 320.
        assertEquals(320, ratio.calculateReportedToOposite(180));

        assertEquals(Size.Type.WEIGHT, new Size("2w").getType());
        assertEquals(2f, new Size("2w").getValue(), 0f);
        assertEquals(Size.Type.VALUE_PIXEL, new Size("12px").getType());
        // A pixel value ignores the parent's size: 12px stays 12 against a parent of 100.
        assertEquals(12, new Size("12px").calculateReportedToParent(100));
        assertEquals(Size.Type.WRAP, new Size("wrap").getType());
        // A notation that is not recognised falls back to WRAP, as "nonsense" shows.
        assertEquals(Size.Type.WRAP, new Size("nonsense").getType());
    }

    private static String textOf(UIComponent component) {
        return ((android.widget.TextView) component.getContentView()).getText().toString();
    }
}
