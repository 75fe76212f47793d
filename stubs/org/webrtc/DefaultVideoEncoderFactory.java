/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library): only the members this app calls.
 * No video is encoded here. */
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile) {
    }
}
