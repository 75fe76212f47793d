/* Stand-in for Agora RTM 1.x (io.agora.rtm; not served here): only the members this app calls. */
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
