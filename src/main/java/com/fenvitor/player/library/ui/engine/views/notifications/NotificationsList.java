/*
 * Lists a station's notifications as a UI component, optionally keeping only those tagged with one
 * topic. generateView builds the RecyclerView and adapter, wires swipe-to-dismiss with a delayed
 * delete that can be undone, and handles taps. It also subscribes to NotificationManager, so each
 * delivered result set is filtered by topic and handed to the adapter. Taps mark a notification
 * read and open a stream, the first URL in its message, or a nested list for a tag. The
 * subscription lives from generateView until clean, which unsubscribes it.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsUtil;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;
import com.hudomju.swipe.OnItemClickListener;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.SwipeableItemClickListener;
import com.hudomju.swipe.adapter.RecyclerViewAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class NotificationsList extends UIComponent {

    private static final String PARAM_TOPIC = "topic";

    /**
     * Passed to each UIObject the factories create, and returned by getTYPENAME.
     */
    public static final String TYPENAME = "notifications_list";
    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private RecyclerView recyclerView;
    private NotificationsListAdapter adapter;

    private Subscription subscription;

    /**
     * Read from the UI attributes when the component is built. A null value means no topic filter,
     * and it also selects the general title and the adapter's third argument.
     */
    private String topic = getUIAttributeStringValue(PARAM_TOPIC);

    public NotificationsList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_notifications_list, null);

        recyclerView = (RecyclerView) v.findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(
                getContext(), R.drawable.an_notifications_list_divider));

        // The third argument is true only when no topic is set.
        adapter = new NotificationsListAdapter(getLayoutInflater(), getStation(), topic == null);
        recyclerView.setAdapter(adapter);

        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(recyclerView);

        // Swipe to dismiss removes the notification once the pending dismiss is confirmed
        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        recyclerViewAdapter,
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            // Every row can be swiped.
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            // Nothing happens when a row is first swiped away; the touch listener
                            // holds it as pending until it is confirmed or undone.
                            @Override
                            public void onPendingDismiss(RecyclerViewAdapter recyclerView,
                                                         int position) {
                            }

                            // Runs once the pending dismiss is confirmed, either after the delay
                            // or through the delete button. It removes the notification through
                            // NotificationManager, using the adapter's item id for that position.
                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {
                                NotificationManager.getInstance().removeNotification(adapter.getItemId(position));
                            }
                        });

        // A swiped row stays pending for 3000 ms before onDismiss runs.
        touchListener.setDismissDelay(3000);

        recyclerView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during RecyclerView scrolling,
        // we don't look for swipes.
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());

        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getContext(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Log.d(TAG, "onItemClick");
                        // Delete and undo are buttons inside a pending row: delete confirms the
                        // dismiss at once, and undo restores the row.
                        if (view.getId() == R.id.delete) {
                            Log.d(TAG, "delete");
                            touchListener.processPendingDismisses();
                        } else if (view.getId() == R.id.undo) {
                            Log.d(TAG, "undo");
                            touchListener.undoPendingDismiss();
                        } else {

                            // A tag on the tapped view opens a nested NotificationsList whose
                            // topic is the tag's string.
                            if (view.getTag() != null) {
                                String url = view.getTag().toString();

                                openView(NotificationsList.createUIObject(NotificationsList.this, url));
                            }

                            // The code below runs for the same tap whether or not the tag branch
                            // above opened a view.
                            final Notification notification = adapter.getItem(position);

                            // Only unread notifications are written back as read.
                            if(!notification.isRead()){
                                Log.d(TAG, "mark as read");
                                //set as read
                                NotificationManager.getInstance().markNotificationAsAread(notification.getId());
                            }

                            if(notification.getMessage() != null){
                                // A "stream" resource plays the ChannelsManager stream with that
                                // resource id, if one is found. Any other type opens the first URL
                                // in the message text in a WebView component, and nothing opens if
                                // the message has no URL. A null message skips both.
                                if("stream".equals(notification.getResourceType())){
                                    Stream stream = ChannelsManager.getInstance().getStream(notification.getResourceId());
                                    if(stream!=null){
                                        PlayerManager.getInstance().play(stream);
                                    }
                                } else {
                                    //get first url
                                    final String url = StringUtil.getUrl(notification.getMessage());
                                    if (url != null) {
                                        Log.d(TAG, "open url " + url);
                                        openView(WebView.createUIObject(NotificationsList.this, url));
                                    }
                                }
                            }
                        }
                    }
                }));

        //subscribe to notifications
        subscription = NotificationManager.getInstance().subscribeToStationNotifications(getStationId(), new Action1<RealmResults<Notification>>() {
            @Override
            public void call(RealmResults<Notification> notifications) {
                // Receives the station's full result set each time one is delivered, and rebuilds
                // the adapter's list from scratch rather than patching it.
                Log.d(TAG, "got " + notifications.size() + " notifications");

                List<Notification> list = new ArrayList<>();
                // With a topic set, only notifications whose topic id list exists and contains it
                // are kept. For example, topic "x" keeps a notification with ids [x, y] and drops
                // one with no ids.
                if(topic!=null){
                    for(Notification notification : notifications){
                        if(notification.getTopicIds()!=null && notification.getTopicIds().contains(topic)){
                            list.add(notification);
                        }
                    }
                } else {
                    list.addAll(notifications);
                }

                adapter.setNotifications(list);
            }
        });

        // Each time the view is generated, the screen view is tracked and the station's
        // notifications are marked as seen.
        AnalyticsManager.getInstance().trackScreenView(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.ScreenName.notifications_list);

        NotificationManager.getInstance().markStationNotificationsAsSeen(getStationId());
        return v;
    }

    @Override
    public String getTitle() {
        // A topic list takes its title from the topic's name, looked up through TopicsUtil for
        // this station.
        return topic == null ? StringsManager.getInstance().getString(R.string.an_notifications) :
                        TopicsUtil.getNotificationTopic(getStation(), topic).getName();
    }

    /**
     * Builds a UIObject with no topic attribute, so the resulting list is unfiltered.
     */
    public static UIObject createUIObject(UIComponent parent, boolean animation) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        return uiObject;
    }

    /**
     * Adds the topic attribute, which the new component reads into its topic field.
     */
    private static UIObject createUIObject(UIComponent parent, String topic) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getParams().addAttribute(new UIAttribute(PARAM_TOPIC, topic));

        return uiObject;
    }

    @Override
    public View getActionView(int color) {
        // The settings icon is tinted with the given color, and tapping it opens
        // NotificationsSettingsView for this station.
        View v = getLayoutInflater().inflate(R.layout.an_notifications_list_action, null);
        ImageView image = (ImageView) v.findViewById(R.id.settings);
        image.setColorFilter(color);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openView(NotificationsSettingsView.createUIObject(NotificationsList.this, getStationId()));
            }
        });

        return v;
    }

    @Override
    public void clean() {
        super.clean();
        // Nulling the subscription after unsubscribing means a second call to clean does nothing
        // here.
        if(subscription!=null){
            subscription.unsubscribe();
            subscription = null;
        }
    }

}
