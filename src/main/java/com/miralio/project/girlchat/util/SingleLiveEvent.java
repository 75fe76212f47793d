package com.miralio.project.girlchat.util;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData for one-off events: each value set is delivered once, and an observer that starts
 * observing later (e.g. after a rotation) does not get it replayed. With several observers only
 * the first to run receives it.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * True from setValue until an observer has received the value.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, value -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T value) {
        pending.set(true);
        super.setValue(value);
    }

    /**
     * For events that carry no value (Void, Unit): observers receive null.
     */
    @MainThread
    public void call() {
        setValue(null);
    }
}
