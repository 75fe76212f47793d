package app.streaming;

import androidx.lifecycle.ViewModel;

import com.miralio.project.girlchat.streaming.StreamingService;

/**
 * Activity-scoped holder of the bound StreamingService. StreamingActivity sets it in
 * onServiceConnected, and every streaming fragment reaches the service through getService().
 */
public class StreamingViewModel extends ViewModel {

    private StreamingService service;

    /**
     * Null until the activity's service connection has delivered the binder.
     */
    public StreamingService getService() {
        return service;
    }

    public void setService(StreamingService service) {
        this.service = service;
    }

    @Override
    protected void onCleared() {
        // The activity unbinds the service itself; only the reference is dropped here.
        service = null;
    }
}
