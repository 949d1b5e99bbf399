package com.fenvitor.player.library.managers.smartnews;

import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Smart news of a station: articles with categories and HTML content, gathered by the server
 * from the station's feeds.
 */
public interface SmartNewsService {

    @GET("stations/{id}/smartnews")
    Observable<List<NewsArticle>> getNews(@Path("id") String stationId);
}
