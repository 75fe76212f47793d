/*
 * Passes a context and fixed strings to the EvsaNor SDK at startup, and later a user's id,
 * nickname and a fixed string.
 */
package app.util;

import android.content.Context;

import com.miralio.project.girlchat.bean.User;
import com.evsanor.sdk.EvsaNor;

public class Analytics {

    public static void initEvsaNor(Context context) {
        EvsaNor.e(context, "YOUR_EVSANOR_APP_ID", "whistalk", "");
    }

    public static void trackUser(User user) {
        EvsaNor.l(user.getId());
        EvsaNor.h(user.getNickname());
        EvsaNor.j("phone");
    }
}
