/*
 * Polls the player API once an hour for a station's photo galleries and for a gallery's photos.
 * One stream is cached per station, or per station and gallery pair. Each stream makes a request
 * at once, turns failed requests into empty lists, and replays the latest list to new subscribers
 * on the main thread. Polling runs while at least one subscriber is attached and stops when the
 * last one leaves.
 */
package com.fenvitor.player.library.managers.photos;

import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoGalleryManager {

    private static final String TAG = PhotoGalleryManager.class.getSimpleName();
    /**
     * Poll interval in seconds: 3600 gives one request per hour per stream.
     */
    private static final long PERIOD = 3600; // seconds

    /**
     * Keyed by stationId + "-" + galleryId; station "s1" with gallery "g2" gives "s1-g2". Entries
     * are never removed.
     */
    private HashMap<String, Observable<List<Photo>>> observableMap;
    /**
     * Keyed by stationId alone; like observableMap, entries stay for the life of the manager.
     */
    private Map<String, Observable<List<PhotoGallery>>> observableGalleries;
    private ANRetrofit<PhotoGalleryService> anRetrofit;

    /**
     * Created when the class loads, so the constructor's StringsManager lookup runs at that
     * moment.
     */
    private static PhotoGalleryManager instance = new PhotoGalleryManager();

    public static PhotoGalleryManager getInstance() {
        return instance;
    }

    public PhotoGalleryManager(){
        observableGalleries = new HashMap<>();
        observableMap = new HashMap<>();
        anRetrofit = new ANRetrofit.Builder()
                .baseUrl(StringsManager.getInstance().getString(R.string.an_player_api))
                .setService(PhotoGalleryService.class)
                .build();
    }

    /**
     * Unsubscribing the last Subscription for a station stops that station's hourly polling.
     */
    public Subscription subscribeToPhotoGalleries(Action1<List<PhotoGallery>> action, String stationId) {
        return getObservableForGalleries(stationId).subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Works like subscribeToPhotoGalleries for one gallery's stream; errors are only printed.
     */
    public Subscription subscribeToPhotos(Action1<List<Photo>> action, String stationId, String galleryId) {
        return getObservableForPhotos(stationId, galleryId).subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Returns the cached stream for this station if there is one; otherwise it builds the stream,
     * stores it and returns it.
     */
    public Observable<List<PhotoGallery>> getObservableForGalleries(final String stationId) {
        Observable<List<PhotoGallery>> observable = observableGalleries.get(stationId);
        if (observable == null) {

            // interval(0, ...) fires at once and then every PERIOD seconds. flatMap starts one
            // request per tick, and the inner onErrorReturn turns a failed request into an empty
            // list so the interval keeps ticking.
            observable = Observable.interval(0, PERIOD, TimeUnit.SECONDS).flatMap(new Func1<Long, Observable<List<PhotoGallery>>>() {
                @Override
                public Observable<List<PhotoGallery>> call(Long aLong) {
                    Log.d(TAG, "downloading photos....");
                    return anRetrofit.getService().listPhotoGalleries(stationId)
                            .onErrorReturn(new Func1<Throwable, List<PhotoGallery>>() {
                                @Override
                                public List<PhotoGallery> call(Throwable throwable) {
                                    Log.e(TAG, "Could not retrieve photo galleries", throwable);
                                    return new LinkedList<>();
                                }
                            });
                }

            }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Reached only for errors outside the per-request handler; it logs the error
                    // and passes it on.
                    Log.e(TAG, "Error", throwable);
                }

            }).flatMap(new Func1<List<PhotoGallery>, Observable<List<PhotoGallery>>>() {
                @Override
                public Observable<List<PhotoGallery>> call(List<PhotoGallery> photos) {
                    // Wraps each list again unchanged.
                    return Observable.just(photos);
                }

            }).onErrorReturn(new Func1<Throwable, List<PhotoGallery>>() {
                // A failed request yields an empty list above and polling goes on; another
                // error yields one empty list and then completes.
                @Override
                public List<PhotoGallery> call(Throwable throwable) {
                    Log.e(TAG, "Could not retrieve photo galleries", throwable);
                    throwable.printStackTrace();
                    return new LinkedList<>();
                }

            }).replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            // Cached before anyone subscribes; the interval starts on the first subscribe. Because
            // of refCount, a subscriber arriving after all others left starts a new interval that
            // fetches at once.
            observableGalleries.put(stationId, observable);
        }

        return observable;
    }

    /**
     * Same pipeline as getObservableForGalleries, but keyed by the station and gallery pair and
     * calling listPhotos.
     */
    public Observable<List<Photo>> getObservableForPhotos(final String stationId, final String galleryId){
        Observable<List<Photo>> observable = observableMap.get(stationId+"-"+galleryId);
        if(observable == null) {

            observable = Observable.interval(0, PERIOD, TimeUnit.SECONDS).flatMap(new Func1<Long, Observable<List<Photo>>>() {
                @Override
                public Observable<List<Photo>> call(Long aLong) {
                    Log.d(TAG, "downloading photos....");
                    // Each tick asks the API for this gallery's photos; a failure here becomes an
                    // empty list, and polling continues.
                    return anRetrofit.getService().listPhotos(stationId, galleryId)
                            .onErrorReturn(new Func1<Throwable, List<Photo>>() {
                                @Override
                                public List<Photo> call(Throwable throwable) {
                                    Log.e(TAG, "Could not retrieve photos from server", throwable);
                                    return new LinkedList<>();
                                }
                            });
                }

            }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "Error", throwable);
                }

            }).flatMap(new Func1<List<Photo>, Observable<List<Photo>>>() {
                @Override
                public Observable<List<Photo>> call(List<Photo> photos) {
                    return Observable.just(photos);
                }

            }).onErrorReturn(new Func1<Throwable, List<Photo>>() {
                @Override
                public List<Photo> call(Throwable throwable) {
                    // As with galleries, an error that gets past the per-request handler emits one
                    // empty list, and then the stream ends.
                    Log.e(TAG, "Could not retrieve photos from server", throwable);
                    return new LinkedList<>();
                }

            }).replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            // Stored under the same key built in the lookup above, so later calls for this pair
            // share this stream.
            observableMap.put(stationId+"-"+galleryId, observable);
        }

        return observable;
    }
}
