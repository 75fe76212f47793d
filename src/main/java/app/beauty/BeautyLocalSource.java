/*
 * Caches five beauty settings in preferences and rebuilds a Beauty from them: face whitening, skin
 * retouch and three face-lift values. loadBeauty and saveBeauty use the same five keys, so each
 * value is read back from the key it was written to. Both return Singles that are already
 * complete. The preference reads and writes happen when the method is called, not when the Single
 * is subscribed to.
 */
package app.beauty;

import android.content.Context;

import com.miralio.project.girlchat.bean.Beauty;

import app.util.PrefsUtil;

import io.reactivex.Single;

public class BeautyLocalSource {

    /**
     * Created lazily by getInstance and then shared.
     */
    public static BeautyLocalSource instance;

    public Context context;

    public BeautyLocalSource(Context context) {
        // Keeps the application context, so this long-lived object does not hold a shorter-lived
        // one passed by the caller.
        this.context = context.getApplicationContext();
    }

    public static BeautyLocalSource getInstance(Context context) {
        if (instance == null) {
            // Later calls return this instance whatever context they pass.
            instance = new BeautyLocalSource(context);
        }
        return instance;
    }

    public Single<Beauty> loadBeauty() {
        // Read configs from local cache
        float faceWhitening = (Float) PrefsUtil.get(context, "beauty_face_whitening", -1f);
        // A key that was never written yields -1f. The Float cast assumes the stored value was
        // saved as a Float.
        float skinRetouch = (Float) PrefsUtil.get(context, "beauty_skin_retouch", -1f);
        float faceLiftEyeTrans = (Float) PrefsUtil.get(context, "facelift_eye_trans", -1f);
        float faceLiftWhittle = (Float) PrefsUtil.get(context, "facelift_face_whittle", -1f);
        float faceLiftShrinkNose = (Float) PrefsUtil.get(context, "facelift_shrink_nose", -1f);
        // Single.just wraps a value computed now, so subscribing later still sees the values read
        // at this moment.
        return Single.just(
                new Beauty.Builder()
                .beautyFaceWhitening(faceWhitening)
                .beautySkinRetouch(skinRetouch)
                .faceLiftEyeTrans(faceLiftEyeTrans)
                .faceLiftFaceWhittle(faceLiftWhittle)
                .faceLiftShrinkNose(faceLiftShrinkNose)
                .build()
        );
    }

    public Single<Beauty> saveBeauty(Beauty beauty) {
        // Save configs to local cache
        PrefsUtil.put(context, "beauty_face_whitening", beauty.getBeautyConfigInfo().getBeautyFaceWhitening());
        // Each value comes from getBeautyConfigInfo(), so both the Beauty and its config info must
        // be non-null.
        PrefsUtil.put(context, "beauty_skin_retouch", beauty.getBeautyConfigInfo().getBeautySkinRetouch());
        PrefsUtil.put(context, "facelift_eye_trans", beauty.getBeautyConfigInfo().getFaceliftEyeTrans());
        PrefsUtil.put(context, "facelift_face_whittle", beauty.getBeautyConfigInfo().getFaceliftFaceWhittle());
        PrefsUtil.put(context, "facelift_shrink_nose", beauty.getBeautyConfigInfo().getFaceliftShrinkNose());
        // Returns the same Beauty that was passed in, once the five writes have been issued.
        return Single.just(beauty);
    }
}
