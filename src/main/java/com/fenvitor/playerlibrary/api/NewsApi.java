package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.NewsArticleAdsPlacement;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.NewsSource;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Press news: sources, their categories and posts
 */
public interface NewsApi {

    /**
     * Get a news source.
     */
    @GET("news/sources/{id}")
    Observable<NewsSource> getSource(@Path("id") String sourceId);

    /**
     * Get the categories of a news source. A null limit returns them all.
     */
    @GET("news/sources/{id}/categories")
    Observable<List<NewsPostCategory>> getCategories(@Path("id") String sourceId, @Query("limit") Integer limit);

    /**
     * Get the latest posts of a news source, newest first. Null offset and limit return the
     * server's default page.
     */
    @GET("news/sources/{id}/posts")
    Observable<List<NewsPost>> getPosts(@Path("id") String sourceId, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Get a category.
     */
    @GET("news/categories/{id}")
    Observable<NewsPostCategory> getCategory(@Path("id") String categoryId);

    /**
     * Get the latest posts of a category, newest first.
     */
    @GET("news/categories/{id}/posts")
    Observable<List<NewsPost>> getCategoryPosts(@Path("id") String categoryId, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Get a post.
     */
    @GET("news/posts/{id}")
    Observable<NewsPost> getPost(@Path("id") String postId);

    /**
     * Get the layout of a post, its content split into paragraphs with the given ad units placed
     * at the given positions.
     */
    @POST("news/posts/{id}/layout")
    @Headers("Content-Type:application/json")
    Observable<Map<String, Object>> getPostSplitContent(@Path("id") String postId, @Body NewsArticleAdsPlacement adsPlacement);
}
