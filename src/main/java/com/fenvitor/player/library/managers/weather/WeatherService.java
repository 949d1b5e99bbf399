package com.fenvitor.player.library.managers.weather;

import com.fenvitor.player.library.managers.weather.model.CurrentWeather;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Current weather of a city, on the weather service's own base URL.
 */
public interface WeatherService {

    /**
     * @param cityId the weather service's city id
     * @param apiKey the weather service's key
     * @param units "imperial" for Fahrenheit, "metric" for Celsius
     */
    @GET("weather")
    Observable<CurrentWeather> getTemperature(@Query("id") String cityId, @Query("appid") String apiKey, @Query("units") String units);
}
