package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.StationAdConfig;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Advertising configuration of a station
 */
public interface AdsApi {

    /**
     * Get the ad configs of a station: station-wide, per channel, per stream and per layout unit.
     */
    @GET("stations/{id}/ads")
    @Headers("Content-Type:application/json")
    Observable<StationAdConfig> getStationConfigs(@Path("id") String stationId);
}
