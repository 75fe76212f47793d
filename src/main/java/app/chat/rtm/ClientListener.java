package app.chat.rtm;

import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/**
 * No-op RtmClientListener, so a listener overrides only the callbacks it handles.
 */
public class ClientListener implements RtmClientListener {

    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
    }

    @Override
    public void onTokenExpired() {
    }
}
