package com.miralio.project.girlchat.util;

/**
 * Wraps a value posted through a LiveData so it is handled only once, even if the LiveData is
 * observed again.
 */
public class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * The content the first time; null on every later call.
     */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }
}
