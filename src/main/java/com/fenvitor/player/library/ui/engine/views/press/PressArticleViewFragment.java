/*
 * Shows one press article inside a fragment. newInstance stores the article, station and ad
 * settings as arguments, and onCreate reads them back. onViewCreated asks PressManager for a UI
 * description of the article with its ad placement, builds a UIComponent from it through
 * UIComponentFactory, and adds it to the content frame. An article view is also sent to analytics.
 * The request is cancelled in onDestroyView.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NewsArticleAdsPlacement;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

public class PressArticleViewFragment extends Fragment {
    private static final String KEY_PRESS_SOURCE = "key_press_source";
    private static final String KEY_ARTICLE_ID = "key_article_id";
    private static final String KEY_STATION_ID = "key_station_id";
    private static final String KEY_AD_UNITS = "key_ad_units";
    private static final String KEY_AD_POSITIONS = "key_ad_positions";

    private static final String TAG = PressArticleViewFragment.class.getSimpleName();

    private String pressSource;
    private String articleId;

    private UIComponent parentComponent;

    private FrameLayout content;
    private String station;
    private ArrayList<String> addUnits;
    private ArrayList<String> addPositions;

    private Subscription articleSubscription;

    /**
     * Values travel as fragment arguments so they are still there when Android recreates the
     * fragment. The ad lists may be null and are passed on as is.
     */
    static public PressArticleViewFragment newInstance(String station, String pressSource, String articleId, ArrayList<String> adsUnits, ArrayList<String> adsPositions) {
        PressArticleViewFragment f = new PressArticleViewFragment();

        Bundle args = new Bundle();
        args.putString(KEY_PRESS_SOURCE, pressSource);
        args.putString(KEY_ARTICLE_ID, articleId);
        args.putString(KEY_STATION_ID, station);
        args.putStringArrayList(KEY_AD_UNITS, adsUnits);
        args.putStringArrayList(KEY_AD_POSITIONS, adsPositions);

        f.setArguments(args);
        return f;
    }

    /**
     * The parent is not stored in the arguments, so it must be set on every instance before the
     * article arrives. The built component uses the parent's context and takes the parent as its
     * parent.
     */
    public void setParentComponent(UIComponent component) {
        parentComponent = component;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pressSource = getArguments().getString(KEY_PRESS_SOURCE);
        articleId = getArguments().getString(KEY_ARTICLE_ID);
        station = getArguments().getString(KEY_STATION_ID);
        addUnits = getArguments().getStringArrayList(KEY_AD_UNITS);
        addPositions = getArguments().getStringArrayList(KEY_AD_POSITIONS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.an_press_article_view_fragment, container, false);
        content = view.findViewById(R.id.press_article_fragment_content);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NewsArticleAdsPlacement adsPlacement = new NewsArticleAdsPlacement();
        adsPlacement.setAdUnits(addUnits);
        adsPlacement.setAdPositions(addPositions);


        PressManager manager = PressManager.getInstance();
        articleSubscription = manager.getNewsPostUI(articleId, adsPlacement).subscribe(

                new Action1<UIObject>() {
                    @Override
                    public void call(final UIObject uiObject) {

                        // Adding the view is posted to the frame's queue so it runs on the UI
                        // thread. The getView check skips the work if the view was destroyed
                        // between delivery and the run.
                        content.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() == null) {
                                    return;
                                }
                                // The typename attribute selects which component class the factory
                                // builds, so the returned object must carry one.
                                UIComponent component = UIComponentFactory.getUIComponent(uiObject.getAttribute("typename").getValue().toString(), uiObject.getParams(), uiObject.getPrivateParams(), parentComponent.getContext(), parentComponent, getFragmentManager());
                                content.addView(component.getView());
                            }
                        });
                    }
                }

                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "Could not retrieve article" + articleId, throwable);
                    }
                });

        // Tracking happens every time the view is created, whether or not the article later loads.
        AnalyticsManager.getInstance().trackPressArticleView(StationManager.getInstance().getStation(station), articleId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops new deliveries after the view is gone. A runnable already posted is
        // still stopped by its getView check.
        if (articleSubscription != null) {
            articleSubscription.unsubscribe();
            articleSubscription = null;
        }
        Log.d(TAG, "onDestroyView");
    }
}
