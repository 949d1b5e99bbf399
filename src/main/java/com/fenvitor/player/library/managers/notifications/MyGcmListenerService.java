/*
 * Receives GCM push messages and dispatches on the Bundle's type key. Depending on the type, it
 * shows a text notification, shows a news-article notification with an image, refreshes channels,
 * press articles or phone numbers in their managers, or adds a chat comment. onMessageReceived
 * parses JSON strings with a Jackson ObjectMapper. The two show methods build a PendingIntent into
 * SingleScreenActivity with a parent back stack and post it through NotificationManagerCompat. An
 * exception anywhere in handling is logged and the message is dropped.
 */
package com.fenvitor.player.library.managers.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Date;

/**
 * Handling of push notifications
 */
public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = MyGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            Log.d(TAG, "onMessageReceived from=" + from + " data=" + data);

            // A fresh mapper per message; only the news and chat branches use it, to read JSON
            // strings held in the Bundle.
            ObjectMapper mapper = new ObjectMapper();

            // Do not fail on unknown properties
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // Include only non-null properties when json writing
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // A missing type defaults to empty, which matches no branch, so such messages are
            // ignored. channelSubscription is compared ignoring case, the other types exactly.
            final String type = data.getString("type", "");
            if (type.equals("notification") || type.equals("engagement") || type.equalsIgnoreCase("channelSubscription")) {

                Notification notification = new Notification();
                notification.setDate(new Date());
                notification.setMessage(data.getString("payload"));
                notification.setStationId(data.getString("uid"));
                // The receive time in milliseconds; showNotification casts it to int, keeping its
                // low 32 bits, for both the request code and the notification id.
                notification.setId(System.currentTimeMillis());
                notification.setRead(false);
                notification.setTopics(data.getString("topics"));
                notification.setResourceId(data.getString("resourceId"));
                notification.setResourceType(data.getString("resourceType"));
                notification.setuId(data.getString("id"));

                // A null or empty payload means nothing is stored or shown.
                if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {

                    // Only plain notification messages are stored in NotificationManager;
                    // engagement and channelSubscription messages are only displayed.
                    if (type.equals("notification")) {
                        if (NotificationManager.getInstance() == null) { // called when the app is not running
                            NotificationManager.initialize(getApplicationContext());
                        }
                        NotificationManager.getInstance().addNotification(notification);
                    }

                    showNotification(notification);
                }
            }else if(type.equals("news")) {
                Log.d(TAG, "news article");
                // post holds the article as JSON. Unknown fields are ignored because of the mapper
                // setting above, while a missing or malformed value throws into the outer catch.
                NewsPost article = mapper.readValue(data.getString("post"), NewsPost.class);

                final String sourceId = data.getString("sourceId");
                final String notificationId = data.getString("id");

                showArticleNotification(sourceId, article, notificationId);
            }else if(data.getString("type","").equals("player-resource-update")) {
                String resource = data.getString("resource","");
                if(resource.equals("channels")) {
                    if(ChannelsManager.getInstance()!=null) {
                        String stationId = data.getString("uid");
                        ChannelsManager.getInstance().updateChannels(stationId);
                    }
                }else if(resource.equals("news")) {

                    if(PressManager.getInstance()!=null) {
                        final String sourceId = data.getString("sourceId","");
                        // An empty or missing sourceId skips the press update.
                        if(!TextUtils.isEmpty(sourceId)) {
                            Log.d(TAG, "Received silent push notifications for sourceId=" + sourceId);
                            PressManager.getInstance().updateBySource(sourceId);
                        }
                    }
                }else if(resource.equals("phones")) {
                    // The phone update runs only when StationManager exists.
                    if(StationManager.getInstance()!=null) {
                        String stationId = data.getString("uid");
                        String phone = data.getString("phone");
                        CTLManager.getInstance().setPhone(stationId,phone);
                    }
                }
            } else if(data.getString("type","").equals("chat")) {

                // Strips two characters from each end of topics. For example, the seven-character
                // value ["abc"] gives substring(2, 5) = abc. A null topics, or one shorter than
                // four characters, throws into the outer catch.
                final String id = data.getString("topics").substring(2, data.getString("topics").length()-2);
                Log.d(TAG,"topicid="+id);
                Log.d(TAG,"comment="+data.getString("comment"));
                // comment is parsed from JSON into a ChatComment and handed to ChatManager with
                // the topic id.
                ChatComment chatComment = mapper.readValue(data.getString("comment"), ChatComment.class);
                ChatManager.addChatComment(id, chatComment);

            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when handling received message", e);
        }
    }

    /**
     * Posts a text notification whose tap opens SingleScreenActivity with the station and
     * notification ids. It also adds a stream id, a channel id, or a URL taken from the message,
     * chosen by resource type.
     */
    private void showNotification(final Notification notification) {
        Log.d(TAG, "showNotification " + notification);

        final NotificationManagerCompat notificatioManager = NotificationManagerCompat.from(this);

        Intent notificationIntent = new Intent(this, SingleScreenActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing SingleScreenActivity at the top of the task
        // and delivers the extras through onNewIntent, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                );

        notificationIntent.putExtra(SingleScreenActivity.KEY_STATION_ID, notification.getStationId());
        notificationIntent.putExtra(SingleScreenActivity.KEY_NOTIFICATION_ID, notification.getuId());

        // stream is matched exactly and channel ignoring case. Any other resource type falls back
        // to a URL StringUtil extracts from the message, and the extra is left out when none is
        // found.
        if ("stream".equals(notification.getResourceType())) {
            notificationIntent.putExtra(SingleScreenActivity.KEY_STREAM_ID, notification.getResourceId());
        } else if ("channel".equalsIgnoreCase(notification.getResourceType())){
            notificationIntent.putExtra(SingleScreenActivity.KEY_CHANNEL_ID, notification.getResourceId());
        } else {
            String url = StringUtil.getUrl(notification.getMessage());
            if (url != null) {
                notificationIntent.putExtra(SingleScreenActivity.KEY_URL, url);
            }
        }

        // addParentStack builds a back stack from SingleScreenActivity's declared parent, so Back
        // from the opened screen goes there.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SingleScreenActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // With FLAG_UPDATE_CURRENT, a PendingIntent that has the same request code gets its extras
        // replaced by this intent's.
        PendingIntent contentIntent = stackBuilder.getPendingIntent((int) notification.getId(), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.cfg_push_channel_info))
            .setSmallIcon(getSmallIcon())
            .setContentTitle(getString(R.string.app_name))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getMessage()))
            .setContentText(notification.getMessage())
            .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);

        android.app.Notification not = mBuilder.build();
        notificatioManager.notify((int) notification.getId(), not);
    }

    /**
     * Builds a custom notification with small and big layouts for a news article, and posts it
     * only after the article image has loaded.
     */
    private void showArticleNotification(final String sourceId, final NewsPost article, final String notificationId) {
        // Both layouts get the same title, description and app name; the system chooses which one
        // to display.
        final RemoteViews smallNotificationView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.an_push_notification_article);
        final RemoteViews bigNotificationView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.an_push_notification_article_big);

        smallNotificationView.setTextViewText(R.id.article_title, article.getTitle());
        smallNotificationView.setTextViewText(R.id.article_description, article.getDescription());
        smallNotificationView.setTextViewText(R.id.app_name, getString(R.string.app_name));

        bigNotificationView.setTextViewText(R.id.article_title, article.getTitle());
        bigNotificationView.setTextViewText(R.id.article_description, article.getDescription());
        bigNotificationView.setTextViewText(R.id.app_name, getString(R.string.app_name));

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.cfg_push_channel_info))
                .setSmallIcon(getSmallIcon())
                .setCustomBigContentView(bigNotificationView)
                .setCustomContentView(smallNotificationView)
                .setAutoCancel(true);

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        Intent notificationIntent = new Intent(this, SingleScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra(SingleScreenActivity.KEY_ARTICLE_ID, article.getId());
        notificationIntent.putExtra(SingleScreenActivity.KEY_SOURCE_ID, sourceId);
        notificationIntent.putExtra(SingleScreenActivity.KEY_FIRST_VIEW, "notifications_list");
        notificationIntent.putExtra(SingleScreenActivity.KEY_NOTIFICATION_ID, notificationId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SingleScreenActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // The article id's hashCode serves as the request code and, below, as the notification id,
        // so a later push for the same article replaces the earlier one.
        PendingIntent contentIntent = stackBuilder.getPendingIntent((int) article.getId().hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);



        final android.app.Notification newNotification = mBuilder.build();

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // NOTE: Glide needs to be called from main thread
                GlideManager.getGlideAsBitmap(getApplicationContext(), article.getImage()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // on UI thread!
                        smallNotificationView.setImageViewBitmap(R.id.article_image, resource);
                        bigNotificationView.setImageViewBitmap(R.id.article_image, resource);

                        // Posting happens only here, after the bitmap is set on both RemoteViews.
                        // If the image does not load, onResourceReady is not called and no
                        // notification appears.
                        notificationManager.notify(article.getId().hashCode(), newNotification);
                    }
                });
            }
        });
    }

    /**
     * Returns the resource id for a proper small icon for the Notification drawer */
    private int getSmallIcon() {
        // From Lollipop the system draws small icons as white silhouettes, so a dedicated
        // notification drawable is used there and the launcher icon on older versions.
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.p_u_notification : R.mipmap.ic_launcher;
    }
}
