package app;

import com.miralio.project.girlchat.util.SingleLiveEvent;

/**
 * App-wide state that outlives single screens.
 */
public class AppRepository {

    private static AppRepository instance;

    /**
     * Fires each time a user is blocked or unblocked, so lists that leave out blocked users can
     * reload.
     */
    public final SingleLiveEvent<Void> blockChangedEvent = new SingleLiveEvent<>();

    public static synchronized AppRepository getInstance() {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    /**
     * Safe to call from any thread.
     */
    public void onBlockChanged() {
        blockChangedEvent.postValue(null);
    }
}
