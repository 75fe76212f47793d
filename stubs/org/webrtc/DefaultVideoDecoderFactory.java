/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library): only the members this app calls.
 * No video is decoded here. */
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
