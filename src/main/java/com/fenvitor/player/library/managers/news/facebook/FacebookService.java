package com.fenvitor.player.library.managers.news.facebook;

import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Posts of a Facebook page, relayed by the server.
 */
public interface FacebookService {

    @GET("social/facebook/{page}/posts")
    Observable<List<SocialPost>> getPageFeed(@Path("page") String page);
}
