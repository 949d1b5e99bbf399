/*
 * Builds a list of news sources for a component and hands it once to the listener. If the
 * component gives a sources value, the list is parsed and delivered before the constructor
 * returns. Otherwise it is built from the station's Facebook page, at once when the station is
 * cached or after the station first loads. The synchronous path calls the listener on the thread
 * running the constructor. clean clears the listener and cancels any wait, so nothing arrives
 * after it.
 */
package com.fenvitor.player.library.managers.news;

import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Reads the news sources of a component from its "sources" param, a list of
 * {"type": "FACEBOOK" | "TWITTER" | "RSS", "id": page, account or feed url}. Without that param the
 * station's own Facebook page is the source, read once the station is known. The listener gets
 * the list on the main thread.
 */
public class SourceReader {
    private static final String TAG = SourceReader.class.getSimpleName();

    public interface SourceReaderListener {
        void onSourcesRead(ArrayList<Source> sources);
    }

    private SourceReaderListener listener;
    private Subscription stationSubscription;

    /**
     * The listener may be called inside this constructor, before the caller holds the new object,
     * so it must be ready before construction.
     */
    public SourceReader(String stationId, UIAttribute sources, SourceReaderListener listener) {
        this.listener = listener;
        // A sources param that is present but has a null value falls back to the station's
        // sources.
        if (sources != null && sources.getValue() != null) {
            deliver(readSources(sources.getValue()));
        } else {
            readStationSources(stationId);
        }
    }

    /**
     * Entries without a known type or without an id are skipped
     */
    private ArrayList<Source> readSources(Object value) {
        ArrayList<Source> result = new ArrayList<>();
        // A single object that is not in a list counts as a one-entry list, e.g. one {"type":
        // "rss", "id": url} gives one source.
        List<?> items = value instanceof List ? (List<?>) value : Collections.singletonList(value);
        for (Object item : items) {
            if (!(item instanceof UIObject)) {
                continue;
            }
            UIObject object = (UIObject) item;
            String type = object.getAttributeStringValue("type", null);
            String id = object.getAttributeStringValue("id", null);
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
                Log.w(TAG, "source without type or id: " + object);
                continue;
            }
            try {
                Source source = new Source();
                // The type is trimmed and upper-cased, so " rss " matches RSS. A name that is not
                // in the enum makes valueOf throw, and the catch below skips that entry.
                source.setType(Source.SourceType.valueOf(type.trim().toUpperCase()));
                source.setId(id);
                result.add(source);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unknown source type " + type);
            }
        }
        return result;
    }

    private void readStationSources(String stationId) {
        StationManager stationManager = StationManager.getInstance();
        Station station = stationManager != null && stationId != null ? stationManager.getStation(stationId) : null;
        // This delivers now when the station is cached, or when there is no manager or no id. A
        // null station then yields an empty list rather than waiting.
        if (station != null || stationManager == null || stationId == null) {
            deliver(stationSources(station));
            return;
        }
        // first() takes only the first station emitted, so the listener gets at most one list. The
        // subscription is kept so clean can cancel the wait.
        stationSubscription = stationManager.getStationObservable(stationId)
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Station>() {
                    @Override
                    public void call(Station station) {
                        deliver(stationSources(station));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "station not loaded", throwable);
                        // On failure an empty list is delivered so the listener still gets an
                        // answer.
                        deliver(new ArrayList<Source>());
                    }
                });
    }

    private ArrayList<Source> stationSources(Station station) {
        ArrayList<Source> result = new ArrayList<>();
        // A station without a Facebook page gives an empty list.
        if (station != null && !TextUtils.isEmpty(station.getFacebookPage())) {
            Source source = new Source();
            source.setType(Source.SourceType.FACEBOOK);
            source.setId(station.getFacebookPage());
            result.add(source);
        }
        return result;
    }

    private void deliver(ArrayList<Source> sources) {
        // The listener is null after clean, so a late result is dropped.
        if (listener != null) {
            listener.onSourcesRead(sources);
        }
    }

    /**
     * Stops waiting for the station; the listener is not called any more
     */
    public void clean() {
        listener = null;
        if (stationSubscription != null) {
            stationSubscription.unsubscribe();
            stationSubscription = null;
        }
    }
}
