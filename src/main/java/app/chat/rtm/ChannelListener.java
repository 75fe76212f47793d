/*
 * Gives every RtmChannelListener callback an empty body, so a subclass overrides only the channel
 * events it handles and the rest are silently dropped.
 */
package app.chat.rtm;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;

import java.util.List;

/**
 * No-op RtmChannelListener, so a listener overrides only the callbacks it handles.
 */
public class ChannelListener implements RtmChannelListener {

    @Override
    public void onMemberCountUpdated(int memberCount) {
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
    }

    /**
     * Channel messages are discarded unless a subclass overrides this.
     */
    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
    }
}
