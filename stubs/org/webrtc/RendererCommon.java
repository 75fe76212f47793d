/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library): only the members this app calls. */
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }
}
