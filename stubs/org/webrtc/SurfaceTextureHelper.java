/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library and GL): only the members this app
 * calls. It holds no texture. */
package org.webrtc;

public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
