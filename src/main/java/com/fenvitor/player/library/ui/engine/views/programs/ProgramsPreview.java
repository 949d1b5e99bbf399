/*
 * Shows a short, attribute-configured preview of a station's programs, either as one row per
 * channel or one row per stream. The constructor reads all settings once. prepareView then
 * reserves space, shows a spinner and subscribes to the station's channels. Each channel update is
 * filtered by the "streams" and "hidden_streams" id lists and turned into an ordered element list
 * by ProgramsUtils.ProgramsBuilder, and at most count rows are rendered. clean must run when the
 * component goes away: it ends the subscription and clears the rows. Tapping a stream row toggles
 * playback, and tapping a channel row opens a detail view.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ProgramsPreview extends Preview {
    private static final String TAG = ProgramsPreview.class.getSimpleName();
    public static final String TYPENAME = "programs_preview";
    /**
     * Maximum number of rows rendered (default 3); prepareView also uses it to reserve content
     * height before any data arrives.
     */
    private int count;
    private String emptyMessage;
    private String type;
    private String contentType;
    private boolean showChannel;
    private int backgroundColor;
    private int accentColor;
    private int downloadProgressColor;
    /**
     * Stream or channel ids pushed behind all others when sorting; null means no id is demoted.
     */
    private List<String> lowPriorityIds;
    private boolean sort;
    private boolean considerPositionOnSort;
    private boolean considerPosition;
    private ViewGroup content;
    private SpinKitView loadingIndicator;
    private Subscription subscription;
    private TextView message;
    private boolean hideIfEmpty;
    /**
     * "program_channel" (the default) makes channel taps open ProgramChannelView; any other value
     * opens ProgramsList for that channel.
     */
    private String channelTarget;
    private boolean highlighted;
    private boolean cardLayout;

    /**
     * All configuration fields are assigned only here, so attribute changes made after
     * construction do not affect this component.
     */
    public ProgramsPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject dataSource) {
        super(context, parent, fragmentManager, uiObject, dataSource);
        this.count = getUIAttributeIntValue("count", 3);
        this.emptyMessage = getUIAttributeStringValue("empty_message", StringsManager.getInstance().getString(R.string.an_programs_empty));
        this.type = getUIAttributeStringValue("type", null);
        this.contentType = getUIAttributeStringValue("content_type", null);
        this.showChannel = getUIAttributeBooleanValue("show_channel", false);
        this.backgroundColor = getColorUIAttribute("content_background", getContext().getResources().getColor(R.color.an_preview_content_background));
        this.accentColor = getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background));
        this.downloadProgressColor = getColorUIAttribute("download_progress_color", getColor(R.color.an_programs_download_progress));
        this.lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
        this.sort = getUIAttributeBooleanValue("sort", true);
        this.considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
        this.considerPosition = getUIAttributeBooleanValue("consider_position", false);
        this.hideIfEmpty = getUIAttributeBooleanValue("hide_if_empty", false);
        this.channelTarget = getUIAttributeStringValue("channel_target", "program_channel");
        this.highlighted = getUIAttributeBooleanValue("highlighted", false);
        this.cardLayout = getUIAttributeBooleanValue("card_layout", false);
    }

    @Override
    public void clean() {
        // Unsubscribing first stops further channel updates from calling loadEntries. Nulling
        // content then makes loadEntries ignore any callback still in flight.
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (content != null) {
            cleanContent();
            content = null;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.id.programs_preview_content;
    }

    @Override
    protected void onHeaderClicked() {
        UIObject uiObject = getUIAttributeUIObjectValue("target", null);

        // Falls back to the station's full programs list when no target is configured or the
        // target has no typename to open.
        if (uiObject == null || uiObject.getAttributeStringValue("typename", null) == null) {
            uiObject = ProgramsList.createUIObject(this, getStationId());
        }

        openView(uiObject);
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    @Override
    protected int getViewId() {
        return R.layout.an_programs_preview;
    }

    @Override
    protected void prepareView(View v) {
        loadingIndicator = (SpinKitView) v.findViewById(R.id.spin_kit);
        int color = getColorUIAttribute("loading_indicator_color", getContext().getResources().getColor(R.color.an_loading_indicator_color));
        Drawable cubeGrid = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(cubeGrid);
        loadingIndicator.getIndeterminateDrawable().setColor(color);
        content = (ViewGroup) v.findViewById(getContentViewId());
        // Reserves room for the rows before data loads, e.g. count 3 with a 72px entry height
        // gives 216px; loadEntries later switches to WRAP_CONTENT.
        content.getLayoutParams().height = count * getContext().getResources().getDimensionPixelSize(R.dimen.an_programs_preview_entry_height);
        message = (TextView) v.findViewById(R.id.message);
        // The callback can fire again on each channel update; every call rebuilds all rows. The
        // "streams" and "hidden_streams" lists are reread on each call rather than cached.
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                loadEntries(ProgramsUtils.filterChannels(channels, getUIAttributeStringListValue("streams", null), getUIAttributeStringListValue("hidden_streams", null)));
            }
        });
        if (cardLayout) {
            content.setBackgroundColor(getColorUIAttribute("background", Color.TRANSPARENT));
        }
    }

    private void cleanContent() {
        // Only children that are ProgramsPreviewEntry get clean() before removal; every other
        // child is simply removed by removeAllViews.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgramsPreviewEntry) {
                ((ProgramsPreviewEntry) content.getChildAt(i)).clean();
            }
        }
        content.removeAllViews();
    }

    private void loadEntries(List<Channel> channels) {
        // Does nothing when no channels were delivered or after clean() has nulled content.
        if (channels != null && content != null) {
            log("loadEntries " + channels.size());
            // Old rows are cleared first, so repeated updates replace the list instead of
            // appending to it.
            cleanContent();
            ProgramsUtils.ProgramsBuilder programsBuilder = ProgramsUtils.builder(channels);
            List<Object> elementEntries = programsBuilder
                    .withShowChannel(showChannel)
                    .withType(type)
                    .withContentType(contentType)
                    .withLowPriorityIds(lowPriorityIds)
                    .withSort(sort)
                    .withConsiderPosition(considerPosition)
                    .withConsiderPositionOnSort(considerPositionOnSort)
                    .build();
            // Caps rows at count, e.g. count 3 with 5 built elements renders 3. Only index 2 is
            // flagged as last.
            final int size = Math.min(count, elementEntries.size());

            for (int i = 0; i < size; i++) {
                Object element = elementEntries.get(i);
                addEntryElement(element, i == (size - 1));

            }
            // With no rows the whole view is hidden if hide_if_empty is set; otherwise the empty
            // message is shown at its natural height.
            if (size == 0) {
                if (hideIfEmpty) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);
                    message.setText(emptyMessage);
                    message.getLayoutParams().height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
                }
            } else {
                view.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
            }
            content.setVisibility(View.VISIBLE);
            // Drops the height reserved in prepareView so the content fits the rows actually
            // added, or the empty message.
            content.getLayoutParams().height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    private void addEntryElement(final Object element, final boolean isLast) {
        Log.d(TAG, "addEntryElement -> element:" + element.getClass());
        StreamView.Builder builder = new StreamView.Builder(getContext())
                .setAccentColor(accentColor)
                .setTextColor(getContentTextColor())
                .setBackGroundColor(backgroundColor)
                .setDownloadProgressColor(downloadProgressColor)
                .setHighlight(highlighted)
                .setCardLayout(cardLayout)
                .setParent(this)
                .setFragmentManager(getFragmentManager())
                .setEntryElement(element)
                .setIsLast(isLast);

        // Elements that are neither Channel nor Stream get a row without any click listener.
        if (element instanceof Channel)
            builder = builder.withOnClickListener(channelOnClickListener((Channel) element));
        else if (element instanceof Stream)
            builder = builder.withOnClickListener(streamOnClickListener((Stream) element));

        content.addView(builder.build());
    }

    private void addNativeAd(final int position) {
        Log.d(TAG, "addNativeAd");

        // Create ad container layout
        final LinearLayout mAdContainer = new LinearLayout(getContext());
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        mAdContainer.setLayoutParams(layoutParams);
        mAdContainer.setBackgroundColor(Color.MAGENTA);
        getUIAttribute("ad_unit");
        ((android.widget.LinearLayout) content).addView(mAdContainer, position);

    }

    private View.OnClickListener streamOnClickListener(final Stream stream) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap first handles the CTL call case, then toggles playback, then records an
                // analytics event. The analytics event is sent whether playback was paused or
                // started.
                if (stream != null) {
                        EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
                        if (stream.getType() == Stream.TypeEnum.CTL) {
                            // Uses the stream's URL as the phone number when present, otherwise
                            // the station's CTL phone. Playback still toggles below after the call
                            // is placed.
                            String phone = stream.getUrl() != null ? stream.getUrl() : CTLManager.getInstance().getPhone(getStationId());
                            String description = StringsManager.getInstance().getString(R.string.an_ctl_description);
                            String warning = StringsManager.getInstance().getString(R.string.an_ctl_listen_warning);
                            CTLManager.getInstance().call(getContext(), getFragmentManager(), getStation(), phone, description + " " + warning);
                        }
                        // Pauses only when the player's last event is for this same stream id and
                        // is in STARTED state; any other state, a different entry or no event
                        // starts playback.
                        if (lastEvent != null && lastEvent.getEntry() != null && lastEvent.getEntry().getId() == stream.getId() && lastEvent.getState() == EntryEvent.State.STARTED) {
                            PlayerManager.getInstance().pause(stream);
                        }
                        else {
                            PlayerManager.getInstance().play(stream);
                        }
                        // The station is resolved from the stream's channel id, so the stream must
                        // carry its channel.
                        AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream, AnalyticsManager.StreamAction.entry, AnalyticsManager.StreamActionScreen.preview);
                    }
                }
        };
    }


    private View.OnClickListener channelOnClickListener(final Channel channel) {

        // A channel with exactly one stream behaves like that stream: tapping plays it instead of
        // opening a channel view.
        if (channel != null && channel.getStreams().size() == 1) {
            return streamOnClickListener(channel.getStreams().get(0));
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channel != null) {
                    UIObject uiObject;

                    if ("program_channel".equals(channelTarget)) {
                        uiObject = ProgramChannelView.createUIObject(ProgramsPreview.this, channel.getId());
                    } else {
                        uiObject = ProgramsList.createUIObject(ProgramsPreview.this, getStationId(), channel.getId());
                    }
                    openView(uiObject);
                }
        }
    };
}

    /**
     * Returns the key this component is registered under, "programs_preview".
     */
    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
