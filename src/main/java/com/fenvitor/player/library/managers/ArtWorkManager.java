/*
 * Caches one polling artwork observable per URL, using a UtilsApi Retrofit service pointed at the
 * player API. initialize has to run before getInstance returns an instance, and each call replaces
 * both the singleton and its cache.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.api.UtilsApi;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ArtWorkManager {
    private static final String TAG = ArtWorkManager.class.getSimpleName();
    private static ArtWorkManager instance;
    private ANRetrofit<UtilsApi> anRetrofit;

    /**
     * Entries are removed only on error, so a stream that finished successfully keeps replaying
     * its final info to later callers.
     */
    private Map<String,Observable<ArtWorkInfo>> artWorkInfoObservables = Collections.synchronizedMap(new HashMap<String,Observable<ArtWorkInfo>>());

    private ArtWorkManager(Context context) {
        anRetrofit =
                new ANRetrofit.Builder<UtilsApi>()
                        .baseUrl(context.getString(R.string.an_player_api))
                        .setService(UtilsApi.class)
                        .build();
    }

    public static ArtWorkManager getInstance()
    {
        return instance;
    }

    public static void initialize(Context context)
    {
        instance = new ArtWorkManager(context);
    }

    /**
     * One shared observable per url. It requests the artwork, waits 5 s after each response and
     * polls again until a non-null info arrives. replay(1).autoConnect starts polling on the first
     * subscriber and hands the last value to later ones. An entry is removed when its request fails.
     */
    public Observable<ArtWorkInfo> getArtWorkInfo(final String url) {
        //single replay must be shared
        Observable<ArtWorkInfo> abservable = artWorkInfoObservables.get(url);
        if (abservable == null) {
            // delay holds each response, including the final non-null one, for 5 s. repeat
            // subscribes to the request again after each completion, and takeUntil ends the stream
            // after the first non-null info has been emitted.
            abservable = anRetrofit.getService().getArtwork(url)
                    .delay(5, TimeUnit.SECONDS)
                    .repeat()
                    .takeUntil(new Func1<ArtWorkInfo, Boolean>() {
                        @Override
                        public Boolean call(ArtWorkInfo artWorkInfo) {
                            return artWorkInfo!=null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Dropping the entry makes the next call for this URL start a new
                            // request instead of replaying the stored error.
                            artWorkInfoObservables.remove(url);
                        }
                    })
                    .replay(1)
                    .autoConnect();
            artWorkInfoObservables.put(url, abservable);
        }
        return abservable;
    }
}
