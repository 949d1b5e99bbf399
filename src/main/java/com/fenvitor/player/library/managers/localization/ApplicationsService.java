package com.fenvitor.player.library.managers.localization;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * The strings pack of an application (same call as ApplicationsApi.getStrings).
 */
public interface ApplicationsService {

    /**
     * Gets the strings of the application for a locale, keyed by string resource name.
     */
    @GET("applications/{name}/strings/{locale}")
    Observable<Map<String, String>> getStrings(@Path("name") String applicationName, @Path("locale") String locale);
}
