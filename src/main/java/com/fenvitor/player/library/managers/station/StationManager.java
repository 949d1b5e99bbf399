/*
 * Fetches per-station data from the stations API (station details, UI layout, social news and
 * social groups) and shares each as a replaying observable cached per station uid. Each request
 * goes out on the first subscription, and its result is replayed to later subscribers. Station and
 * layout entries are dropped on error, so the next call requests again. News and social entries
 * stay cached with an empty-list fallback. Lookup maps from station id and channel id to Station
 * are filled by station downloads, setApplicationStations and ChannelsManager's results;
 * initialize also initializes ChannelsManager.
 */
package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.fenvitor.playerlibrary.model.Station;

import java.util.Collections;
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

public class StationManager {
    private static final String TAG = StationManager.class.getSimpleName();
    private static StationManager instance;

    private Map<String, Observable<Station>> stationObservables = Collections.synchronizedMap(new HashMap<String, Observable<Station>>());
    private Map<String, Observable<UIObject>> layoutObservables = Collections.synchronizedMap(new HashMap<String, Observable<UIObject>>());
    private Map<String, Observable<List<SocialNews>>> newsObservables = new HashMap<>();
    private Map<String, Observable<List<SocialGroup>>> socialObservables = new HashMap<>();

    /**
     * Keyed by channel id and written only by updateChannelToStation.
     */
    private Map<String, Station> channelsMap = new HashMap<>();
    /**
     * Downloads overwrite entries here, while setApplicationStations only adds missing ones.
     */
    private Map<String, Station> stationsMap = Collections.synchronizedMap(new HashMap<String, Station>()); // used to quickly map to stations from their IDs

    /**
     * Sent with every layout request together with devLayout; both come from resources and are
     * fixed for this instance.
     */
    private final long layoutVersion;
    private boolean devLayout = false;
    private ANRetrofit<StationsApi> anRetrofit;

    private StationManager(Context context) {
        // ChannelsManager is created first; its constructor's update finds no station chain yet,
        // so no channel request starts here.
        ChannelsManager.initialize(context);
        anRetrofit = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StationsApi.class).build();

        layoutVersion = context.getResources().getInteger(R.integer.an_cfg_layout_version);
        devLayout = context.getResources().getBoolean(R.bool.an_cfg_layout_dev);
    }

    public static void initialize(Context context) {
        instance = new StationManager(context);
    }



    public static StationManager getInstance() {
        return instance;
    }

    public Observable<Station> getStationObservable(final String stationUid) {
        Observable<Station> stationObservable = stationObservables.get(stationUid);
        if(stationObservable == null) {
            // replay(1).autoConnect() sends the request on the first subscription and caches the
            // outcome. A failed request removes this entry, so the next call retries, while
            // existing subscribers still get the replayed error.
            stationObservable =
                    anRetrofit.getService().getStation(stationUid,
                            ProfileManager.getInstance().getCarrier())
                    .doOnNext(new Action1<Station>() {
                        @Override
                        public void call(Station station) {
                            Log.d(TAG, "got station "+station.getId());
                            // A downloaded station replaces any entry that setApplicationStations
                            // added, and its phone number is registered with CTLManager.
                            stationsMap.put(station.getId(), station);
                            //added here also phoneNumber
                            CTLManager.getInstance().setPhone(station.getId(), station.getPhone());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            stationObservables.remove(stationUid); // will retry next time it is requested
                        }
                    })
                    .replay(1).autoConnect();
            // Cached before any subscription; subscribers receive the station on a computation
            // thread, not the main thread.
            stationObservables.put(stationUid, stationObservable);
        }
        return stationObservable;
    }

    public Subscription subscribeToStation(String stationUid, Action1<Station> action){
        return getStationObservable(stationUid).subscribe(action,
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public void updateChannelToStation(List<Channel> channelList, String stationId)
    {
        // Maps each channel to the station cached under stationId at this moment. If that station
        // is not loaded or registered yet, the channels map to null and getStationForChannel
        // returns null for them.
        for (Channel iteratorChannel: channelList) {
            channelsMap.put(iteratorChannel.getId(), stationsMap.get(stationId));
        }
    }


    public Observable<UIObject> getLayout(final String stationUid) {
        Observable<UIObject> observable = layoutObservables.get(stationUid);
        if(observable == null) {
            observable =
                anRetrofit.getService().getStationView(stationUid, layoutVersion, devLayout)
                    .map(new Func1<Map<String,Object>, UIObject>() {
                        @Override
                        public UIObject call(Map<String, Object> stringObjectMap) {
                            try {
                                // Parsing and the checks run on the first subscription; the root
                                // must have params and a typename that UIComponentFactory accepts.
                                UIObject rootUIObject = JSONParser.parseJSON(stringObjectMap);
                                if(rootUIObject.getParams() == null)
                                    throw new Exception("null params for first view");
                                if(rootUIObject.getAttributeStringValue("typename", null) == null)
                                    throw new Exception("missing typename for first view");
                                if(!UIComponentFactory.isTypeNameValid(rootUIObject.getAttributeStringValue("typename", null)))
                                    throw new Exception("invalid typename for first view");
                                return rootUIObject;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Each parse or check failure is reported to analytics with the
                                // station uid, then rethrown unchecked, so the stream errors and
                                // doOnError below clears the cache entry.
                                AnalyticsManager.getInstance().trackError(stationUid, Event.NameEnum.LAYOUT, "Parse", e);
                                throw new RuntimeException(e);
                            }
                        }
                    })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    layoutObservables.remove(stationUid); // will retry next time it is requested
                }
            })
            .replay(1).autoConnect();
            layoutObservables.put(stationUid, observable);
        }
        return observable;
    }

    /**
     * News Observable, pull once
     */
    public Observable<List<SocialNews>> getNews(final String stationUid) {
        Observable<List<SocialNews>> listObservable = newsObservables.get(stationUid);
        if(listObservable == null) {
            // The fallback sits before replay, so a failed request caches an empty list for the
            // station and later calls never request again.
            listObservable =
                    anRetrofit.getService().getStationNews(stationUid, null)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturn(new Func1<Throwable, List<SocialNews>>() {
                                @Override
                                public List<SocialNews> call(Throwable throwable) {
                                    Log.e(TAG, "Error when retrieving news ", throwable);
                                    return new LinkedList<>();
                                }
                            })
                            .replay(1).autoConnect();
            newsObservables.put(stationUid, listObservable);
        }
        return listObservable;
    }

    public Subscription subscribeToNews(String stationUid, Action1<List<SocialNews>> action1) {
        return getNews(stationUid).subscribe(action1,
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Social groups Observable, pull once
     */
    public Observable<List<SocialGroup>> getSocialItems(final String stationUid) {
        Log.d(TAG, "getSocialItems "+stationUid);
        Observable<List<SocialGroup>> listObservable = socialObservables.get(stationUid);
        if(listObservable == null) {
            // Here replay comes before the error handling, so a failure is cached as the error
            // itself and replayed to every later subscriber. Each subscription then logs it and
            // gets its own empty list, and since the entry is never removed, no new request is
            // made.
            listObservable =
                    anRetrofit.getService().getSocialItems(stationUid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .replay(1).autoConnect()
                            .doOnError(new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Log.d(TAG, "error for Social", throwable);
                                }
                            })
                            .onErrorReturn(new Func1<Throwable, List<SocialGroup>>() {
                                @Override
                                public List<SocialGroup> call(Throwable throwable) {
                                    Log.e(TAG, "Error when retrieving social groups ", throwable);
                                    return new LinkedList<>();
                                }
                            });
            socialObservables.put(stationUid, listObservable);
        }
        return listObservable;
    }

    public Subscription subscribeToSocialItems(String stationUid, Action1<List<SocialGroup>> action1) {
        return getSocialItems(stationUid).subscribe(action1,
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public Station getStationForChannel(String channelId)
    {
        // Null for unknown channels and for channels mapped before their station was cached.
        return channelsMap.get(channelId);
    }

    public Station getStation(String stationId)
    {
        return stationsMap.get(stationId);
    }


    /**
     * If it has never been added, to this station register also
     * Register on CTL all this, map on phoneNumber
     */
    public void setApplicationStations(List<Station> finalList) {
        for(Station station : finalList) {
            // Keeps an existing entry, such as a downloaded station, but updates the phone number
            // for every station in the list.
            if(stationsMap.get(station.getId()) == null)
            {
                stationsMap.put(station.getId(), station);
            }
            //Always set the current number, even if changed
            CTLManager.getInstance().setPhone(station.getId(), station.getPhone());
        }
    }

    public void cleanInternal() {
        // Only the client is released; the cached observables and maps stay in this instance.
        anRetrofit = null;
    }

    public static void clean() {
        if(instance != null) {
            instance.cleanInternal();
        }
        // Also runs when instance is already null.
        instance = null;
    }
}
