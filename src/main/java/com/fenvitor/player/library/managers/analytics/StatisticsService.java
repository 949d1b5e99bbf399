package com.fenvitor.player.library.managers.analytics;

import com.fenvitor.playerlibrary.model.Statistic;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Upload of statistics events. Synchronous: the caller runs it on its own background thread.
 */
public interface StatisticsService {

    @POST("statistics")
    @Headers("Content-Type:application/json")
    Call<Void> uploadStatisticsEvents(@Body Statistic statistic);
}
