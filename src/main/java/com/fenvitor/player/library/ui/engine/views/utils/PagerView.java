/*
 * Builds a swipeable carousel from the "content" list. Each entry is turned into a UIComponent by
 * UIComponentFactory and handed to PagerViewAdapter. The height comes either from an explicit dp
 * value or from the screen width, plus room for child buttons. A Handler advances the pages every
 * interval seconds, and each scroll restarts that countdown. A CircleIndicator is overlaid when
 * there are at least two pages. clean stops the timer before releasing the pager, adapter and
 * components, so no pending message runs against a released pager.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;
import java.util.List;

public class PagerView extends UIComponent {

    public static final String TYPENAME = "pager"; //$NON-NLS-1$
    private static final String INDICATOR_TOP_LEFT = "top_left";
    private static final String INDICATOR_TOP_RIGHT = "top_right";
    private static final String INDICATOR_BOTTOM_LEFT = "bottom_left";
    private static final String INDICATOR_BOTTOM_RIGHT = "bottom_right";
    private static final String INDICATOR_NONE = "none";

    public static final String SIZE_BIG = "big";
    public static final String SIZE_MEDIUM = "medium";

    private PagerViewAdapter adapter;
    private int interval;

    private int buttonHeight;

    /**
     * A page implementing this and returning true makes the pager taller by about half a button
     * height. This applies only when no explicit "height" attribute is set.
     */
    public interface ExtraBottomView{
        boolean needExtraBottom();
    }

    /**
     * Each message moves to the next page and wraps to the first after the last one. For example,
     * with 3 pages on page 2, cur becomes 3, which equals the count, so it resets to 0. The
     * handler then reschedules itself, so at most one delayed message is normally pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int cur = viewPager.getCurrentItem() + 1;
            if (cur == viewPager.getAdapter().getCount())
                cur = 0;
            viewPager.setCurrentItem(cur, true);
            sendEmptyMessageDelayed(0, interval * 1000);
        }
    };

    private CircleIndicator circleIndicator;

    List<UIComponent> components; // will be loading the elements into the adapter
    private ViewPager viewPager;

    public PagerView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    protected View generateView() {
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.an_pager_view, null);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        // instance all the components from the content attribute
        List<UIObject> objects = (List) getUIAttribute("content").getValue();

        components = new ArrayList<UIComponent>();
        for (UIObject object : objects) {
            if (object.getAttribute("typename") != null) {
                UIComponent component = UIComponentFactory
                        .getUIComponent(object.getAttribute("typename").getValue().toString(), object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
                if (component != null && component.getView() != null)
                    components.add(component);
            }
        }

        // Passing false means destroyItem only detaches the view and does not clean the component.
        // The same component can then be instantiated again when the user swipes back. Components
        // are cleaned together in clean().
        adapter = new PagerViewAdapter(components, false);
        viewPager.setAdapter(adapter);

        int height;
        boolean needExtraBottom = false;
        // An explicit height is read in dp and applied to both the root and the pager.
        if (getUIAttribute("height") != null) {// override preference, just need to set height of view and view pager
            height = getUIAttribute("height").getIntValue(0);
            Util.setLayoutParamsHeightDp(view, height);
            Util.setLayoutParamsHeightDp(viewPager, height);
        } else { // no preference in the attributes (so try to based it on the width)

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            // buttonHeight ends up as the largest "button_height" among the pages that need extra
            // bottom space. Pages without the attribute use the poster button dimension.
            for (UIComponent component : components) {
                if(component instanceof ExtraBottomView && ((ExtraBottomView) component).needExtraBottom()) {
                    int bh = component.getUIAttributePixelValue("button_height", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height));
                    if (bh > buttonHeight) {
                        buttonHeight = bh;
                    }
                    needExtraBottom = true;
                }
            }

            Log.d(TAG, "needExtraBottom=" + needExtraBottom);

            // Height is the screen width times hs divided by 16, using integer division. For a
            // 1080 px width, "big" gives 1080*9/16 = 607 and "medium" gives 405. With a 100 px
            // buttonHeight, 100/2+1 = 51 is added, so big becomes 658.
            int hs = 9;
            if (getUIAttributeStringValue("size", SIZE_BIG).equals(SIZE_MEDIUM)) {
                hs = 6;
            }

            height = displayMetrics.widthPixels * hs / 16; // ratio 16:9, or 16:6 for medium size
            if (needExtraBottom) { // add to the height 1/2th of buttonHeight (basically reduces the height of the visible part by 1/2th of the buttonHeight)
                height += (buttonHeight / 2 + 1);
            }
            Util.setLayoutParamsHeightPixel(view, height);
            Util.setLayoutParamsHeightPixel(viewPager, height);
        }

        // The interval is in seconds and defaults to 8. Zero or a negative value turns
        // auto-advance off, and so does an empty component list.
        interval = getUIAttributeIntValue("interval", 8);
        if (interval > 0 && components.size() > 0) {
            handler.sendEmptyMessageDelayed(0, interval * 1000);
            // onPageScrolled also fires during user swipes, so a manual swipe postpones the next
            // automatic move by a full interval. removeMessages keeps only one message pending.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels)  {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, interval * 1000);
                }
                public void onPageSelected(int position) { }
                public void onPageScrollStateChanged(int state) { }
            });
        }
        setupIndicator(view, getUIAttributeStringValue("indicator_type", INDICATOR_BOTTOM_RIGHT), needExtraBottom);
        return view;
    }

    private void setupIndicator(ViewGroup parent, String indType, boolean needExtraBottom) {
        // The indicator is added only when its type is not "none", compared case-insensitively,
        // and when there are at least two pages.
        if (indType != null && !indType.equalsIgnoreCase(INDICATOR_NONE) && components != null && components.size() >= 2) {// only if we have at least 2 images
            circleIndicator = new CircleIndicator(getContext());
            circleIndicator.setViewPager(viewPager);

            int indicatorHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_indicator_height);
            // addView with a width and a height builds default layout params for the parent. The
            // cast below needs the inflated root to be a RelativeLayout.
            parent.addView(circleIndicator, ViewGroup.LayoutParams.WRAP_CONTENT, indicatorHeight);

            final RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams) circleIndicator.getLayoutParams();
            // Types are matched after lowercasing, so "Top_Left" works too. An unrecognised type
            // adds no alignment rules, so the indicator keeps its default position in the
            // RelativeLayout.
            switch (indType.toLowerCase()) {
                case INDICATOR_TOP_LEFT:
                    circleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    circleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case INDICATOR_TOP_RIGHT:
                    circleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    circleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case INDICATOR_BOTTOM_LEFT:
                    circleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    circleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case INDICATOR_BOTTOM_RIGHT:
                    circleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    circleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
            }

            final int margin = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard);
            // The horizontal margins are the full standard margin and the vertical ones are half
            // of it.
            circleParams.setMargins(margin, margin /2, margin , margin / 2);
            circleIndicator.setColor(getColorUIAttribute("indicator_color", getColor(R.color.an_poster_text_color)));
        }
    }

    @Override
    public void clean() {
        super.clean();
        // The pending auto-advance is removed first, because handleMessage dereferences viewPager,
        // which is nulled below.
        if (handler != null) {
            handler.removeMessages(0);
        }
        if (view != null)
            view = null;
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (adapter != null) {
            // The adapter holds the same list object as components, so this call already cleans
            // every page and empties that list.
            adapter.clean();
            adapter = null;
        }
        if (circleIndicator != null) {
            circleIndicator = null;
        }
        if (components != null) {
            components.clear();
            components = null;
        }
    }

    public String getTYPENAME() {
        return TYPENAME;
    }

}
