/*
 * Shows one press article by hosting a PressArticleViewFragment inside a one-page ViewPager. The
 * constructor reads the article id, the press source, the ad units and the ad positions from the
 * component's attributes. generateView passes them to the fragment's newInstance and links the
 * fragment back to this component. Other components open an article through createUIObject, which
 * puts the id where the constructor reads it. Without an article id no view is produced.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;

/**
 * One press article, rendered from the layout the backend builds for it (with ads between
 * paragraphs at "ad_positions", from "ad_units").
 * parameters:
 * L - article_id
 * L - press_source (defaults to the station's news source)
 */
public class PressArticleView extends UIComponent {
    public static final String TYPENAME = "press_article";

    /**
     * Used both when reading the id in the constructor and when writing it in createUIObject, so
     * the two always agree.
     */
    private static final String PARAM_ARTICLE_ID = "article_id";

    private String articleId;
    private String pressSource;
    private ArrayList<String> adUnits;
    private ArrayList<String> adPositions;
    private ViewPager viewPager;

    public PressArticleView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        // Null when the attribute is absent, and generateView then returns no view.
        articleId = getUIAttributeStringValue(PARAM_ARTICLE_ID, null);
        // Falls back to the station's news source, and is null when there is neither an attribute
        // nor a station.
        pressSource = getUIAttributeStringValue("press_source",
                getStation() != null ? getStation().getNewsSource() : null);
        // Either list may be null. Both are passed to the fragment as they are.
        adUnits = getUIAttributeStringListValue("ad_units", null);
        adPositions = getUIAttributeStringListValue("ad_positions", null);
    }

    /**
     * Builds the UIObject that opens an article by its id.
     */
    public static UIObject createUIObject(UIComponent parent, String articleId) {
        UIObject o = new UIObject(TYPENAME, parent);
        // The id goes into the private params under the same key the constructor reads.
        o.getPrivateParams().addAttribute(new UIAttribute(PARAM_ARTICLE_ID, articleId));
        return o;
    }

    @Override
    protected View generateView() {
        if (articleId == null) {
            return null;
        }

        FrameLayout frame = new FrameLayout(getContext());
        // the article fragment is hosted by a one-page pager, which adds it once the pager is
        // attached; the pager needs an id of its own
        viewPager = new ViewPager(getContext());
        // View.generateViewId exists only from API 17, so older devices use Util.generateViewId.
        // The fragment manager places pager fragments by their container's view id, so the pager
        // needs an id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }
        frame.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        viewPager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount is 1, so this is called only for position 0. The fragment is linked
                // back to this component before it is returned.
                PressArticleViewFragment fragment = PressArticleViewFragment.newInstance(getStationId(),
                        pressSource, articleId, adUnits, adPositions);
                fragment.setParentComponent(PressArticleView.this);
                return fragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        return frame;
    }

    @Override
    public String getTitle() {
        // The title comes from the "title" attribute and is null when it is absent.
        return getUIAttributeStringValue("title", null);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void clean() {
        super.clean();
        if (viewPager != null) {
            // Detaching the adapter lets the pager release the article fragment before the
            // reference is dropped.
            viewPager.setAdapter(null);
            viewPager = null;
        }
    }
}
