/*
 * Exposes a station's channels and streams to media browser clients through a MediaBrowserService,
 * and drives playback through a media session. onCreate builds the session, its token, launch
 * activity, extras and first playback state. onGetRoot and onLoadChildren answer browse requests
 * and wait for Initializer to finish before listing items. loadMediaItems also subscribes to
 * PlayerManager entry and track-data events, which feed updatePlaybackState, updateMetadata and
 * the artwork loaders so the session follows the player. Session callbacks map transport commands
 * onto PlayerManager, with next and previous walking the last station's channel list.
 * currentMetaData, trackDataEvent and lastLoadedStream are shared by all these paths.
 */
package com.fenvitor.player.library.auto;

import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.TrackDataEvent;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import info.debatty.java.stringsimilarity.Damerau;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The session callbacks and the browse methods both read the channel list of the station returned
 * by ApplicationManager.getLastStationId().
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ANMediaBrowserService extends MediaBrowserServiceCompat {
    /**
     * Root id handed out by onGetRoot when no last station id is available; loadMediaItems
     * compares against it case-insensitively and swaps in the last or default station id.
     */
    public static final String MEDIA_ID_EMPTY_ROOT = "__EMPTY_ROOT__";
    private static final String TAG = ANMediaBrowserService.class.getSimpleName();
    /**
     * Keeps Initializer.initialize to one call per service instance, even when several
     * onLoadChildren requests arrive before initialization completes.
     */
    boolean initCalled = false;
    private MediaSessionCompat mediaSession;
    /**
     * Holds only the action set used for the first state; updatePlaybackState builds each later
     * state with a fresh builder.
     */
    private PlaybackStateCompat.Builder mStateBuilder;
    private Bundle sessionExtras;
    /**
     * Created together in registerForPlayerEvents and released together in onDestroy.
     */
    private Subscription entryEventSubscription;
    private Subscription trackDataSubscription;
    /**
     * Metadata last built for the session; the track-data and artwork paths copy it into a new
     * builder and change only their own keys, so it must be set before they run.
     */
    private MediaMetadataCompat currentMetaData;
    /**
     * Latest track data from the player; cleared when a new entry starts preparing, so a title
     * from the previous stream is not applied to the next one.
     */
    private TrackDataEvent trackDataEvent;
    /**
     * Stream whose metadata was set last; it detects stream changes in updateMetadata and lets
     * displayArtwork discard art fetched for an older stream.
     */
    private Stream lastLoadedStream = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        mediaSession = new MediaSessionCompat(getApplicationContext(), TAG);
        // Publishing the token is what lets connected browsers control this session.
        setSessionToken(mediaSession.getSessionToken());

        mediaSession.setCallback(new MediaSessionCallback());
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Context context = getApplicationContext();
        Intent intent = new Intent(context, SingleScreenActivity.class);
        // Tapping the session opens SingleScreenActivity; FLAG_UPDATE_CURRENT reuses an existing
        // pending intent with request code 99 and replaces its extras.
        PendingIntent pi = PendingIntent.getActivity(context, 99 /*request code*/,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pi);

        sessionExtras = new Bundle();
        CarHelper.setSlotReservationFlags(sessionExtras, true, true, true);
        // The extras are attached to the session so clients read them when they connect.
        mediaSession.setExtras(sessionExtras);

        // initialize state with the supported playback controls
        mStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_SEEK_TO |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID);
        // No setState call precedes this, so the first state is the builder default of STATE_NONE
        // with position 0.
        mediaSession.setPlaybackState(mStateBuilder.build());
    }

    @Override
    public void onDestroy() {
        // Both subscriptions are dropped before release so no player callback reaches the released
        // session.
        if (entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }
        if (trackDataSubscription != null) {
            trackDataSubscription.unsubscribe();
            trackDataSubscription = null;
        }
        mediaSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                 @Nullable Bundle rootHints) {
        Log.d(TAG, "onGetRoot");
        // Before ApplicationManager exists, or with no last station, the empty root is returned.
        // loadMediaItems turns it into a real station id once initialization is done.
        if (ApplicationManager.getInstance() != null && !StringUtil.isStringEmpty(ApplicationManager.getLastStationId()))
            return new MediaBrowserServiceCompat.BrowserRoot(ApplicationManager.getLastStationId(), null);
        else
            return new BrowserRoot(MEDIA_ID_EMPTY_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull final String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.d(TAG, "onLoadChildren initCalled=" + initCalled + " threadId = " + Thread.currentThread().getId());
        // Initializer.getInstance() may be null before the first initialize call, so it is checked
        // before isInitialized.
        if (Initializer.getInstance() != null && Initializer.getInstance().isInitialized()) {
            // The media is already available, so nothing special to do here.
            loadMediaItems(parentId, result);
        } else {
            // Detaching lets this method return without a result; MediaBrowserServiceCompat
            // requires either detach or sendResult before returning.
            result.detach(); //the result is sent later
            if (!initCalled) {
                initCalled = true;
                // Starts initialization from the application object; later requests only subscribe
                // to the same Initializer.
                Initializer.initialize(this.getApplication());
            }
            // Loads the items once initialization completes.
            Initializer.getInstance().subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // Runs whatever the Boolean is, so a false still reaches loadMediaItems; each
                    // waiting onLoadChildren call adds its own subscription.
                    Log.d(TAG, "initialization callback " + aBoolean);
                    loadMediaItems(parentId, result);
                }
            });
        }
    }

    /**
     * Called on every loadMediaItems, so it only subscribes when the entry subscription is absent
     * or ended; the track-data subscription is created alongside it and follows the same check.
     */
    private void registerForPlayerEvents() {
        //get notified when track changes and media stat changes in order to add it to the session
        if (entryEventSubscription == null || entryEventSubscription.isUnsubscribed()) {
            entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
                @Override
                public void call(EntryEvent entryEvent) {
                    // A preparing entry means a new stream is loading, so earlier track data no
                    // longer applies.
                    if (entryEvent.getState() == EntryEvent.State.PREPARING) {
                        trackDataEvent = null;
                    }
                    updatePlaybackState(entryEvent);
                }
            });

            trackDataSubscription = PlayerManager.getInstance().subscribeToTrackDataEvent(new Action1<TrackDataEvent>() {
                @Override
                public void call(TrackDataEvent tde) {
                    trackDataEvent = tde;
                    // Only the title changes; media id, artist, duration and art already in
                    // currentMetaData are kept.
                    currentMetaData = new MediaMetadataCompat.Builder(currentMetaData)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackDataEvent.getTrackData().getTitle())
                            .build();
                    mediaSession.setMetadata(currentMetaData);
                    // Track data can point at its own artwork, looked up after the title is
                    // published.
                    loadLogoFromTrackData(trackDataEvent);
                }
            });
        }
    }

    /**
     * Asks ArtWorkManager for artwork keyed by the track data's string form; a non-empty image URL
     * goes to displayArtwork, while a null result, empty URL or error is only logged and leaves
     * the current art unchanged.
     */
    private void loadLogoFromTrackData(TrackDataEvent trackDataEvent) {
        final String streamId = trackDataEvent.getStream().getId();
        final String metadata = trackDataEvent.getTrackData().toString();
        ArtWorkManager.getInstance().getArtWorkInfo(metadata)
                .subscribe(new Action1<ArtWorkInfo>() {
                               @Override
                               public void call(ArtWorkInfo artWorkInfo) {
                                   if (artWorkInfo != null && !StringUtil.isStringEmpty(artWorkInfo.getImageUrl())) {
                                       displayArtwork(artWorkInfo.getImageUrl());
                                   } else
                                       Log.w(TAG, "No artworkInfo found for stream:" + streamId + " with currentMetaData:" + metadata);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   Log.e(TAG, "Failed to retrieve any artwork for stream: " + streamId + " with corresponding  currentMetaData: " + metadata, throwable);
                               }
                           }
                );
    }

    /**
     * Answers a browse request for parentId: the empty root or the last station lists that
     * station's channels, any other id lists the playable streams of the channel with that id.
     */
    private void loadMediaItems(final String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        registerForPlayerEvents();
        Log.d(TAG, "loadMediaItems parentId=" + parentId);

        //empty root: fall back to the last station, or the default station
        String actualParentId = parentId;

        // Example: with parentId "__EMPTY_ROOT__" and an empty last station id, the application's
        // default station id is listed instead.
        if (parentId.equalsIgnoreCase(MEDIA_ID_EMPTY_ROOT)) {
            actualParentId = ApplicationManager.getLastStationId();
            if (StringUtil.isStringEmpty(actualParentId)) {
                actualParentId = ApplicationManager.getInstance().getApplication().getDefaultStationId();
            }
        }

        Log.d(TAG, "loadMediaItems for id=" + actualParentId);
        // The empty root and a parent id equal to the last station list that station's channels.
        // Any other id is treated as a channel id and lists its streams.
        if (parentId.equalsIgnoreCase(MEDIA_ID_EMPTY_ROOT) || actualParentId.equals(ApplicationManager.getInstance().getLastStationId())) {
            //we have the channels already cached -> try to pour them into a list
            if (ChannelsManager.getInstance().getChannels(actualParentId) != null && ChannelsManager.getInstance().getChannels(actualParentId).size() != 0) {
                // Cached channels are used only when present and non-empty; otherwise the branch
                // below waits for the channel observable.
                publishChannels(ChannelsManager.getInstance().getChannels(actualParentId), result);
            } else {
                //we have to wait for channels to arrive
                ChannelsManager.getInstance()
                        .getObservable(actualParentId)
                        .limit(1)
                        .subscribe(new Action1<List<Channel>>() {
                            // limit(1) on the observable makes this run at most once, so the
                            // result receives exactly one sendResult even if the channel list is
                            // emitted again.
                            @Override
                            public void call(List<Channel> channels) {
                                Log.d(TAG, "got channels " + channels.size());
                                publishChannels(channels, result);
                            }
                        });
            }
        } else {
            // we need to display the streams of this channel
            List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
            // Channel ids reach this branch through browsable items made by publishChannels.
            Channel currentChannel = ChannelsManager.getInstance().getChannel(actualParentId);
            for (Stream s : currentChannel.getStreams()) {
                // Streams of type CTL or HTML are left out; every other stream is listed as
                // playable.
                if (s.getType() != Stream.TypeEnum.CTL && s.getType() != Stream.TypeEnum.HTML) {
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                            .setTitle(s.getName())
                            .setDescription(s.getDescription())
                            .setMediaId(s.getId())
                            .setMediaUri(Uri.parse(s.getUrl()));
                    if (s.getImage() != null) {
                        // A bad image string only loses the icon, the item is still listed.
                        try {
                            builder.setIconUri(Uri.parse(s.getImage()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
                    mediaItems.add(mediaItem);
                }
            }
            // Sent on the calling thread, so this branch never detaches the result.
            result.sendResult(mediaItems);
        }
    }

    /**
     * Filters the list to audio channels with ProgramsUtils and turns each into one item. A
     * channel with exactly one stream is shown as that stream: its name, id, URL and image,
     * flagged playable. A channel with any other stream count keeps its own id and is flagged
     * browsable, so opening it calls onLoadChildren with the channel id and lists its streams.
     * Example: a channel with three streams gives one browsable item whose media id is the channel
     * id.
     */
    private void publishChannels(List<Channel> channels, Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.d(TAG, "publishChannels " + channels.size());
        // With no channels, an empty list is sent so the browser is not left waiting.
        if (channels == null || channels.size() == 0) {
            Log.d(TAG, "initialization failed on loading channels");
            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
        } else {
            List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
            //send list of items to the client
            List<Channel> audioChannels = ProgramsUtils.filterAudioChannels(channels);
            for (Channel channel : audioChannels) {
                Stream oneStream = null;
                // With one stream the channel is skipped as a level, so the item plays directly.
                if (channel.getStreams().size() == 1) {
                    oneStream = channel.getStreams().get(0);
                }
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                        .setTitle(oneStream != null ? oneStream.getName() : channel.getName())
                        .setDescription(oneStream != null ? oneStream.getDescription() : channel.getDescription())
                        .setMediaId(oneStream != null ? oneStream.getId() : channel.getId());
                // Browsable channel items get no media URI, only single-stream items do.
                if (oneStream != null) builder.setMediaUri(Uri.parse(oneStream.getUrl()));

                String iconUri = null;

                if (oneStream != null) {
                    iconUri = oneStream.getImage();
                } else {
                    iconUri = channel.getImage();
                }

                // The icon comes from the single stream when there is one, otherwise from the
                // channel.
                if (iconUri != null) {
                    try {
                        builder.setIconUri(Uri.parse(iconUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(builder.build(), oneStream != null ? MediaBrowserCompat.MediaItem.FLAG_PLAYABLE : MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                mediaItems.add(mediaItem);

            }
            // Sends the list, which is empty when ProgramsUtils keeps no audio channels.
            result.sendResult(mediaItems);
        }
    }

    /**
     * This class provides a MediaSession command to switch between different channels i.e. skip to previous and next, play from media id, etc.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            Log.d(TAG, "play");
            // A null id makes handlePlayRequest resume the last entry or fall back to the first
            // stream of the first channel.
            handlePlayRequest(null);
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            // Only logs; playback does not change.
            Log.d(TAG, "OnSkipToQueueItem:" + queueId);
        }

        @Override
        public void onSeekTo(long position) {
            Log.d(TAG, "onSeekTo:" + position);
            // The cast applies to position before the division, turning milliseconds into whole
            // seconds: 65000 ms becomes 65.
            PlayerManager.getInstance().seek((int) position / 1000);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(TAG, "playFromMediaId mediaId:" + mediaId + "  extras=" + extras);
            // The media id is looked up as a stream id; an unknown id falls back the same way as
            // onPlay.
            handlePlayRequest(mediaId);
        }

        @Override
        public void onPause() {
            Log.d(TAG, "pause. current state=");
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            Log.d(TAG, "stop. current state=");
            PlayerManager.getInstance().stop();
        }

        /**
         * Moves to the next stream of the current channel, or to the first stream of the next
         * channel in the last station's list, wrapping from the last channel to the first.
         * Example: a channel with three streams playing index 2 moves to stream 0 of the following
         * channel. With no last entry it behaves like onPlay and reports no analytics.
         */
        @Override
        public void onSkipToNext() {
            Log.d(TAG, "skipToNext");
            Stream streamToPlay = null;

            EntryEvent event = PlayerManager.getInstance().getLastEvent();
            if (event == null || event.getEntry() == null) {
                handlePlayRequest(null);
            } else {
                //get the channels
                List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getInstance().getLastStationId());
                //current stream
                Stream current = event.getEntry();
                // The index is looked up in the playing stream's own channel, not in the station
                // list.
                int currentIndex = Util.getIndexOfStream(current.getChannel().getStreams(), current);
                if (currentIndex < current.getChannel().getStreams().size() - 1) {
                    streamToPlay = current.getChannel().getStreams().get(currentIndex + 1);
                } else {
                    //pick first stream from next channel, wrapping around to the first channel
                    int currentChannelIndex = Util.getIndexOfChannel(channels, current.getChannel());
                    // Example: four channels with the current one at index 3 wraps to channel 0.
                    if (currentChannelIndex < channels.size() - 1) {
                        streamToPlay = channels.get(currentChannelIndex + 1).getStreams().get(0);
                    } else {
                        streamToPlay = channels.get(0).getStreams().get(0);
                    }
                }
                PlayerManager.getInstance().play(streamToPlay);
                // Analytics gets the station of the new stream's channel, which can differ from
                // the previous one after crossing channels.
                AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance().getStationForChannel(streamToPlay.getChannel().getId()), AnalyticsManager.PlayerAction.NEXT);
            }

        }

        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "onSkipToPrevious");
            Stream streamToPlay = null;
            EntryEvent event = PlayerManager.getInstance().getLastEvent();
            if (event == null || event.getEntry() == null) {
                handlePlayRequest(null);
            } else {
                //current stream
                Stream current = event.getEntry();
                int currentIndex = Util.getIndexOfStream(current.getChannel().getStreams(), current);
                if (currentIndex > 0) {
                    streamToPlay = current.getChannel().getStreams().get(currentIndex - 1);
                } else {
                    //pick last stream from previous channel, wrapping around to the last channel
                    List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getInstance().getLastStationId());
                    int currentChannelIndex = Util.getIndexOfChannel(channels, current.getChannel());
                    if (currentChannelIndex > 0) {
                        // The last stream of the previous channel is chosen so stepping back
                        // visits streams in reverse order.
                        streamToPlay = channels.get(currentChannelIndex - 1).getStreams().get(channels.get(currentChannelIndex - 1).getStreams().size() - 1);
                    } else {
                        streamToPlay = channels.get(channels.size() - 1).getStreams().get(channels.get(channels.size() - 1).getStreams().size() - 1);
                    }
                }
                PlayerManager.getInstance().play(streamToPlay);
                AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance().getStationForChannel(streamToPlay.getChannel().getId()), AnalyticsManager.PlayerAction.PREVIOUS);
            }

        }

        @Override
        public void onCustomAction(@NonNull String action, Bundle extras) {

        }

        /**
         * Scores every channel name and stream name of the last station by Damerau edit distance
         * and plays the closest one.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            Log.d(TAG, "playFromSearch  query=" + query);
            // picks the channel or stream whose name is closest to the query
            Damerau damerau = new Damerau();
            // Starting at 100 means any name closer than 100 edits can win.
            double bestMatch = 100;
            Stream bestSuggestion = null;

            List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getInstance().getLastStationId());
            for (Channel c : channels) {
                // The query and the names are lowercased before comparing. A matching
                // channel name plays that channel's first stream. Stream names are checked after
                // their channel, so an exactly equal stream name can still replace the channel.
                double dist = damerau.distance(query.toLowerCase(), c.getName().toLowerCase());
                // The test is strict, so ties keep the earlier candidate: with query "rock", a
                // channel named "rock" at distance 0 is not replaced by its stream also named
                // "rock"; a stream wins only by being strictly closer.
                if (dist < bestMatch) {
                    bestMatch = dist;
                    bestSuggestion = c.getStreams().get(0);
                }
                for (Stream s : c.getStreams()) {
                    dist = damerau.distance(query.toLowerCase(), s.getName().toLowerCase());
                    if (dist < bestMatch) {
                        bestMatch = dist;
                        bestSuggestion = s;
                    }
                }
            }
            Log.d(TAG, "playFromSearch bestMatch = " + bestMatch);
            // Nothing plays when no channel exists or every distance is at least 100.
            if (bestSuggestion != null) {
                PlayerManager.getInstance().play(bestSuggestion);
            }
        }
    }

    /**
     * Reads the current UI mode from UiModeManager; only UI_MODE_TYPE_CAR counts as car mode.
     */
    public static boolean isCarUiMode(Context c) {
        UiModeManager uiModeManager =
                (UiModeManager) c.getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
            Log.d(TAG, "Running in Car mode");
            return true;
        } else {
            Log.d(TAG, "Running on a non-Car mode");
            return false;
        }
    }

    /**
     * Resolves id with ChannelsManager.getStream; when id is null or unknown it replays the
     * player's last entry, and when there is none it plays the first stream of the first channel
     * of the last station.
     */
    public void handlePlayRequest(String id) {
        Log.d(TAG, "handlePlayRequest");
        Stream streamToPlay = null;
        if (id != null) {
            streamToPlay = ChannelsManager.getInstance().getStream(id);
        }
        if (streamToPlay == null) {
            //get last played / or first of the first in channel list
            if (PlayerManager.getInstance().getLastEvent() != null && PlayerManager.getInstance().getLastEvent().getEntry() != null) {
                streamToPlay = PlayerManager.getInstance().getLastEvent().getEntry();
            } else {
                streamToPlay = ChannelsManager.getInstance().getChannels(ApplicationManager.getInstance().getLastStationId()).get(0).getStreams().get(0);
            }
        }
        PlayerManager.getInstance().play(streamToPlay);
    }

    /**
     * Pauses through PlayerManager; the session state changes only when the resulting entry event
     * arrives.
     */
    public void handlePauseRequest() {
        Log.d(TAG, "pause");
        PlayerManager.getInstance().pause();
    }

    /**
     * Builds a new session state from an entry event, maps the player state to a session state
     * and, when the event carries a stream, refreshes metadata for it.
     */
    public void updatePlaybackState(EntryEvent event) {
        Log.d(TAG, "updatePlaybackState, playback state " + event);
        // getLastProgress is taken as seconds and scaled to milliseconds: 42 becomes 42000.
        long position = PlayerManager.getInstance().getLastProgress() * 1000; //milis

        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());
        // STATE_NONE is used for any state not listed below.
        int playbackState = PlaybackStateCompat.STATE_NONE;
        // END and STOPPED both map to STATE_STOPPED, and any state not listed keeps STATE_NONE.
        switch (event.getState()) {
            case STARTED:
                playbackState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PAUSED:
                playbackState = PlaybackStateCompat.STATE_PAUSED;
                break;
            case ERROR:
                playbackState = PlaybackStateCompat.STATE_ERROR;
                break;
            case PREPARING:
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case NONE:
                playbackState = PlaybackStateCompat.STATE_NONE;
                break;
            case STOPPED:
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                break;
            case END:
                //stream Ended
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                break;
        }

        if (playbackState == PlaybackStateCompat.STATE_ERROR) {
            builder.setErrorMessage("Failed to play stream");
        }

        // Speed 1.0 and the elapsed-realtime stamp let clients advance the position on their own
        // between updates.
        builder.setState(playbackState, position, 1.0f, SystemClock.elapsedRealtime());
        Stream stream = event.getEntry();
        if (stream != null) {
            MediaDescriptionCompat.Builder b = new MediaDescriptionCompat.Builder()
                    .setTitle(stream.getName())
                    .setDescription(stream.getDescription())
                    .setMediaId(stream.getId())
                    .setMediaUri(Uri.parse(stream.getUrl()));
            if (stream.getImage() != null) {
                try {
                    b.setIconUri(Uri.parse(stream.getImage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A one-item queue entry with id 1 is built each time, and only its id is used to mark
            // the active item.
            MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(b.build(), 1);
            builder.setActiveQueueItemId(queueItem.getQueueId());

            // Metadata is only rebuilt when the stream differs from lastLoadedStream.
            updateMetadata(stream);
        }
        mediaSession.setPlaybackState(builder.build());
    }

    /**
     * Rebuilds session metadata only when entry's id differs from lastLoadedStream's; the same
     * stream id leaves metadata untouched.
     */
    public void updateMetadata(Stream entry) {
        Log.d(TAG, "updateMetadata streamId=" + entry.getId());

        if (entry == null) {
            lastLoadedStream = null;
        } else if (lastLoadedStream == null || !lastLoadedStream.getId().equals(entry.getId())) {
            //a new stream
            lastLoadedStream = entry;
            // Clearing first makes clients drop the old stream's title and art before the new
            // metadata is set.
            mediaSession.setMetadata(null);
            currentMetaData = buildMetaFromStream(entry);

            // Track data is applied only when it belongs to this stream, since it can arrive
            // before the entry event that switches streams.
            if (trackDataEvent != null && trackDataEvent.getStream().getId().equals(entry.getId())) {
                currentMetaData = new MediaMetadataCompat.Builder(currentMetaData)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackDataEvent.getTrackData().getTitle())
                        .build();
                loadLogoFromTrackData(trackDataEvent);
            }

            mediaSession.setMetadata(currentMetaData);

            // If we don't have an album art, kick the art loading process and come back later to
            // update it.
            if (currentMetaData.getDescription().getIconBitmap() == null &&
                    currentMetaData.getDescription().getIconUri() != null) {
                // The icon URI comes from the stream's image, set as album art URI by
                // buildMetaFromStream.
                String albumUri = currentMetaData.getDescription().getIconUri().toString();
                displayArtwork(albumUri);
            }
        }
    }

    /**
     * An empty URI clears both album art bitmaps and the art URI. Otherwise the art is fetched
     * through AlbumArtCache and added to currentMetaData once the bitmaps arrive.
     */
    private void displayArtwork(String albumUri) {
        Log.d(TAG, "displayArtwork");
        if (StringUtil.isStringEmpty(albumUri)) {    //make sure we delete old logo
            MediaMetadataCompat newMeta = new MediaMetadataCompat.Builder(currentMetaData)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, null)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, null)
                    .build();
            mediaSession.setMetadata(newMeta);
        } else {
            // Captures the stream current at request time for the staleness check in the callback.
            final Stream requestedStream = lastLoadedStream;
            AlbumArtCache.getInstance().fetch(albumUri, new AlbumArtCache.FetchListener() {
                @Override
                public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon) {
                    // Compared by reference: if updateMetadata has moved on to another stream, the
                    // late art is dropped.
                    if (requestedStream != lastLoadedStream) {
                        return;
                    }
                    MediaMetadataCompat newMeta = new MediaMetadataCompat.Builder(currentMetaData)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon)
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUrl)
                            .build();

                    mediaSession.setMetadata(newMeta);
                }
            });
        }
    }

    /**
     * The channel name fills the artist field and the duration is scaled to milliseconds: 180
     * becomes 180000.
     */
    private MediaMetadataCompat buildMetaFromStream(Stream stream) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, stream.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, stream.getChannel().getName())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, stream.getName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, stream.getDuration() * 1000L)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, stream.getImage())
                .build();
    }

    /**
     * PLAY_PAUSE and the navigation actions are always offered, with PAUSE added while playing and
     * PLAY otherwise.
     */
    private long getAvailableActions() {
        long actions =
                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SEEK_TO |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        if (PlayerManager.getInstance().isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        return actions;
    }

}
