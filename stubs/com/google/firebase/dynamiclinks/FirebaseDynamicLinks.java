/* Stand-in for Firebase Dynamic Links (not used as served here: links are resolved and shortened by
 * Google's servers): getDynamicLink, which this app calls, and createDynamicLink for the app's own link
 * builder. Short links are made and resolved here, in memory. getDynamicLink reads the intent's data Uri:
 * a short link made here gives the link it was made for, a long dynamic link gives its "link" parameter,
 * and any other Uri is taken as the deep link itself; no data gives a null PendingDynamicLinkData. */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    /** Short link -> the deep link it stands for. */
    final Map<String, Uri> shortLinks = new HashMap<>();

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDynamicLinkData(resolve(data)));
    }

    synchronized Uri resolve(Uri data) {
        Uri target = shortLinks.get(data.toString());
        if (target != null) {
            return target;
        }
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        if (link != null) {
            return Uri.parse(link);
        }
        return data;
    }
}
