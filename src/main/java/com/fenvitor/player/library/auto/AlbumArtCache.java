package com.fenvitor.player.library.auto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Fetches the artwork of what plays for the media session (car display, lock screen): a
 * bitmap no larger than MAX_ART_WIDTH x MAX_ART_HEIGHT and a small icon, both kept in a memory
 * cache by URL so the same art is fetched once.
 */
public class AlbumArtCache {

    private static final String TAG = AlbumArtCache.class.getSimpleName();

    private static final int MAX_ART_WIDTH = 800;
    private static final int MAX_ART_HEIGHT = 480;
    private static final int MAX_ART_WIDTH_ICON = 128;
    private static final int MAX_ART_HEIGHT_ICON = 128;
    private static final int MAX_CACHE_BYTES = 12 * 1024 * 1024;

    private static final int BIG_BITMAP_INDEX = 0;
    private static final int ICON_BITMAP_INDEX = 1;

    private static AlbumArtCache instance;

    private final LruCache<String, Bitmap[]> cache;
    private final OkHttpClient client;

    public static synchronized AlbumArtCache getInstance() {
        if (instance == null) {
            instance = new AlbumArtCache();
        }
        return instance;
    }

    private AlbumArtCache() {
        cache = new LruCache<String, Bitmap[]>(MAX_CACHE_BYTES) {
            @Override
            protected int sizeOf(String key, Bitmap[] value) {
                return value[BIG_BITMAP_INDEX].getByteCount() + value[ICON_BITMAP_INDEX].getByteCount();
            }
        };
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Hands the art at artUrl to the listener on the main thread: at once when cached, else once
     * fetched. A fetch that fails is logged and the listener is not called.
     */
    public void fetch(final String artUrl, final FetchListener listener) {
        Bitmap[] bitmaps = cache.get(artUrl);
        if (bitmaps != null) {
            Log.d(TAG, "art from cache " + artUrl);
            listener.onFetched(artUrl, bitmaps[BIG_BITMAP_INDEX], bitmaps[ICON_BITMAP_INDEX]);
            return;
        }
        Observable.fromCallable(new Callable<Bitmap[]>() {
            @Override
            public Bitmap[] call() throws Exception {
                Bitmap bitmap = download(artUrl);
                Bitmap art = scale(bitmap, MAX_ART_WIDTH, MAX_ART_HEIGHT);
                Bitmap icon = scale(bitmap, MAX_ART_WIDTH_ICON, MAX_ART_HEIGHT_ICON);
                Bitmap[] result = new Bitmap[]{art, icon};
                cache.put(artUrl, result);
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap[]>() {
                    @Override
                    public void call(Bitmap[] result) {
                        listener.onFetched(artUrl, result[BIG_BITMAP_INDEX], result[ICON_BITMAP_INDEX]);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "could not fetch art " + artUrl, throwable);
                    }
                });
    }

    private Bitmap download(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            InputStream in = response.body().byteStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            return bitmap;
        } finally {
            response.close();
        }
    }

    /**
     * Shrinks the bitmap to fit maxWidth x maxHeight, keeping its proportions; a smaller one is
     * kept as it is.
     */
    private static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
        float factor = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (factor >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public interface FetchListener {
        void onFetched(String artUrl, Bitmap bitmap, Bitmap icon);
    }
}
