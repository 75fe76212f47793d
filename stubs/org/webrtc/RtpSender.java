/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library): only the members this app calls. */
package org.webrtc;

import java.util.Collections;
import java.util.List;

public class RtpSender {

    private final MediaStreamTrack track;
    private final List<String> streamIds;
    private RtpParameters parameters = new RtpParameters();

    RtpSender(MediaStreamTrack track, List<String> streamIds) {
        this.track = track;
        this.streamIds = Collections.unmodifiableList(streamIds);
        parameters.encodings.add(new RtpParameters.Encoding());
    }

    public MediaStreamTrack track() {
        return track;
    }

    public List<String> getStreams() {
        return streamIds;
    }

    public synchronized RtpParameters getParameters() {
        return parameters;
    }

    public synchronized boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }
}
