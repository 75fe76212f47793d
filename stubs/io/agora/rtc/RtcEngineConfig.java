/* Stand-in for the Agora RTC SDK 3.x (io.agora.rtc; the served SDK needs its native libraries): only the members this
 * app sets. */
package io.agora.rtc;

import android.content.Context;

public class RtcEngineConfig {

    public Context mContext;
    public String mAppId;
    public int mAreaCode;
    public IRtcEngineEventHandler mEventHandler;
}
