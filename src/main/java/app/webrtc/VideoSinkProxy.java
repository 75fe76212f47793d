/*
 * Forwards video frames to a sink that can be swapped at any time. Synchronizing both methods
 * ensures a frame never reaches a sink after setSink replaced it, and frames arriving while the
 * sink is null are dropped.
 */
package app.webrtc;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class VideoSinkProxy implements VideoSink {
    public VideoSink sink;

    public synchronized void setSink(VideoSink sink) {
        this.sink = sink;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (sink == null) {
            return;
        }

        sink.onFrame(frame);
    }
}
