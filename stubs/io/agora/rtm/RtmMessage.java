/* Stand-in for Agora RTM 1.x (io.agora.rtm; not served here): only the members this app calls. */
package io.agora.rtm;

public class RtmMessage {

    private final String text;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
