package com.miralio.project.girlchat.views.foretree.media;

/**
 * Renderer for SimpleGLTextureView that shows the video frames as they are.
 */
public class TextureRendererDrawOrigin {

    /**
     * isExternalOES is true for frames coming from a MediaPlayer surface, which is the only
     * source SimpleGLTextureView has.
     */
    public final boolean isExternalOES;

    protected TextureRendererDrawOrigin(boolean isExternalOES) {
        this.isExternalOES = isExternalOES;
    }

    public static TextureRendererDrawOrigin create(boolean isExternalOES) {
        return new TextureRendererDrawOrigin(isExternalOES);
    }
}
