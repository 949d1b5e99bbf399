package com.fenvitor.player.library.managers.topics;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Push topics the current user (the Accept-User header) is subscribed to.
 */
public interface TopicsService {

    @GET("topics")
    Observable<List<String>> getSubscribedTopics();

    @POST("topics/{topic}")
    Observable<Void> subscribe(@Path("topic") String topic);

    @DELETE("topics/{topic}")
    Observable<Void> unsubscribe(@Path("topic") String topic);
}
