package app.util;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

/**
 * Short share links through Firebase Dynamic Links.
 */
public class DynamicLinkBuilder {

    /**
     * The Dynamic Links domain set up for this app in the Firebase console.
     */
    public static final String DOMAIN_URI_PREFIX = "https://app.example.page.link";

    /**
     * link opens this app on Android (its own package) and is the web page everywhere else.
     * title, description and imageUrl make the preview shown where the link is posted. The task
     * gives the short link, or fails when the link service cannot be reached.
     */
    public static Task<ShortDynamicLink> createShortLink(Uri link, String title, String description, Uri imageUrl) {
        return FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(link)
                .setDomainUriPrefix(DOMAIN_URI_PREFIX)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(title)
                        .setDescription(description)
                        .setImageUrl(imageUrl)
                        .build())
                .buildShortDynamicLink();
    }
}
