/* Stand-in for the EvsaNor SDK (com.evsanor.sdk; unknown, not served anywhere): only the statics this app calls.
 * Their names e, l, h and j are the only names known (the app calls them in that renamed form; no published API
 * gives the real ones). From the call sites: e(context, appId, channel, extra) initialises the SDK, l(userId) sets
 * the user id, h(nickname) the nickname, and j(loginType) how the user signed in ("phone"). The stand-in sends
 * nothing anywhere; it records the values, which tests read through the getters of Testing. */
package com.evsanor.sdk;

import android.content.Context;

public final class EvsaNor {

    private static volatile String appId;
    private static volatile String channel;
    private static volatile String extra;
    private static volatile String userId;
    private static volatile String nickname;
    private static volatile String loginType;

    private EvsaNor() {
    }

    public static void e(Context context, String appId, String channel, String extra) {
        EvsaNor.appId = appId;
        EvsaNor.channel = channel;
        EvsaNor.extra = extra;
    }

    public static void l(String userId) {
        EvsaNor.userId = userId;
    }

    public static void h(String nickname) {
        EvsaNor.nickname = nickname;
    }

    public static void j(String loginType) {
        EvsaNor.loginType = loginType;
    }

    /** Test access only; the app never calls this. */
    public static final class Testing {
        private Testing() {
        }

        public static String appId() {
            return appId;
        }

        public static String channel() {
            return channel;
        }

        public static String userId() {
            return userId;
        }

        public static String nickname() {
            return nickname;
        }

        public static String loginType() {
            return loginType;
        }

        public static String extra() {
            return extra;
        }
    }
}
