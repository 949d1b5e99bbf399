package com.fenvitor.player.library.ui.engine.views.notifications;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.topics.TopicsUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of a station's notifications: message and age, unread ones in bold. When the list holds
 * every topic, a row also names its topic; the label carries the topic id as its tag, so a tap
 * on it opens that topic's list. Each row has a hidden undo bar (delete / undo) that a swipe
 * reveals.
 */
public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.NotificationViewHolder> {

    private final LayoutInflater layoutInflater;
    private final Station station;
    private final boolean showTopics;
    private List<Notification> notifications = new ArrayList<>();

    public NotificationsListAdapter(LayoutInflater layoutInflater, Station station, boolean showTopics) {
        this.layoutInflater = layoutInflater;
        this.station = station;
        this.showTopics = showTopics;
        setHasStableIds(true);
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications != null ? notifications : new ArrayList<Notification>();
        notifyDataSetChanged();
    }

    public Notification getItem(int position) {
        return notifications.get(position);
    }

    /**
     * The notification's own id, the key the notification manager removes it by.
     */
    @Override
    public long getItemId(int position) {
        return notifications.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(layoutInflater.inflate(R.layout.an_notifications_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.bind(notifications.get(position));
    }

    /**
     * The first of the notification's topic ids that the station knows, or null.
     */
    private String getTopicId(Notification notification) {
        if (station == null || notification.getTopicIds() == null) {
            return null;
        }
        for (String topicId : notification.getTopicIds().split(",")) {
            if (TopicsUtil.getNotificationTopic(station, topicId.trim()) != null) {
                return topicId.trim();
            }
        }
        return null;
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        private final View content;
        private final View undoBar;
        private final TextView message;
        private final TextView date;
        private final TextView topic;

        NotificationViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            undoBar = itemView.findViewById(R.id.undo_bar);
            message = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date);
            topic = itemView.findViewById(R.id.topic);
            ((TextView) itemView.findViewById(R.id.delete)).setText(StringsManager.getInstance().getString(R.string.an_delete));
            ((TextView) itemView.findViewById(R.id.undo)).setText(StringsManager.getInstance().getString(R.string.an_undo));
        }

        void bind(Notification notification) {
            // a recycled row may still show the undo bar of a dismissed one
            content.setVisibility(View.VISIBLE);
            undoBar.setVisibility(View.GONE);

            message.setText(notification.getMessage());
            message.setTypeface(null, notification.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            // the id is the time the notification arrived, in milliseconds
            date.setText(DateUtil.getTimeAgo(new Date(notification.getId())));

            String topicId = showTopics ? getTopicId(notification) : null;
            if (topicId != null) {
                topic.setVisibility(View.VISIBLE);
                topic.setText(TopicsUtil.getNotificationTopic(station, topicId).getName());
                topic.setTag(topicId);
            } else {
                topic.setVisibility(View.GONE);
                topic.setTag(null);
            }
        }
    }
}
