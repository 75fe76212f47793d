/*
 * Turns wired-headset plug broadcasts into a LiveData flag that observers read through
 * getHeadsetState. A plug event with state 1 posts true and state 0 posts false; other state
 * values leave the flag unchanged. A becoming-noisy broadcast is only logged.
 */
package app.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.miralio.project.girlchat.util.LogUtil;

public class HeadsetReceiver extends BroadcastReceiver {

    public MutableLiveData<Boolean> headsetState = new MutableLiveData<>();

    public LiveData<Boolean> getHeadsetState() {
        return headsetState;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "state" extra defaults to 0, so a plug broadcast without it reads as
        // unplugged.
        int state = intent.getIntExtra("state", 0);
        String action = intent.getAction();
        LogUtil.d("HeadsetReceiver == " + action);
        if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
            // setValue must run on the main thread, which is where onReceive runs unless the
            // receiver was registered with another handler.
            switch (state) {
                case 0:
                    headsetState.setValue(Boolean.FALSE);
                    break;
                case 1:
                    headsetState.setValue(Boolean.TRUE);
                    break;
            }
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            LogUtil.d("拔出耳機");
        }
    }
}
