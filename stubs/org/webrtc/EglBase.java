/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library and EGL): only the members this app
 * calls. There is no GL here: the context is a plain token that renderers and codec factories share. */
package org.webrtc;

public interface EglBase {

    interface Context {
        long getNativeEglContext();
    }

    static EglBase create() {
        return new EglBase() {
            private final Context context = () -> 0L;
            private boolean released;

            @Override
            public Context getEglBaseContext() {
                if (released) {
                    throw new RuntimeException("This object has been released");
                }
                return context;
            }

            @Override
            public void release() {
                released = true;
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
