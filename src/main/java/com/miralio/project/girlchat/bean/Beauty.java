/*
 * Holds five face-beautify strengths, with -1 marking an unset value. Each strength can be read or
 * written by its named getter or by its JSON key string. The outer class wraps one
 * BeautyConfigInfo and routes every key-based get and set to it. Builder assembles an instance
 * with zero defaults, and clone yields a copy whose config can be edited without touching the
 * source.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Beauty extends BaseResponse implements Cloneable {
  /**
   * Sentinel compared by exact float equality in isValid; any other value, including 0, counts as
   * set.
   */
  private static final float UNDEFINED_BEAUTY_ALPHA = -1;

  @SerializedName("beauty_config_info")
  public BeautyConfigInfo beautyConfigInfo;

  public Beauty(float beautyFaceWhitening, float beautySkinRetouch, float faceliftEyeTrans,
      float faceliftFaceWhittle, float faceliftShrinkNose) {
    beautyConfigInfo =
        new BeautyConfigInfo(beautyFaceWhitening, beautySkinRetouch, faceliftEyeTrans,
            faceliftFaceWhittle, faceliftShrinkNose);
  }

  /**
   * Keys are the JSON field names used in BeautyConfigInfo. A key outside those five throws
   * IllegalArgumentException, and a null key throws NullPointerException from the String switch.
   */
  public float getAlphaByKey(String key) {
    switch (key) {
      case "beauty_face_whitening":
        return getBeautyConfigInfo().getBeautyFaceWhitening();

      case "beauty_skin_retouch":
        return getBeautyConfigInfo().getBeautySkinRetouch();

      case "facelift_eye_trans":
        return getBeautyConfigInfo().getFaceliftEyeTrans();

      case "facelift_face_whittle":
        return getBeautyConfigInfo().getFaceliftFaceWhittle();

      case "facelift_shrink_nose":
        return getBeautyConfigInfo().getFaceliftShrinkNose();

      default:
        throw new IllegalArgumentException("Unknown key: " + key);
    }
  }

  public BeautyConfigInfo getBeautyConfigInfo() {
    return beautyConfigInfo;
  }

  /**
   * True only when none of the five values equals -1; e.g. whitening 0.5 with the rest 0 is valid,
   * but a single -1 makes the whole config invalid.
   */
  public boolean isValid() {
    return getBeautyConfigInfo().getBeautyFaceWhitening() != UNDEFINED_BEAUTY_ALPHA
        && getBeautyConfigInfo().getFaceliftFaceWhittle() != UNDEFINED_BEAUTY_ALPHA
        && getBeautyConfigInfo().getBeautySkinRetouch() != UNDEFINED_BEAUTY_ALPHA
        && getBeautyConfigInfo().getFaceliftEyeTrans() != UNDEFINED_BEAUTY_ALPHA
        && getBeautyConfigInfo().getFaceliftShrinkNose() != UNDEFINED_BEAUTY_ALPHA;
  }

  /**
   * Mutates the shared BeautyConfigInfo in place, so anyone holding this Beauty or its config sees
   * the change; clone first to edit a copy.
   */
  public void setAlphaByKey(String key, float newAlpha) {
    switch (key) {
      case "beauty_face_whitening":
        getBeautyConfigInfo().setBeautyFaceWhitening(newAlpha);
        break;

      case "beauty_skin_retouch":
        getBeautyConfigInfo().setBeautySkinRetouch(newAlpha);
        break;

      case "facelift_eye_trans":
        getBeautyConfigInfo().setFaceliftEyeTrans(newAlpha);
        break;

      case "facelift_face_whittle":
        getBeautyConfigInfo().setFaceliftFaceWhittle(newAlpha);
        break;

      case "facelift_shrink_nose":
        getBeautyConfigInfo().setFaceliftShrinkNose(newAlpha);
        break;

      default:
        throw new IllegalArgumentException("Unknown key: " + key);
    }
  }

  @Override
  public Beauty clone() throws CloneNotSupportedException {
    // Object.clone copies only the reference to beautyConfigInfo, so the next line replaces it
    // with its own copy; without that step the clone and the original would share and mutate one
    // config.
    Beauty clone = (Beauty) super.clone();
    clone.beautyConfigInfo = (BeautyConfigInfo) beautyConfigInfo.clone();
    return clone;
  }

  @Keep
  public static class BeautyConfigInfo implements Cloneable {
    @SerializedName("beauty_face_whitening")
    public float beautyFaceWhitening;
    @SerializedName("facelift_face_whittle")
    public float faceliftFaceWhittle;
    @SerializedName("facelift_shrink_nose")
    public float faceliftShrinkNose;
    @SerializedName("facelift_eye_trans")
    public float faceliftEyeTrans;
    @SerializedName("beauty_skin_retouch")
    public float beautySkinRetouch;

    /**
     * Parameter order differs from field declaration order; callers, including Beauty's
     * constructor, pass whitening, skin retouch, eye, face, nose.
     */
    public BeautyConfigInfo(float beautyFaceWhitening, float beautySkinRetouch,
        float faceliftEyeTrans, float faceliftFaceWhittle, float faceliftShrinkNose) {
      this.beautyFaceWhitening = beautyFaceWhitening;
      this.beautySkinRetouch = beautySkinRetouch;
      this.faceliftEyeTrans = faceliftEyeTrans;
      this.faceliftFaceWhittle = faceliftFaceWhittle;
      this.faceliftShrinkNose = faceliftShrinkNose;
    }

    /**
     * A shallow copy is enough here because all five fields are primitive floats.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }

    public float getBeautyFaceWhitening() {
      return beautyFaceWhitening;
    }

    public float getBeautySkinRetouch() {
      return beautySkinRetouch;
    }

    public float getFaceliftEyeTrans() {
      return faceliftEyeTrans;
    }

    public float getFaceliftFaceWhittle() {
      return faceliftFaceWhittle;
    }

    public float getFaceliftShrinkNose() {
      return faceliftShrinkNose;
    }

    public void setBeautyFaceWhitening(float beautyFaceWhitening) {
      this.beautyFaceWhitening = beautyFaceWhitening;
    }

    public void setBeautySkinRetouch(float beautySkinRetouch) {
      this.beautySkinRetouch = beautySkinRetouch;
    }

    public void setFaceliftEyeTrans(float faceliftEyeTrans) {
      this.faceliftEyeTrans = faceliftEyeTrans;
    }

    public void setFaceliftFaceWhittle(float faceliftFaceWhittle) {
      this.faceliftFaceWhittle = faceliftFaceWhittle;
    }

    public void setFaceliftShrinkNose(float faceliftShrinkNose) {
      this.faceliftShrinkNose = faceliftShrinkNose;
    }
  }

  /**
   * Fluent builder whose values all start at 0, so an unset property builds as 0 rather than the
   * -1 sentinel and the result passes isValid.
   */
  public static class Builder {
    private float beautyFaceWhitening;
    private float faceLiftEyeTrans;
    private float beautySkinRetouch;
    private float faceLiftShrinkNose;
    private float faceLiftFaceWhittle;

    public Builder() {
      beautyFaceWhitening = 0f;
      beautySkinRetouch = 0f;
      faceLiftEyeTrans = 0f;
      faceLiftFaceWhittle = 0f;
      faceLiftShrinkNose = 0f;
    }

    public Builder beautyFaceWhitening(float beautyFaceWhitening) {
      this.beautyFaceWhitening = beautyFaceWhitening;
      return this;
    }

    public Builder beautySkinRetouch(float beautySkinRetouch) {
      this.beautySkinRetouch = beautySkinRetouch;
      return this;
    }

    /**
     * Passes values in the constructor's parameter order, which is not the order of the builder's
     * fields or setters.
     */
    public Beauty build() {
      return new Beauty(beautyFaceWhitening, beautySkinRetouch, faceLiftEyeTrans,
          faceLiftFaceWhittle, faceLiftShrinkNose);
    }

    public Builder faceLiftEyeTrans(float faceLiftEyeTrans) {
      this.faceLiftEyeTrans = faceLiftEyeTrans;
      return this;
    }

    public Builder faceLiftFaceWhittle(float faceLiftFaceWhittle) {
      this.faceLiftFaceWhittle = faceLiftFaceWhittle;
      return this;
    }

    public Builder faceLiftShrinkNose(float faceLiftShrinkNose) {
      this.faceLiftShrinkNose = faceLiftShrinkNose;
      return this;
    }
  }
}
