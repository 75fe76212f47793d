package com.miralio.project.girlchat.views.foretree.media;

/**
 * Renderer for SimpleGLTextureView that blurs the video frames (used for locked content). The
 * sampler radius is the blur radius in pixels.
 */
public class TextureRendererBlur extends TextureRendererDrawOrigin {

    public int samplerRadius = 8;

    protected TextureRendererBlur(boolean isExternalOES) {
        super(isExternalOES);
    }

    public static TextureRendererBlur create(boolean isExternalOES) {
        return new TextureRendererBlur(isExternalOES);
    }

    public void setSamplerRadius(int radius) {
        this.samplerRadius = radius;
    }
}
