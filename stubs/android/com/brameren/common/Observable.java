// Stand-in for the real-time streaming SDK, which is not served: a value that tells its subscribers when it is set.
package com.brameren.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Observable<T> {
    private final List<Subscriber<T>> subscribers = new CopyOnWriteArrayList<>();
    private volatile T value;

    public Observable(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        for (Subscriber<T> subscriber : subscribers) {
            subscriber.onChanged(value);
        }
    }

    /**
     * Calls back at once with the current value, then on every setValue until disposed.
     */
    public Disposable subscribe(final Subscriber<T> subscriber) {
        subscribers.add(subscriber);
        subscriber.onChanged(value);
        return () -> subscribers.remove(subscriber);
    }

    public interface Subscriber<T> {
        void onChanged(T value);
    }
}
