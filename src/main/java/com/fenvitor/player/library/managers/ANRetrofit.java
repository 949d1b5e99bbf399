/*
 * Holds one shared OkHttpClient and builds Retrofit services on top of it. init has to run before
 * Builder.build or headInit, because both read the static client. Each request goes first through
 * the headers interceptor and then through the application interceptor, which falls back to the
 * HTTP cache when a GET fails. A network-level interceptor passes requests through unchanged.
 * Builder creates one Retrofit per service interface, with scalar and Jackson converters and an
 * RxJava call adapter, and stores the generated service in the ANRetrofit it returns.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * T is the Retrofit service interface; the instance only carries the Retrofit object and the proxy
 * that Builder.build creates for it.
 */
public class ANRetrofit<T> {
    private final static String TAG = ANRetrofit.class.getSimpleName();
    private Retrofit retrofit;
    private T service;
    private String userAgent;
    /**
     * Built once by init and shared by every service, so all of them use the same connection pool,
     * cache, timeout and interceptors.
     */
    private static OkHttpClient okHttpClient;

    private static Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            return chain.proceed(request);
        }
        private String cacheControl(){
            String cache = null;
            if (!RetrofitUtils.getInstance().isConnected()) {
                cache = getOfflineCacheControl();
            }
            return cache;
        }
    };

    /**
     * Tries the network first. If proceeding throws, or the response is not 2xx, a GET is sent
     * again with an only-if-cached header, so OkHttp answers from the cache however stale it is,
     * or with a 504 when nothing is cached.
     */
    private static Interceptor REWRITE_APPLICATION_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Log.d(TAG,"application intercept "+request.method()+": "+request.url().url().toString());
            Response response = null;
            boolean responseOK = false;

            // Kept so that a request other than GET can rethrow the original network error after
            // the fallback check.
            IOException rememberException = null;
            try {
                Log.d(TAG,"connection pool status "+okHttpClient.connectionPool().connectionCount()+"-"+okHttpClient.connectionPool().idleConnectionCount());
                response = chain.proceed(request);
                if (response!=null)
                {
                    Log.d(TAG, "response code=" + response.code() + ": " + request.url().url().toString());
                    response.code();
                }
                if (response.isSuccessful()) {
                    responseOK = true;
                }
            } catch (IOException e) { //on error get from cache
                e.printStackTrace();
                rememberException = e;
            }

            // A request other than GET that got an error response returns that response unchanged;
            // the exception is rethrown only when no response exists.
            if (!responseOK) {
                if (request.method().equals("GET")) {
                    Log.d(TAG, "application intercept try from cache");

                    Profiler.getInstance().stop("application:load");
                    request = request.newBuilder()
                            .header("Cache-Control", getOfflineCacheControl())
                            .build();
                    // Closing the failed response releases its body and connection before the
                    // chain is proceeded a second time.
                    if (response != null) {
                        response.close();
                    }
                    response = chain.proceed(request);
                } else if (rememberException!=null && response==null) { //nothing we can do, throw exception
                    throw rememberException;
                }
            }

            return response;
        }
    };

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public T getService() {
        return service;
    }

    private void setService(T service) {
        this.service = service;
    }

    private void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    private ANRetrofit(Class<T> serviceType) {

    }

    private ANRetrofit() {

    }

    /**
     * Sends a synchronous HEAD to the API base URL plus "swagger" on the calling thread, so it
     * cannot run on Android's main thread. Any failure, including a client not yet built by init,
     * is only printed.
     */
    public static void headInit(Context context) {
        try {
            String api = context.getString(R.string.an_player_api);
            Request request = new Request.Builder().head()
                    .url(api + "swagger")
                    .build();

            Response response = okHttpClient.newCall(request)
                    .execute();
            Log.d(TAG, "head response=" + response.body().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getOfflineCacheControl() {
        // A max-stale of 999999999 seconds accepts a cached response of almost any age.
        return "public, only-if-cached, max-stale=" + 999999999;
    }

    /**
     * Only the first call builds the client; later calls return at once and ignore the context
     * they are given.
     */
    public static void init(Context context) {
        if (okHttpClient == null) {
            Profiler.getInstance().start("anretrofit:buildOkHttp");
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient
                    .Builder()
                    .readTimeout(5, TimeUnit.SECONDS) //controls response read timeout
                    .cache(RetrofitUtils.getInstance().getRetrofitCache())
                    .addInterceptor(new HeadersInterceptor(RetrofitUtils.getInstance().getUserAgent()))
                    //REWRITE_CACHE_CONTROL_INTERCEPTOR passes requests through unchanged
                    .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    //on application level we'll try from network and then from cache
                    .addInterceptor(REWRITE_APPLICATION_INTERCEPTOR);

            okHttpClient = okHttpClientBuilder.build();
            Profiler.getInstance().end("anretrofit:buildOkHttp");
        }
    }

    public static void initObjectMapper() {
        Profiler.getInstance().start("anretrofit:objectMapper");
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        Profiler.getInstance().end("anretrofit:objectMapper");
    }

    /**
     * Gathers the service interface and base URL. Both are needed before build, which reads the
     * service's name and passes the base URL to Retrofit.
     */
    public static final class Builder<T> {
        private Retrofit.Builder retroBuilder;
        private Class<T> service;

        public Builder() {
            retroBuilder = new Retrofit.Builder();
        }

        public Builder<T> setService(Class<T> service) {
            this.service = service;
            return this;
        }

        public Builder<T> baseUrl(String baseUrl) {
            retroBuilder.baseUrl(baseUrl);
            return this;
        }

        public Builder<T> baseUrl(HttpUrl url) {
            retroBuilder.baseUrl(url);
            return this;
        }

        public ANRetrofit<T> build() {
            Profiler.getInstance().start("anretrofit:" + service.getSimpleName());
            ANRetrofit<T> retrofit = new ANRetrofit<>(service);
            // Each build makes its own mapper that skips unknown JSON fields when reading and
            // leaves out null fields when writing.
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // Converters are asked in order of registration, so String and primitive bodies are
            // handled by the scalars converter and everything else falls to Jackson.
            Retrofit newRetrofit = retroBuilder
                    .client(okHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create()) //first try scalar converter
                    .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            retrofit.setService(newRetrofit.create(service));
            retrofit.setRetrofit(newRetrofit);
            Profiler.getInstance().end("anretrofit:" + service.getSimpleName());
            return retrofit;
        }
    }

    /**
     * Adds the user agent, user id, app id and language headers once all three managers exist.
     * Before that, requests go out without any of these headers.
     */
    private static class HeadersInterceptor implements Interceptor {
        private final String userAgent;

        public HeadersInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Response response;
            Request originRequest = chain.request();
            if (ProfileManager.getInstance() != null && RetrofitUtils.getInstance() != null && LocalizationManager.getInstance() != null) {
                Request requestWithUserAgent = originRequest.newBuilder()
                        .header("User-Agent", userAgent)
                        .header("Accept-User", ProfileManager.getInstance().getUid())
                        .header("Accept-App", RetrofitUtils.getInstance().getAppId())
                        .header("Accept-Lang", LocalizationManager.getInstance().getLanguage())
                        .build();
                response = chain.proceed(requestWithUserAgent);
            } else {
                response = chain.proceed(originRequest);
            }
            return response;
        }
    }

}
