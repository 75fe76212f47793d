package app.media;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.miralio.project.girlchat.bean.MediaStoreData;
import com.miralio.project.girlchat.util.SingleLiveEvent;

/**
 * Activity-scoped channel between the album pickers and their host: the picked media is posted as
 * a one-time event, and busy tells whether a picker currently has a selection.
 */
public class MediaStoreViewModel extends ViewModel {

    private final SingleLiveEvent<MediaStoreData> mediaEvent = new SingleLiveEvent<>();

    private final MutableLiveData<Boolean> busy = new MutableLiveData<>();

    public void setMediaEvent(MediaStoreData media) {
        mediaEvent.setValue(media);
    }

    public LiveData<MediaStoreData> getMediaEvent() {
        return mediaEvent;
    }

    public void setBusy(boolean busy) {
        this.busy.setValue(busy);
    }

    public LiveData<Boolean> getBusy() {
        return busy;
    }
}
