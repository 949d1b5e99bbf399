/*
 * Polls the weather API for each city's current conditions and shares the result with all
 * listeners of that city. getObservable builds a timer-driven request stream once per city id and
 * caches it, and subscribe attaches a listener. Errors are turned into null values, so listeners
 * must accept a null CurrentWeather.
 */
package com.fenvitor.player.library.managers.weather;

import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.weather.model.CurrentWeather;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WeatherManager {
    private static final String TAG = WeatherManager.class.getSimpleName();

    private static final String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";
    /**
     * Sent with every request as the unit system for the returned values.
     */
    private static final String UNIT = "imperial";

    /**
     * Created when the class is first used. Its constructor reads the base URL from
     * StringsManager, which must therefore be ready by then.
     */
    private static WeatherManager instance = new WeatherManager();

    public static WeatherManager getInstance() {
        return instance;
    }

    private HashMap<String, Observable<CurrentWeather>> observableMap = new HashMap<>();

    private ANRetrofit<WeatherService> anRetrofit;

    private WeatherManager() {
        anRetrofit = new ANRetrofit.Builder()
                .setService(WeatherService.class)
                .baseUrl(StringsManager.getInstance().getString(R.string.cfg_weather_api))
                .build();
    }

    private Observable<CurrentWeather> getObservable(final String cityId) {
        Observable<CurrentWeather> observable = observableMap.get(cityId);

        if (observable == null) {
            // Fires at once and then every 3600 seconds, so a new city is fetched immediately and
            // refreshed hourly.
            observable = Observable.interval(0, 3600, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<CurrentWeather>>() {
                        @Override
                        public Observable<CurrentWeather> call(Long aLong) {
                            return anRetrofit.getService()
                                    .getTemperature(cityId, API_KEY, UNIT)
                                    .doOnError(new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            Log.d(TAG, "error", throwable);
                                        }
                                    })
                                    .onErrorReturn(new Func1<Throwable, CurrentWeather>() {
                                        @Override
                                        public CurrentWeather call(Throwable throwable) {
                                            return null;
                                        }
                                    });
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Func1<Throwable, CurrentWeather>() {
                        @Override
                        public CurrentWeather call(Throwable throwable) {
                            ThrowableExtension.printStackTrace(throwable);
                            Log.d(TAG, "Could not retrieve weather", throwable);
                            return null;
                        }
                    }).replay(1).refCount();

            observableMap.put(cityId, observable);
        }

        return observable;
    }

    public Subscription subscribe(String city, Action1<CurrentWeather> action) {
        return getObservable(city).subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
            }
        });
    }
}
