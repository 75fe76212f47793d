/* Stand-in for Agora RTM 1.x (io.agora.rtm; not served here): only the members this app calls. */
package io.agora.rtm;

public class ChannelAttributeOptions {

    private boolean enableNotificationToChannelMembers;

    public ChannelAttributeOptions() {
    }

    public ChannelAttributeOptions(boolean enableNotificationToChannelMembers) {
        this.enableNotificationToChannelMembers = enableNotificationToChannelMembers;
    }

    public boolean getEnableNotificationToChannelMembers() {
        return enableNotificationToChannelMembers;
    }
}
