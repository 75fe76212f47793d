package app.egl;

import org.webrtc.EglBase;

/**
 * Creates the EGL context that the call's renderers and video codecs share.
 */
public class EglFactory {

    public static EglBase create() {
        return EglBase.create();
    }
}
