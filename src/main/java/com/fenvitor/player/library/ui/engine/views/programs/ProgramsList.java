/*
 * Builds the programs screen component: a ViewPager of program pages with a tab indicator, fed by
 * the station's channel stream. generateView inflates the layout, adds a pager with a generated
 * id, starts the subscriptions, styles the indicator and tries to show the pager. Each channel
 * emission filters the list, stores it and tries again, and showViewPager only proceeds once both
 * a view and a channel list exist. Recordings and downloads updates make the adapter recount its
 * pages, and bus events open a channel view. clean releases the four subscriptions and detaches
 * the pager and indicator.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ProgramsList extends UIComponent {
    public static final String TYPENAME = "programs_list";
    private List<Channel> channels;
    private ViewPager viewPager;
    private PagerTabsIndicator indicator;
    private String channelId;
    private boolean showChannelAsTab;
    private boolean showSingleEntryTab;
    private ProgramPagerAdapter adapter;
    private String type;
    private String contentType;
    private Subscription subscription;
    private boolean hideTab;
    private Subscription personalRecordingsSubscription;
    private Subscription programsListBusSubscription;
    private Subscription downloadsSubscription;

    /**
     * Builds the descriptor for this component with the station id as a private parameter. The
     * second overload also passes channel_id, which the constructor reads so setPagerPosition can
     * open that channel's tab.
     */
    public static UIObject createUIObject(UIComponent parent, String stationId) {
        UIObject programsList = new UIObject(TYPENAME, parent);
        programsList.getPrivateParams().addAttribute(new UIAttribute("station_id", stationId));
        return programsList;
    }

    public static UIObject createUIObject(UIComponent parent, String stationId, String channelId) {
        UIObject programsList = new UIObject(TYPENAME, parent);
        programsList.getPrivateParams().addAttribute(new UIAttribute("station_id", stationId));
        programsList.getPrivateParams().addAttribute(new UIAttribute("channel_id", channelId));
        return programsList;
    }

    public ProgramsList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject privateParams) {
        super(context, parent, fragmentManager, uiObject, privateParams);
        // Attributes are read once at construction; channel_id is null unless it was set, in which
        // case no initial tab is selected.
        channelId = getUIAttributeStringValue("channel_id", null);
        showChannelAsTab = getUIAttributeBooleanValue("show_channel_as_tab", false);
        showSingleEntryTab = getUIAttributeBooleanValue("show_single_entry_tab", true);
        type = getUIAttributeStringValue("type", null);
        contentType = getUIAttributeStringValue("content_type", null);
    }

    @Override
    protected View generateView() {
        log("generateView");
        view = getLayoutInflater().inflate(R.layout.an_programs_list, null);

        // The pager is created in code, so it needs an id because a FragmentStatePagerAdapter
        // attaches its fragments to the container by id. View.generateViewId exists only from API
        // 17, hence the fallback for older versions.
        viewPager = new ViewPager(view.getContext());

        // Generate viewpager id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }

        // Add view pager in the provided container
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout) view).addView(viewPager, params);

        indicator = (PagerTabsIndicator) view.findViewById(R.id.indicator);

        // loadContent runs before showViewPager. If channels have not arrived yet, showViewPager
        // returns early and the first channel emission shows the pager instead.
        loadContent();

        setupIndicator();
        showViewPager();

        // analytics
        AnalyticsManager.getInstance().trackProgramsListScreenView(getStation(), contentType);
        return view;
    }

    private void loadContent() {
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> fullList) {
                // Each emission is narrowed by the streams and hidden_streams attribute lists
                // before the pager is rebuilt.
                final List<Channel> filteredList = ProgramsUtils.filterChannels(fullList, getUIAttributeStringListValue("streams", null), getUIAttributeStringListValue("hidden_streams", null));
                loadEntries(filteredList);

            }
        });

        /// register for personal recordings list updates
        personalRecordingsSubscription = RecordingsManager.getInstance().getRecordingsObservable(getStationId()).subscribe(new Action1<Channel>() {
            @Override
            public void call(Channel personalRecordingsList) {

                log("updated personal recordings");

                // A recordings change can add or remove the recordings page, so the adapter is
                // told to recount. Before the pager exists, adapter is null and the update is
                // skipped; the first getCount reads the current value anyway.
                if (adapter != null) {
                    log("adapter notify data set changed");
                    adapter.notifyDataSetChanged();
                }

                if (indicator != null) {
                    log("indicator notify data set changed");
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        programsListBusSubscription = ProgramsListBus.getInstance().observe().subscribe(new Action1<ProgramsListBus.ChannelEvent>() {
            @Override
            public void call(ProgramsListBus.ChannelEvent channelEvent) {
                // Only program_channel events are handled; any other typename is ignored.
                if ("program_channel".equals(channelEvent.typename)) {
                    openView(ProgramChannelView.createUIObject(ProgramsList.this, channelEvent.channel.getId()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // Downloads changes likewise trigger a recount, so the downloads page follows the current
        // downloaded state.
        this.downloadsSubscription = RecordingsManager.getInstance().getDownloadedObservable(getStationId()).subscribe(channels -> {
           if (adapter != null) {
               adapter.notifyDataSetChanged();
           }
        }, error -> {
           Log.e(TAG, "Error occurred while trying to retrieve downloads for station:" + getStationId(), error);
        });

    }

    private void showViewPager() {
        // Returns until both the channel list and the view exist. Each call that gets past these
        // checks builds a new adapter and replaces the old one on the pager.
        if (channels == null) return;
        if (view == null) return;
        log("showViewPager", channels.size());

        adapter = new ProgramPagerAdapter(getFragmentManager(), this);
        viewPager.setAdapter(adapter);
        setPagerPosition();

        if (indicator != null) {
            indicator.setViewPager(viewPager);
        }

        // in case of a single tab, hide the indicator and maybe fast forward to channel
        if (adapter.getCount() == 1) {
            log("no indicator");

            // hide the indicator
            if (indicator != null) {
                indicator.setVisibility(View.GONE);
            }

            // fast forward to the channel view when there is a single channel
            if (channels.size() == 1) {
                openView(ProgramChannelView.createUIObject(this, channels.get(0).getId()));
            }
        }
    }

    private void setPagerPosition() {
        int index = 0;
        // Searches only in channel-tab mode. A match at list index i selects page i + 1 because
        // page 0 is the overview; for example, the third channel selects page 3. No match leaves
        // the pager on page 0.
        if (channelId != null && showChannelAsTab) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getId().equals(channelId)) {
                    index = i + 1; // add 1 for the overview
                    break;
                }
            }
        }
        if (index > 0) {
            viewPager.setCurrentItem(index);
        }
    }

    private void setupIndicator() {
        // The single text_color value is applied to the text, indicator, divider and indicator
        // background alike. Nothing changes when the attribute is absent or the layout has no
        // indicator.
        if (getUIAttribute("text_color") != null) {
            int color = getUIAttribute("text_color").getColorValue();
            if (indicator != null) {
                indicator
                        .setTextColor(color)
                        .setIndicatorColor(color)
                        .setDividerColor(color)
                        .setIndicatorBgColor(color)
                        .refresh();
            }
        }
    }

    private void loadEntries(List<Channel> channels) {
        log("loadChannels " + channels.size());
        // The list is stored before the filter calls, and their return values are not assigned, so
        // the adapter later reads this same list object as it stands after them. Single-entry
        // filtering applies only in channel-tab mode.
        this.channels = channels;
        ProgramsUtils.filterStreamChannels(channels, type, contentType, null);
        log("filteredChannels", channels.size());
        if (showChannelAsTab) {
            ProgramsUtils.filterChannelsBySingleEntries(channels, showSingleEntryTab);
        }
        showViewPager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        // The title attribute wins; otherwise the localized programs title is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    //GETTERS
    public List<Channel> getChannels() {
        // Null until the first channel emission; the adapter constructor reads this, which is why
        // showViewPager checks it first.
        return channels;
    }


    /**
     * Perform clean up when the component is removed
     */
    @Override
    public void clean() {
        super.clean();

        // Each subscription is unsubscribed and nulled, so its callbacks stop reaching this
        // component, and a second clean call finds nothing to release.
        if (subscription!=null) {
            subscription.unsubscribe();
            subscription=null;
        }

        if (personalRecordingsSubscription != null) {
            personalRecordingsSubscription.unsubscribe();
            personalRecordingsSubscription = null;
        }
        if (programsListBusSubscription != null) {
            programsListBusSubscription.unsubscribe();
            programsListBusSubscription = null;
        }

        if (downloadsSubscription != null) {
            downloadsSubscription.unsubscribe();
            downloadsSubscription = null;
        }

        // The indicator is detached from the pager before the pager drops its adapter. Any
        // exception from setAdapter(null) is swallowed, which leaves viewPager set in that case.
        if (indicator != null) {
            indicator.setViewPager(null);
            indicator = null;
        }
        if (viewPager != null) {
            try {
                viewPager.setAdapter(null);
                viewPager = null;
            } catch (Exception ignore) {

            }

        }
        adapter = null;
    }
}
