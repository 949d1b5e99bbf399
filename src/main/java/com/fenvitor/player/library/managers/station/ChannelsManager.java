/*
 * Fetches each station's channel list for the selected stream quality and keeps the results in
 * memory for lookups by station, channel and stream. A replaying subject of qualities drives every
 * station's request chain. Each emitted quality makes every connected chain request again, and a
 * chain built later gets the last quality and requests once. updateChannels either emits now or
 * defers until the app becomes visible, and setQuality saves the choice to SharedPreferences
 * before updating. getInstance returns null until initialize runs; successful results also go to
 * StationManager.
 */
package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class ChannelsManager {
    private static final String TAG = ChannelsManager.class.getSimpleName();
    private static final String KEY_QUALITY = "quality";
    private static ChannelsManager instance;

    /**
     * One chain per station uid, created lazily and kept for the manager's life.
     */
    private Map<String, Observable<List<Channel>>> channelObservables = new HashMap<>();
    /**
     * Holds only non-empty results, so a station whose requests have all failed or returned
     * nothing has no entry; the error handling below checks this.
     */
    private Map<String, List<Channel>> channelsMap = new HashMap<>();
    /**
     * Indexed by channel id across all stations; a channel id delivered for two stations keeps the
     * later one.
     */
    private Map<String, Channel> channelMap = new HashMap<String, Channel>();

    /**
     * Set when an update is deferred and consumed by the visibility listener, so several deferred
     * calls produce one request.
     */
    private boolean updateRequested = false;
    /**
     * While true an update is never deferred; the first sent update or the first non-empty result
     * clears it.
     */
    private boolean firstRequest = true;
    private Quality quality;
    private ReplaySubject<Quality> updateSubject;
    private ANRetrofit<StationsApi> anRetrofit;
    private SharedPreferences sharedPreferences;
    private Subscription subscription;
    private ChannelsManager(Context context) {
        sharedPreferences = context.getSharedPreferences(ChannelsManager.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // Defaults to High when nothing is stored.
        quality = Quality.valueOf(sharedPreferences.getString(KEY_QUALITY, Quality.High.name()));
        anRetrofit = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StationsApi.class).build();

        // Holds only the latest quality, so a new station's chain sends one request.
        updateSubject = ReplaySubject.createWithSize(1);
        // The only consumer of updateRequested: when the app becomes visible with an update
        // pending, it emits the quality current at that moment.
        subscription = AppStateManager.getInstance().getAppVisibleObservable()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean appVisible) {
                        if(appVisible && updateRequested) {
                            updateRequested = false;
                            Log.d(TAG, "do update on app visible");
                            updateSubject.onNext(quality);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        // Sends the first update unless PlayerManager has no instance, in which case nothing is
        // sent. No station chain exists yet, so the subject only holds the quality for chains
        // built later.
        updateChannels();
    }

    public static void initialize(Context context) {
        instance = new ChannelsManager(context);
    }

    public static ChannelsManager getInstance() {
        return instance;
    }

    public Observable<List<Channel>> getObservable(final String stationUid) {
        Observable<List<Channel>> channelsObservable = channelObservables.get(stationUid);
        if(channelsObservable == null) {
            // switchMap drops an in-flight request when a newer quality arrives, so after a quick
            // quality change only the latest request's result is kept.
            channelsObservable = updateSubject.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .switchMap(new Func1<Quality, Observable<List<Channel>>>() {
                        @Override
                        public Observable<List<Channel>> call(Quality quality) {
                            Log.d(TAG, "get channels from server for " + stationUid);
                            return anRetrofit.getService().getChannels(stationUid, quality.name(),
                               ProfileManager.getInstance().getCarrier())
                                    .onErrorResumeNext(new Func1<Throwable, Observable<List<Channel>>>() {
                                        @Override
                                        public Observable<List<Channel>> call(Throwable throwable) {
                                            // Before the station has channels the error ends this chain
                                            // below, so the next subscriber (a retry) requests again.
                                            if (!channelsMap.containsKey(stationUid)) {
                                                return Observable.error(throwable);
                                            }
                                            Log.e(TAG, "Error when retrieving channels for station: " +
                                                    stationUid, throwable);
                                            return Observable.empty();
                                        }
                                    });
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, List<Channel>>() {
                        @Override
                        public List<Channel> call(Throwable throwable) {
                            // A failed request before the station has channels emits an empty list
                            // and completes this chain; the next subscriber, e.g. a retry, connects
                            // it again and requests anew.
                            Log.e(TAG, "Error when retrieving channels for station: " +
                                    stationUid, throwable);
                            return new LinkedList<>();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<List<Channel>>() {
                        @Override
                        public void call(List<Channel> channels) {
                            // Runs on the main thread before replay, so the caches and side
                            // effects happen once per result however many subscribers there are.
                            // Empty lists, including the error fallback, leave the caches
                            // untouched.
                            if (channels != null && channels.size() != 0) {
                                Log.d(TAG, "got " + channels.size() + " channels for " +
                                        stationUid);
                                channelsMap.put(stationUid, channels);
                                for (Channel channel : channels) {
                                    channelMap.put(channel.getId(), channel);
                                }
                                // also for recordings
                                RecordingsManager.getInstance().getRecordingsObservable(stationUid);
                                firstRequest = false;

                                // Links each channel id to the station in StationManager's cache,
                                // so getStationForChannel can resolve it.
                                StationManager.getInstance().updateChannelToStation(channels, stationUid);
                            } else  {
                                Log.d(TAG, "Channels are null or empty for " +
                                        stationUid);
                            }
                        }
                    })
                    .replay(1)
                    .refCount() // So this will replay periodic updates to all observers
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // This permanent subscriber keeps refCount above zero, so the chain stays connected
            // and goes on refreshing on later quality emissions even while no caller is
            // subscribed.
            channelsObservable.subscribe(new Action1<List<Channel>>() {
                @Override
                public void call(List<Channel> channels) {}
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
            channelObservables.put(stationUid, channelsObservable);
        }
        return channelsObservable;
    }

    public Subscription subscribeToChannels(String stationUid, Action1<List<Channel>> action1) {
        // Hides empty lists, including the error fallback, so action1 only sees non-empty channel
        // lists.
        return getObservable(stationUid).filter(new Func1<List<Channel>, Boolean>() {
            @Override
            public Boolean call(List<Channel> channels) {
                return channels != null &&
                        channels.size() > 0;
            }
        }).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /** update according to Global Rules */
    public void updateChannels() {
        if(PlayerManager.getInstance() != null)
        {
            // Deferred only when nothing is playing, the app is hidden and a request has already
            // gone out. Example: playing in the background sends the update at once; paused in the
            // background sets updateRequested instead.
            if(!PlayerManager.getInstance().isPlaying() && !AppStateManager.getInstance().isAppVisibile() && !firstRequest)
            {
                // deferred until the app becomes visible
                updateRequested = true;
            } else {
                firstRequest = false;
                // One emission reaches every connected station chain, not only the caller's
                // station.
                updateSubject.onNext(quality);
            }
        }
    }

    public void updateChannels(String stationUid) {
        // Acts only for a station whose chain already exists, yet the update it triggers refreshes
        // every station.
        if(channelObservables != null && channelObservables.get(stationUid) != null) {
            updateChannels();
        }
    }

    public void setQuality(Quality quality) {
        this.quality = quality;
        // apply() writes the preference asynchronously, while the update below already uses the
        // new value.
        sharedPreferences.edit().putString(KEY_QUALITY, quality.name()).apply();
        updateChannels();
    }

    public Quality getQuality() {
        return quality;
    }

    public List<Channel> getChannels(String stationUid) {
        // Null until the station's first non-empty result.
        return channelsMap.get(stationUid);
    }

    public void cleanInternal() {
        if(subscription != null) {
            // Stops the visibility listener; station chains and caches are left as they are.
            subscription.unsubscribe();
            subscription = null;
        }
        anRetrofit = null;
        instance = null;
    }

    public static void clean() {
        if(instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    public enum Quality {
        High,
        Med,
        Low
    }


    /**
     * Linear search over every cached channel of every station, returning the first stream with an
     * equal id, or null.
     */
    public Stream getStream(String streamId) {
        for(List<Channel> channels : channelsMap.values()) {
            for(Channel channel : channels) {
                for(Stream stream : channel.getStreams()) {
                    if(stream.getId().equals(streamId)) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    public Channel getChannel(String channelId) {
        // Null for an id not yet delivered in any non-empty result.
        return channelMap.get(channelId);
    }
}
