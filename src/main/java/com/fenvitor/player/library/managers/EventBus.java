package com.fenvitor.player.library.managers;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Base of the event buses: post() feeds an Rx subject and observe() hands it out.
 * Events may be posted from any thread; observers receive them on the main thread.
 */
public class EventBus<T> {

    // Serialized so posts from several threads reach the observers one at a time
    private final Subject<T, T> subject = new SerializedSubject<>(PublishSubject.<T>create());

    /**
     * Sends an event to every current observer
     */
    public void post(T event) {
        subject.onNext(event);
    }

    /**
     * Events posted from now on, delivered on the main thread
     */
    public Observable<T> observe() {
        // Buffered so a burst of posts does not overflow observeOn while the main thread is busy
        return subject.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread());
    }

}
