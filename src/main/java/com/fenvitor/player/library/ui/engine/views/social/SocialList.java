/*
 * Shows a station's social items as a four-column grid split into titled sections, one per social
 * group, and routes item taps to social actions. generateView inflates the layout, subscribes to
 * the station's social groups and rebuilds the adapters on each emission, then listens on a shared
 * bus for tapped items. The optional "type" attribute limits which groups appear. clean ends both
 * subscriptions, so it must run when the component is torn down.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialItem;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SocialList extends UIComponent {

    public final static String TYPENAME = "social_list";
    private RecyclerView recyclerView;
    private SocialListAdapter adapter;
    /**
     * subscription delivers social group updates and busSubscription delivers item taps; both stay
     * live until clean.
     */
    private Subscription subscription, busSubscription;
    /**
     * Read once in the constructor; null means every group is shown, otherwise only groups whose
     * id occurs inside this string.
     */
    private String type = null;

    public SocialList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        type = getUIAttributeStringValue("type");
        log("type=" + type);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_social_list,
                null);
        recyclerView = (RecyclerView) view.findViewById(R.id.social_list_content);
        // Sections are assigned against a grid with 4 columns.
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);

        // Each emission rebuilds the whole list, creating a new item adapter and a new sectioned
        // wrapper rather than updating the old ones.
        subscription = StationManager.getInstance().subscribeToSocialItems(
                getStationId(), new Action1<List<SocialGroup>>() {

                    @Override
                    public void call(List<SocialGroup> socialGroups) {
                        List<SocialGroup> filtered = new ArrayList<SocialGroup>();
                        if (type == null) {
                            // No filtering is needed, so the incoming list is used as is.
                            filtered = socialGroups;
                        } else {
                            for (SocialGroup each : socialGroups) {
                                // This is a substring test on the type text rather than an
                                // equality test, so a type of "abc" also matches a group whose id
                                // is "b".
                                if (type.contains(each.getId()))
                                    filtered.add(each);
                            }
                        }
                        List<SocialItem> allItems = new ArrayList<>();

                        List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<SectionedGridRecyclerViewAdapter.Section>();
                        // Each section starts at the running item count. For example, groups of 3
                        // and 2 items produce sections at positions 0 and 3 over 5 flattened
                        // items.
                        int currentSection = 0;
                        for (int i = 0; i < filtered.size(); i++) {
                            SocialGroup each = filtered.get(i);
                            sections.add(new SectionedGridRecyclerViewAdapter.Section(currentSection, each.getName()));
                            currentSection += each.getItems().size();
                            allItems.addAll(each.getItems());
                        }
                        adapter = new SocialListAdapter(getLayoutInflater(),
                                getColorUIAttribute("text_color", getColor(R.color.an_detail_text_color)),
                                allItems);
                        // The array is sized to the section count so that toArray fills it in
                        // place.
                        SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
                        SectionedGridRecyclerViewAdapter mSectionedAdapter = new SectionedGridRecyclerViewAdapter(getContext(), R.layout.an_social_header, R.id.name,
                                getColorUIAttribute("text_color", getColor(R.color.an_detail_text_color)), recyclerView, adapter);
                        mSectionedAdapter.setSections(sections.toArray(dummy));
                        recyclerView.setAdapter(mSectionedAdapter);
                    }
                });
        // Taps arrive through the shared SocialItemListBus rather than through a listener on the
        // adapter.
        registerClickListener();

        AnalyticsManager.getInstance().trackScreenView(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.ScreenName.social_list);
        return view;
    }

    private void registerClickListener() {
        busSubscription = SocialItemListBus.getInstance().observe().subscribe(new Action1<SocialItem>() {
            @Override
            public void call(SocialItem socialItem) {
                // The station is looked up again on each tap, so the current station object is
                // passed along with the item.
                Actions.executeSocialAction(SocialList.this, socialItem, StationManager.getInstance().getStation(getStationId()));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The error is only printed. Once this error callback runs, the bus subscription
                // has ended, so later taps are not handled.
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void clean() {
        super.clean();

        // Fields are nulled after unsubscribing so a second call to clean does nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
    }

    @Override
    public String getTitle() {
        // The "title" attribute takes precedence over the localized default social title.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_social_title));
    }
}
