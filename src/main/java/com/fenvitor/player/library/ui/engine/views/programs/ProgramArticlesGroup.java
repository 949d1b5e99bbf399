/*
 * Shows a titled group of article previews filled with programs from the station's channel feed.
 * Its behaviour comes from UI attributes: which channels to include or hide, sorting, and whether
 * to list channels or streams. prepareView builds one child component from the "layout" attribute
 * and then subscribes to channels. On each update the list is filtered and built into the streams
 * or channels field, and populateChildren hands the items in order to each ArticlePreview in the
 * child tree. The header opens a configured target, or else a full channels or streams view, and
 * clean releases the subscription and the child.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ProgramArticlesGroup extends Preview {

    public static final String TYPENAME = "program_articles_group";

    private Subscription subscription;
    private List<Stream> streams = null;
    private List<Channel> channels = null;
    private UIComponent childComponent;
    /**
     * Position of the next item to hand out while walking the child tree. It is reset to 0 on each
     * feed update.
     */
    private int streamIndex = 0;

    /**
     * These field initializers run once the superclass constructor has returned, reading attribute
     * values with the given defaults. A null title means the title is taken from the data later.
     */
    private String titleText = getUIAttributeStringValue("title", null);
    private UIObject layout = getUIAttributeUIObjectValue("layout", null);
    private String type = getUIAttributeStringValue("type", null);
    private String contentType = getUIAttributeStringValue("content_type", null);
    private List<String> lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
    private boolean sort = getUIAttributeBooleanValue("sort", true);
    private boolean considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
    private boolean considerPosition = getUIAttributeBooleanValue("consider_position", false);
    private List<String> filterStreams = getUIAttributeStringListValue("streams", null);
    private List<String> filterHideStreams = getUIAttributeStringListValue("hidden_streams", null);
    private boolean showChannel = getUIAttributeBooleanValue("show_channel", false);

    public ProgramArticlesGroup(AppCompatActivity context,
                                   UIComponent parent,
                                   FragmentManager fragmentManager,
                                   UIObject params,
                                   UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override protected int getViewId() {
        return R.layout.an_articles_group;
    }

    @Override protected int getContentViewId() {
        return 0;
    }

    @Override protected int getDefaultHeaderBackground() {
        return 0;
    }

    /**
     * The child is built from the "typename" attribute and the params of the "layout" attribute.
     * It is added to the view before loading, so the tree that populateChildren walks already
     * exists.
     */
    @Override protected void prepareView(View view) {
        LinearLayout linear = (LinearLayout) view.findViewById(R.id.linear);

        childComponent = UIComponentFactory.getUIComponent(
                layout.getAttribute("typename").getValue().toString(),
                layout.getParams(),
                layout.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager());

        linear.addView(childComponent.getView());
        loadStreams();
    }

    /**
     * A target with a typename takes priority and inherits this group's params first. Otherwise
     * the showChannel attribute picks the channels view or the streams view.
     */
    @Override protected void onHeaderClicked() {
        UIObject target = getUIAttributeUIObjectValue("target", null);
        if (target != null && target.getAttribute("typename") != null) {
            target.applyParentParams(this);
            openView(target);
        } else if (showChannel) {
            openView(ProgramChannelsView.createUIObject(this));
        } else {
            openView(ProgramStreamsView.createUIObject(this));
        }
    }

    @Override public String getTitle() {
        return titleText;
    }

    @Override public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Both references are set to null after release, so a second call does nothing more.
     */
    @Override public void clean() {
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
    }

    /**
     * The callback runs for every channel list the manager delivers, refilling the same previews
     * each time.
     */
    private void loadStreams() {
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override public void call(List<Channel> channels) {
                List<Channel> filtered = ProgramsUtils.filterChannels(channels, filterStreams, filterHideStreams);
                // The filtered list is stored first. In channel mode the built entries replace it;
                // in stream mode it stays as the fallback for the title.
                ProgramArticlesGroup.this.channels = filtered;
                List<Object> elementEntries = (List<Object>) ProgramsUtils.builder(filtered)
                        .withShowChannel(showChannel)
                        .withType(type)
                        .withContentType(contentType)
                        .withLowPriorityIds(lowPriorityIds)
                        .withSort(sort)
                        .withConsiderPosition(considerPosition)
                        .withConsiderPositionOnSort(considerPositionOnSort)
                        .build();
                if (showChannel) {
                    // In channel mode streams is never assigned here, so it stays null and
                    // populateChildren takes its channel branch.
                    ProgramArticlesGroup.this.channels = (List) elementEntries;
                    log("populate with", ProgramArticlesGroup.this.channels.size(), "channels");
                } else {
                    ProgramArticlesGroup.this.streams = (List) elementEntries;
                    log("populate with", ProgramArticlesGroup.this.streams.size(), "streams");
                }

                // Starting again at 0 lets the previews be refilled in the same order on each
                // update instead of continuing past the end.
                streamIndex = 0;
                populateChildren(childComponent);

                // A title is derived only when none was configured. Once set, titleText is
                // non-null, so later updates leave it unchanged.
                if (titleText == null) {
                    if (ProgramArticlesGroup.this.streams != null && ProgramArticlesGroup.this.streams.size() > 0) {
                        titleText = ProgramArticlesGroup.this.streams.get(0).getChannel().getName();
                        setTitle(titleText);
                    } else if (ProgramArticlesGroup.this.channels != null && ProgramArticlesGroup.this.channels.size() > 0) {
                        titleText = ProgramArticlesGroup.this.channels.get(0).getName();
                        setTitle(titleText);
                    }
                }
            }
        });
    }

    /**
     * Walks the tree depth first. Each ArticlePreview takes the next item in order, and previews
     * beyond the end of the list are hidden. For example, with 2 streams and 3 previews, the first
     * two show streams 0 and 1, the third is hidden, and streamIndex ends at 3.
     */
    private void populateChildren(UIComponent component) {
        if (component instanceof ArticlePreview) {
            ArticlePreview articlePreview = (ArticlePreview) component;
            // Non-null streams means stream mode; otherwise the channel list is used.
            if (streams != null) {
                if (streamIndex < streams.size()) {
                    Stream stream = streams.get(streamIndex);
                    log("insert stream", stream.getName());
                    articlePreview.setHidden(false);
                    articlePreview.setContent(stream);
                } else {
                    articlePreview.setHidden(true);
                }
            } else {
                if (streamIndex < channels.size()) {
                    Channel channel = channels.get(streamIndex);
                    log("insert channel", channel.getName());
                    articlePreview.setHidden(false);
                    articlePreview.setContent(channel);
                } else {
                    articlePreview.setHidden(true);
                }
            }
            // The index advances even for hidden previews, so each later preview also finds itself
            // past the end.
            streamIndex ++;
        } else {
            if (component.getChildren() != null) {
                for (UIComponent c : component.getChildren()) {
                    populateChildren(c);
                }
            }
            // Runs after all of this component's children have been filled, so it sees their final
            // content and visibility.
            component.onChildrenUpdated();
        }
    }
}
