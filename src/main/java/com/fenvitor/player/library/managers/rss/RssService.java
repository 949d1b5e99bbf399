package com.fenvitor.player.library.managers.rss;

import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The items of an RSS feed, read by the server.
 */
public interface RssService {

    @GET("social/rss/posts")
    Observable<List<SocialPost>> listPosts(@Query("url") String feedUrl);
}
