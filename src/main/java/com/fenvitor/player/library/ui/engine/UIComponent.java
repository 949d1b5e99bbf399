/*
 * Builds one node of a tree of layout components from attribute objects and wraps whatever the
 * subclass generates in a padded, sized holder view. Attributes resolve from the private params
 * first, then from the params merged down from every ancestor; "param:" values redirect to another
 * attribute and "string:" values go through the strings manager. The constructor reads padding,
 * width and height specs and hide_if rules once; getView later turns the specs into pixels using
 * the parent's content size, so a parent must size itself before its children build. Navigation,
 * title and back requests climb the parent chain, and clean releases views, children and the bus
 * subscription.
 */
package com.fenvitor.player.library.ui.engine;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.react.ReactListener;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.station.DetailView;
import com.fenvitor.player.library.ui.engine.views.utils.LinearView;
import com.fenvitor.player.library.ui.engine.views.utils.TopScrollable;
import com.fenvitor.playerlibrary.model.Station;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscription;

/**
 * Base class for all UI elements
 */
public abstract class UIComponent implements
        TopScrollable, ReactListener {

    /**
     * Prefix for strings coming from language pack
     */
    private static final String STRING_PREFIX = "string:";

    /**
     * Hiding options strings
     */
    private static final String HIDE_CONDITION_PREMIUM = "premium";
    /**
     * In getHideStatus a platform rule keeps the component hidden only when its value is exactly
     * "android".
     */
    private static final String HIDE_CONDITION_PLATFORM = "platform"; // android

    /**
     * Shared by every instance; each construction reads it and then increments it, so the first
     * component gets id 1.
     */
    private static int uiComponentCounter = 1;

    /**
     * TAG for logging
     */
    protected String TAG = this.getClass().getSimpleName();

    /**
     * Generated view
     */
    protected View view;

    /**
     * Generated view restricted with padding and size
     */
    protected ViewGroup holderView;

    /**
     * Only stored and returned here; nothing in this class reads it for layout.
     */
    private DetailView detailView;

    /**
     * private params are specific for the component
     */
    private UIObject privateParams;

    /**
     * default params comes from the parent, other params are forwarded from the parent
     */
    private UIObject params;

    /**
     * Created by initHideCondititions for a premium rule and released in clean.
     */
    private Subscription generalActionBusSubscription;

    /**
     * Page width and height in pixels
     */
    private int width = -1;
    /**
     * The initial values equal Android's MATCH_PARENT (-1) and WRAP_CONTENT (-2), so a size
     * getView never computes (a weight, or a root page) still works as a layout flag.
     */
    private int height = -2;

    /**
     * -3 means "not known yet": getView asks the parent for its content size only while the value
     * is still -3, so setParentWidth/setParentHeight can supply it in advance.
     */
    private int parentWidth = -3;
    private int parentHeight = -3;

    /**
     * Only read and written through isHidden/setHidden; the holder's visibility is driven by the
     * hide_if rules instead.
     */
    private boolean hidden = false;

    /**
     * Generated padding
     */
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;

    /**
     * size
     */
    private Size widthSize;
    /**
     * Parsed from the "width"/"height" attributes in the constructor and read by getView to choose
     * how each dimension is computed.
     */
    private Size heightSize;

    /**
     * Unique component ids
     */
    protected int uiComponentId = uiComponentCounter++;

    /**
     * Set by clean and read by isFinished.
     */
    private boolean cleaned = false;

    /**
     * Name/value pairs from "hide_if"; null when the attribute is absent or is not a list of
     * objects.
     */
    private List<NameValueObject> hideOptions;

    /**
     * Taken from the activity once in the constructor and used both for the holder layout and by
     * subclasses through getLayoutInflater.
     */
    private LayoutInflater layoutInflater;

    /**
     * station id for station specific components
     */
    private String stationId;

    /**
     * Parent is null only for a top-level page, which getView sizes to fill the screen.
     */
    private AppCompatActivity context;
    protected UIComponent parent;
    protected FragmentManager fragmentManager;

    /**
     * getView reads the spec when it builds the view, so a replacement only takes effect if it is
     * set before the first getView call.
     */
    public void setWidthSize(Size s) {
        widthSize = s;
    }

    /**
     * Subclass overrides such as getDefaultWidth run from here before the subclass's own fields
     * are initialized, so they must not depend on those fields.
     */
    public UIComponent(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        log("constructor");

        this.context = context;
        this.parent = parent;
        this.fragmentManager = fragmentManager;

        // A fresh object receives the parent's merged params first and this component's own params
        // after them, so inherited values such as station_id reach every descendant; privateParams
        // are never merged and are looked up separately.
        this.params = new UIObject();
        if (parent != null) {
            this.params.addAttributes(parent.getParams().getAttributes());
        }
        if (params != null) {
            this.params.addAttributes(params.getAttributes());
        }

        // set params
        this.privateParams = privateParams;

        // inflater for all layouts (can only mix layouts of same type)
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Resolved through the full lookup, so a station id set on any ancestor applies here.
        stationId = getUIAttributeStringValue("station_id");

        // Values are in dp and converted to pixels; each side falls back to the general padding,
        // which is already in pixels, so padding=8 with no padding_left gives a left padding of
        // px(8).
        int padding = getUIAttributePixelValue("padding", 0);
        paddingLeft = getUIAttributePixelValue("padding_left", padding);
        paddingRight = getUIAttributePixelValue("padding_right", padding);

        paddingTop = getUIAttributePixelValue("padding_top", padding);
        paddingBottom = getUIAttributePixelValue("padding_bottom", padding);

        // Kept as raw spec strings until getView; the defaults are "100%" wide and "wrap" high
        // unless a subclass overrides them.
        widthSize = new Size(getUIAttributeStringValue("width", getDefaultWidth()));
        heightSize = new Size(getUIAttributeStringValue("height", getDefaultHeight()));

        // conditions under which the component is hidden
        hideOptions = getUIAttributeNameValueList("hide_if");
    }

    /**
     * Padding is subtracted only from a real pixel width; -1 and -2 pass through unchanged.
     * Example: width 300 with 10px left and right padding gives 280.
     */
    public int getContentWidth() {
        return width > 0 ?
                width - paddingLeft - paddingRight : width;
    }

    /**
     * Same rule vertically: height 200 with 16px top and 8px bottom padding gives 176, while -2
     * stays -2.
     */
    public int getContentHeight() {
        return height > 0 ?
                height - paddingTop - paddingBottom : height;
    }



    /**
     * Builds the view once, sized against the parent
     * @return the holder view, or null when the size can't be computed or no content view is generated
     */
    public View getView() {
        // Once a holder exists it is returned as is, so sizes and content are computed by a single
        // call and later attribute changes do not rebuild the view.
        if (holderView != null) {
            // recreation is forbidden, all must be done inside this if
            return holderView;
        }

        // known parent's size in pixels
        if (parent != null && parentWidth == -3) {
            // The parent's content size is its pixel size minus its padding; if the parent has not
            // computed its own size yet this yields -1 or -2 and percent sizes are computed
            // against that.
            parentWidth = parent.getContentWidth();
        }
        if (parent != null & parentHeight == -3) {
            parentHeight = parent.getContentHeight();
        }

        // layer that restricts click, background and padding
        holderView = (ViewGroup) layoutInflater.inflate(R.layout.an_ui_component, null, false);
        // Padding sits on the holder, so the generated content is laid out inside it.
        holderView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // A root page ignores its width and height specs entirely.
        if (parent == null) {
            // pages take all space available (full screen)
            holderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            log("parent size", parentWidth, parentHeight);

            // first check for weight is used in wrong way
            if (widthSize.getType() == Size.Type.WEIGHT && !(parent instanceof LinearView)) {
                // A weight only works in LinearLayout params, so under any other parent the layout
                // error is logged and tracked and getView returns null.
                log("can't calculate width using weight", getTYPENAME() + " - width=" + getUIAttributeStringValue("width"));
                AnalyticsManager.getInstance().trackLayoutError(
                    getStationId(),
                    "can't calculate width using weight",
                    getTYPENAME() + " - width=" + getUIAttributeStringValue("width")
                );
                return null;
            }

            if (heightSize.getType() == Size.Type.WEIGHT && !(parent instanceof LinearView)) {
                log("can't calculate height using weight", getTYPENAME() + " - height=" + getUIAttributeStringValue("height"));
                AnalyticsManager.getInstance().trackLayoutError(
                    getStationId(),
                    "can't calculate height using weight",
                    getTYPENAME() + " - height=" + getUIAttributeStringValue("height")
                );
                return null;
            }


            // calculate width when certain
            if (widthSize.getType() == Size.Type.WRAP) {
                // wrap
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // WRAP keeps the -2 flag; only the types below turn into pixel values.
            if (heightSize.getType() == Size.Type.WRAP) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // fixed and percent sizes are computed from the parent's size
            if (widthSize.getType() == Size.Type.VALUE || widthSize.getType() == Size.Type.PERCENT || widthSize.getType() == Size.Type.VALUE_PIXEL) {
                // can calculate
                width = widthSize.calculateReportedToParent(parentWidth);
            }

            // VALUE, PERCENT and VALUE_PIXEL are resolved against the parent's content size by
            // Size; a WEIGHT dimension keeps its initial value here and is handled by the layout
            // params below.
            if (heightSize.getType() == Size.Type.VALUE || heightSize.getType() == Size.Type.PERCENT || heightSize.getType() == Size.Type.VALUE_PIXEL) {
                // can calculate
                height = heightSize.calculateReportedToParent(parentHeight);
            }

            // calculate value for ratio (this need to be correctly done, if parent is ok, height is, too)
            if (widthSize.getType() == Size.Type.RATIO) {

                // A width ratio needs a positive height, which the steps above must already have
                // produced; if both dimensions are RATIO, height is still -2 at this point, so
                // this check fails and getView returns null.
                if (height <= 0) {
                    log("can't calculate width ratio when height is not fixed", getTYPENAME() + " - width=" + getUIAttributeStringValue("width"));
                    AnalyticsManager.getInstance().trackLayoutError(
                        getStationId(),
                        "can't calculate width ratio when height is not fixed",
                        getTYPENAME() + " - width=" + getUIAttributeStringValue("width")
                    );
                    return null;
                }

                // The width is derived from the already computed pixel height through the ratio in
                // the spec.
                width = widthSize.calculateReportedToOposite(height);
            }

            if (heightSize.getType() == Size.Type.RATIO) {

                // Runs after the width-ratio step, so a width computed from the parent or from a
                // fixed value is available here.
                if (width <= 0) {
                    log("can't calculate height ratio when width is not fixed", getTYPENAME() + " - height=" + getUIAttributeStringValue("height"));
                    AnalyticsManager.getInstance().trackLayoutError(
                        getStationId(),
                        "can't calculate height ratio when width is not fixed",
                        getTYPENAME() + " - height=" + getUIAttributeStringValue("height")
                    );
                    return null;
                }

                // The height is derived from the pixel width through the height spec's ratio.
                height = heightSize.calculateReportedToOposite(width);
            }

        }

        // generate content view for this page
        view = generateView();

        // generateView has run after the sizes were set, so subclasses can read
        // getContentWidth/getContentHeight while building their content.
        if (parent != null) {

            log("sizes calculated", width, height);

            // apply size fro views
            int paramWidth = width;
            int paramHeight = height;

            // A 100% size is handed to the layout as MATCH_PARENT instead of fixed pixels, e.g. a
            // parent content width of 1080 computes width 1080 but the layout params get -1.
            if (paramWidth > 0 && widthSize.getType() == Size.Type.PERCENT && widthSize.getValue() == 100) paramWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            if (paramHeight > 0 && heightSize.getType() == Size.Type.PERCENT && heightSize.getValue() == 100) paramHeight = LinearLayout.LayoutParams.MATCH_PARENT;

            // When both dimensions are weights only this branch runs, so the width keeps its
            // initial -1 and only the height weight is applied; the weighted dimension is set to 0
            // as LinearLayout expects.
            if (heightSize.getType() == Size.Type.WEIGHT) {
                log("set weight", heightSize.getValue(), "for height");
                // set weight
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(paramWidth, 0, heightSize.getValue());
                holderView.setLayoutParams(layoutParams);
            } else if (widthSize.getType() == Size.Type.WEIGHT) {
                log("set weight", widthSize.getValue(), "for width");
                // set weight
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, paramHeight, widthSize.getValue());
                // Reached only when the height is not a weight, so paramHeight holds a computed or
                // flag value.
                holderView.setLayoutParams(layoutParams);
            } else {
                // on parent's side, width and height are reported including padding (independent from layouts(?)
                holderView.setLayoutParams(new ViewGroup.LayoutParams(paramWidth, paramHeight));
            }
        } else {
            log("parent is null");
        }

        // put custom made view inside standardized view
        if (view != null) {

            // apply background color if set
            if (getUIAttribute("background") != null) {
                // The background attribute is resolved through the same lookup, including "param:"
                // redirection.
                log("set background");
                holderView.setBackgroundColor(getDefaultBackgroundColor());
            }

            int paramWidth = width;
            int paramHeight = height;

            if (paramWidth > 0) paramWidth -= holderView.getPaddingLeft() + holderView.getPaddingRight();
            if (paramHeight > 0) paramHeight -= holderView.getPaddingTop() + holderView.getPaddingBottom();

            paramWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            paramHeight = ViewGroup.LayoutParams.MATCH_PARENT;

            // The content always fills the holder; the holder's padding and layout params carry
            // the actual size.
            holderView.addView(view, new ViewGroup.LayoutParams(paramWidth, paramHeight));

            // The hook runs only when content exists and only after it has been placed inside the
            // holder.
            onViewCreated();

        } else {
            log("null view");
            // A subclass that generates no content makes getView return null.
            holderView = null;
        }

        // Hide rules are applied after the holder is complete; applyHideCondititions does nothing
        // when the holder was discarded above.
        initHideCondititions();
        applyHideCondititions();

        log("viewGenerated", width, height);
        return holderView;
    }

    protected void onViewCreated() {
    }


    /**
     * Only a premium rule subscribes, because the premium state can change at runtime while the
     * platform rule cannot; each purchase message re-evaluates visibility.
     */
    private void initHideCondititions() {

        if (hideOptions != null && hideOptions.size() > 0) {

            for (NameValueObject option : hideOptions) {

                if (option.name.equals(HIDE_CONDITION_PREMIUM)) {
                    generalActionBusSubscription = GeneralActionBus.getInstance().observe().subscribe(
                        s -> {
                            // Any bus message whose text starts with "purchase_premium" triggers
                            // the re-check; other messages are ignored.
                            if (s.startsWith("purchase_premium"))
                                applyHideCondititions();
                        },
                        Throwable::printStackTrace
                    );
                }
            }

        }
    }

    private void applyHideCondititions() {
        // Visibility is set both ways, so a later re-check can show a component that was hidden
        // before.
        if (holderView != null) {

            if (getHideStatus()) {
                Log.d(TAG, "hideView");
                holderView.setVisibility(View.GONE);
            }
            else {
                Log.d(TAG, "showView");
                holderView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * All rules are combined with AND, starting from true. Example:
     * [{premium,true},{platform,android}] hides only premium users on Android. A rule with any
     * other name leaves the result unchanged, so a list of only such names hides the component. An
     * exception makes it visible.
     */
    private boolean getHideStatus() {
        try {
            // we assume hide when options are set, but rules are not applied
            if (hideOptions != null && hideOptions.size() > 0) {
                boolean shouldHide = true;

                for (NameValueObject option : hideOptions) {

                    if (option.name.equals(HIDE_CONDITION_PREMIUM)) {
                        // A premium rule with value "false" never hides anything, because the AND
                        // with false always yields false.
                        shouldHide &= PlayBillingManager.getInstance().isPremiumUser() && Boolean.parseBoolean(option.value);
                    }

                    if (option.name.equals(HIDE_CONDITION_PLATFORM)) {
                        shouldHide &= "android".equals(option.value);
                    }
                }

                return shouldHide;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when there are no rules or the rule list is empty.
        return false;
    }


    /**
     * Called only by getView when a "background" attribute exists.
     */
    public int getDefaultBackgroundColor() {
        return getUIAttributeColorValue("background");
    }

    /**
     * Null before getView, after clean, or when the subclass generated no content.
     */
    public View getContentView() {
        return view;
    }


    /**
     * Abstract method forcing implementor to have a type name available
     *
     * @return unique component name used to create this
     */
    public abstract String getTYPENAME();


    /**
     * the title of this component, which will be shown in the header
     *
     * @return
     */
    public String getTitle() {
        // Null by default; setTitle is what passes a title up the parent chain.
        return null;
    }

    /**
     * Each component must generate its view
     *
     * @return
     */
    protected abstract View generateView();

    public AppCompatActivity getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    ////----------------------------------------------------------------
    // generic methods for all components
    ////----------------------------------------------------------------

    public void log(Object... logs) {
        // A single argument is logged as is; several are joined with a space after each and nulls
        // written as "null", e.g. ("sizes", 300, null) gives "sizes 300 null ".
        if (logs.length == 1) {
            android.util.Log.d(TAG, logs[0].toString());
        } else {
            StringBuilder sb = new StringBuilder();
            for (Object o : logs) {
                if (o != null) {
                    sb.append(o.toString());
                } else {
                    sb.append("null");
                }
                sb.append(" ");
            }

            android.util.Log.d(TAG, sb.toString());
        }
    }

    /**
     * Passes the view to be opened to parent
     *
     * @param component the component which requested the open view
     * @param uiObject  description of the view that is to be opened
     */
    public void openView(UIComponent component, UIObject uiObject) {
        // Each level forwards to its parent until a component that overrides this handles the
        // request; with no parent or a null description the request is dropped.
        if (parent != null && uiObject != null) {
            parent.openView(component, uiObject);
        }
    }

    /**
     * Final so every request goes through the two-argument version with this component as the
     * requester.
     */
    public final void openView(UIObject uiObject) {
        Log.d(TAG, "openView " + uiObject);
        openView(this, uiObject);
    }

    /**
     * to be able to create nested components
     *
     * @return
     */
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }


    public enum Action {
        OPEN_LEFT_MENU,
    }

    /**
     * All UIComponents should take care of detaching listeners (or other) here
     */
    public void clean() {
        // Called when the component is torn down; it may run before or without getView.
        log("clean");

        if (holderView != null) {
            holderView.setOnClickListener(null);
            holderView = null;
        }

        if (view != null) {
            view.setOnClickListener(null);
            view = null;
        }

        // getChildren returns null unless a container overrides it; this component's own view
        // references are cleared before its children are cleaned.
        if (getChildren() != null) {
            // clean children first
            for (UIComponent child : getChildren()) {
                child.clean();
            }
        }

        if (generalActionBusSubscription != null) {
            generalActionBusSubscription.unsubscribe();
            generalActionBusSubscription = null;
        }

        // Makes isFinished report true from now on.
        cleaned = true;
    }

    ////----------------------------------------------------------------
    // attribute methods
    ////----------------------------------------------------------------

    public UIObject getParams() {
        return params;
    }

    /**
     * Returns the UIAttribute<String, Object> for a specific name, component's params are used first
     * If the parameter has a string starting with "param:", than the rest of the string is used to search first in
     * component, than in parent params
     *
     * @param name
     * @return null value if fails
     */
    public UIAttribute getUIAttribute(String name) {

        // Private params take precedence over the merged params.
        UIAttribute uiAttribute = null;

        if (privateParams != null) uiAttribute = privateParams.getAttribute(name);
        if (uiAttribute == null && params != null) uiAttribute = params.getAttribute(name);

        // if attributes is param:[name]
        if (uiAttribute != null && uiAttribute.getValue() != null && uiAttribute.getStringValue("").startsWith("param:")) {
            String targetName = uiAttribute.getStringValue().substring(6).trim();
            log("targetName=" + targetName);
            uiAttribute = getUIAttribute(targetName);
        }

        return uiAttribute;
    }

    public int getUIAttributeIntValue(String name, int defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute != null ? attribute.getIntValue(defaultValue) : defaultValue;
    }

    public long getUIAttributeLongValue(String name, long defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute != null ? attribute.getLongValue(defaultValue) : defaultValue;
    }

    /**
     * Returns a UIAttribute converted directly to pixels
     *
     * @param name
     * @param defaultValue
     * @return
     */
    public int getUIAttributePixelValue(String name, int defaultValue) {
        // The attribute is read as dp and converted to pixels; -1 is the "not a number" marker, so
        // a stored dp value of -1 also falls back to the default, which is returned unconverted.
        UIAttribute attribute = getUIAttribute(name);
        if (attribute != null) {
            int dpValue = attribute.getIntValue(-1);
            if (dpValue != -1) {
                return Util.convertDpToPixel(dpValue);
            }
        }

        return defaultValue;
    }

    /**
     * Returns a UIObject
     * @param name
     * @param defaultValue
     * @return
     */
    public UIObject getUIAttributeUIObjectValue(String name, UIObject defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        // Anything that is not a UIObject, including a missing value, gives the default.
        return attribute != null && attribute.getValue() instanceof UIObject ? (UIObject) attribute.getValue() : defaultValue;
    }

    /**
     * Returns a boolean or the defaultBoolean if for any reason a boolean is not defined
     *
     * @param name
     * @param returnBoolean
     * @return
     */
    public boolean getUIAttributeBooleanValue(String name, boolean returnBoolean) {
        // Missing attributes, or those whose boolean value is null, return the given default.
        Boolean innerBoolean = getUIAttributeBooleanValue(name);
        return innerBoolean != null ? innerBoolean.booleanValue() : returnBoolean;
    }

    public Boolean getUIAttributeBooleanValue(String name) {
        UIAttribute attribute = getUIAttribute(name);
        // Null when the attribute is missing; otherwise whatever the attribute's own boolean
        // conversion yields.
        return attribute == null ? null : attribute.getBooleanValue();
    }

    public Integer getUIAttributeColorValue(String name) {
        UIAttribute attribute = getUIAttribute(name);
        // Null when the attribute is missing, so callers must handle a null Integer.
        return attribute == null ? null : attribute.getColorValue();
    }

    public int getColorUIAttribute(String name, int defaultColor) {
        UIAttribute uiAttribute = getUIAttribute(name);
        // The default is used both when the attribute is missing and as the attribute's own
        // fallback.
        return uiAttribute != null ? uiAttribute.getColorValue(defaultColor) : defaultColor;
    }

    public String getUIAttributeStringValue(String name) {
        return getUIAttributeStringValue(name, null);
    }

    /**
     * Non-string values are turned into text with toString; a value such as "string:title_home" is
     * replaced by the language-pack string under the key "title_home".
     */
    public String getUIAttributeStringValue(String name, String defValue) {
        UIAttribute uiAttribute = getUIAttribute(name);

        if (uiAttribute == null || uiAttribute.getValue() == null) {
            return defValue;
        } else {

            String value = uiAttribute.getValue().toString();

            if (value.startsWith(STRING_PREFIX)) {
                value = StringsManager.getInstance().getString(value.substring(STRING_PREFIX.length()));
            }

            return value;
        }
    }

    /**
     * The stored collection is copied into a new list; if the value is not a Collection the cast
     * fails, the trace is printed and the default is returned. Element types are not checked at
     * runtime.
     */
    public ArrayList<String> getUIAttributeStringListValue(String name, ArrayList<String> defValue) {
        UIAttribute uiAttribute = getUIAttribute(name);
        if (uiAttribute != null) {
            try {
                defValue = new ArrayList<>((Collection<String>) uiAttribute.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    public List<UIObject> getUIAttributeUIObjectListValue(String name, List<UIObject> defValue) {
        UIAttribute uiAttribute = getUIAttribute(name);
        if (uiAttribute != null) {
            try {
                // Returns the stored list object itself, not a copy; a value that is not a List
                // falls back to the default.
                defValue = (List<UIObject>) uiAttribute.getValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    public ArrayList<Integer> getUIAttributeIntegerListValue(String name, ArrayList<Integer> defValue) {
        UIAttribute uiAttribute = getUIAttribute(name);
        if (uiAttribute != null) {
            try {
                // Only an ArrayList passes the cast; any other type falls back to the default
                // after printing the trace.
                defValue = (ArrayList<Integer>) uiAttribute.getValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * Returns true if the user has pressed the back button and the page has handled it.
     *
     * @return
     */
    public boolean onBackPressed() {
        // Subclasses return true when they consumed the back press.
        return false;
    }


    public String getStationId() {
        return stationId;
    }

    public Station getStation() {
        // The station is looked up by id on each call, so it reflects the manager's current state;
        // the id may be null.
        return StationManager.getInstance().getStation(stationId);
    }

    /**
     * Advice parent components to update title
     *
     * @param title
     */
    public void setTitle(String title) {
        // Titles go up the parent chain to whichever component overrides this to show them.
        if (parent != null) {
            parent.setTitle(title);
        }
    }

    /**
     * Advice parent component to close this component
     */
    public void goBack() {
        // Like setTitle, the request climbs the parent chain; a root component with no override
        // does nothing.
        log("goBack");
        if (parent != null) {
            parent.goBack();
        }
    }

    public int getColor(int colorId) {
        return getContext().getResources().getColor(colorId);
    }

    public View getActionView(int color) {
        return null;
    }


    @Override
    public boolean isTopScrollable() {
        // Components are top-scrollable unless a subclass says otherwise.
        return true;
    }

    public UIObject getPrivateParams() {
        return privateParams;
    }

    public void setDetailView(DetailView detailView) {
        this.detailView = detailView;
    }

    public DetailView getDetailView() {
        return detailView;
    }

    protected String getDefaultWidth() {
        return "100%";
    } // by default all components take the entire parent's width

    protected String getDefaultHeight() {
        return "wrap";
    } // by default all components wrap their content's height


    /////////////////
    // setters
    /////////////////

    public void setWidth(int width) {
        // getView overwrites this only for WRAP, VALUE, PERCENT, VALUE_PIXEL and RATIO sizes, so a
        // value set here survives for WEIGHT sizes and root pages and is what children see through
        // getContentWidth.
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    ////////////////
    // child logic
    ////////////////


    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * Containers override this so clean cascades through the tree.
     */
    public List<UIComponent> getChildren() {
        return null;
    }

    /**
     * Setting this before getView stops getView from asking the parent for its content height.
     */
    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
    }

    public Size getWidthSize() {
        return widthSize;
    }

    public Size getHeightSize() {
        return heightSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public UIComponent getParent() {
        return parent;
    }

    public void setHeightSize(Size heightSize) {
        this.heightSize = heightSize;
    }

    public boolean getHideBanner() {
        return getUIAttributeBooleanValue("hide_banner", false);
    }

    public boolean getHidePlayer() {
        return getUIAttributeBooleanValue("hide_player", false);
    }

    public void onViewOpened() {

    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UIComponent) {
            UIComponent component = (UIComponent) obj;
            return component.getTYPENAME().equals(this.getTYPENAME()) && component.getParent() == this.getParent();
        }
        return false;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void onChildrenUpdated() {
    }

    public void hideKeyboard() {
        // Needs the content view for its window token; before getView or after clean it does
        // nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void openView(String typename, ReadableMap params) {

        // Builds a view description for the given type name, and each key of the bridge map
        // becomes a private attribute whose value is read as a string.
        UIObject uiObjectParams = new UIObject(typename, this);

        if (params != null) {
            ReadableMapKeySetIterator it = params.keySetIterator();

            while (it.hasNextKey()) {
                String key = it.nextKey();
                uiObjectParams.getPrivateParams().addAttribute(new UIAttribute(key, params.getString(key)));
            }
        }

        // getView builds the holder if needed, and posting makes openView run later on the UI
        // thread's message queue rather than inside the bridge call.
        getView().post(new Runnable() {
            @Override
            public void run() {
                openView(uiObjectParams);
            }
        });
    }

    @Override
    public void finish() {
        // goBack is posted to the content view's queue, so nothing happens when there is no
        // content view.
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
        }
    }

    public boolean isFinished() {
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on
        // cleaned and isFinishing.
        return cleaned || getContext() == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getContext().isDestroyed()) || getContext().isFinishing();
    }

    @Override
    public void done() {

    }

    public void openTarget() {
        UIObject target = null;
        // The "target" attribute must hold a UIObject; any other value means nothing is opened.
        if (getUIAttribute("target") != null && getUIAttribute("target").getValue() instanceof UIObject) {
            target = (UIObject) getUIAttribute("target").getValue();
        }

        // A target without a "typename" attribute is ignored.
        if (target != null && target.getAttribute("typename") != null) {

            openView(target);
        }
    }

    private List<NameValueObject> getUIAttributeNameValueList(String name) {
        // Each "hide_if" entry is an object with "name" and "value"; entries missing either are
        // skipped, so the result may be empty, and getHideStatus then shows the component.
        List<UIObject> hideIf = getUIAttributeUIObjectListValue(name, null);
        List<NameValueObject> hideIfList = null;
        if (hideIf != null) {
            hideIfList = new ArrayList<>();
            for (UIObject o : hideIf) {
                NameValueObject nv = new NameValueObject();
                nv.name = o.getAttributeStringValue("name", null);
                nv.value = o.getAttributeStringValue("value", null);
                if (nv.name != null && nv.value != null) {
                    hideIfList.add(nv);
                }
            }
        }

        return hideIfList;
    }
}
