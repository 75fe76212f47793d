/* Stand-in for the AppsFlyer SDK (see AppsFlyerLib): the event name the app logs. */
package com.appsflyer;

public interface AFInAppEventType {
    String COMPLETE_REGISTRATION = "af_complete_registration";
}
