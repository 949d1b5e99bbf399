package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * API to configure to a specific app.
 */
public interface ApplicationsApi {

    /**
     * Gets all Application attributes needed for configuring the app.
     * Filtered by carrier.
     */
    @GET("applications/{name}")
    Observable<Application> getApplication(@Path("name") String applicationName, @Query("carrier") String carrier);

    /**
     * Gets the strings configurations
     * @param applicationName the application name
     * @param locale eg: en_US
     */
    @GET("applications/{name}/strings/{locale}")
    Observable<Map<String, String>> getStrings(@Path("name") String applicationName,  @Path("locale") String locale);

    /**
     * Fetches the named application's restriction list. Unlike getApplication, it sends no carrier
     * query, so the server gets no carrier filter.
     */
    @GET("applications/{name}/restrictions")
    Observable<List<ApplicationRestriction>> getRestrictions(@Path("name") String applicationName);
}
