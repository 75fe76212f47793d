/* Stand-in for Firebase Dynamic Links (not used as served here): the link builder app.util.DynamicLinkBuilder
 * uses. buildShortDynamicLink gives a short link under the domain prefix that FirebaseDynamicLinks.getDynamicLink
 * resolves back to the deep link; the Android and social tag parameters are kept with the builder only (there is no
 * preview page here). */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * Builds short links on the device rather than through a service: the builder checks the prefix
 * and link, then draws a code and records it with FirebaseDynamicLinks.
 */
public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder() {
                this(FirebaseApp.getInstance().getApplicationContext().getPackageName());
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        private SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }

    public static final class Builder {
        private static final char[] CODE_CHARS =
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        private static final SecureRandom random = new SecureRandom();

        private final FirebaseDynamicLinks links;
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        /**
         * Unlike the real service, which shortens links on Google's servers, this draws six
         * characters from 62 letters and digits, appends them to the prefix (a "/" is added if
         * missing, so prefix p gives p/aB3dE9), redraws on a clash with a stored short link, and
         * maps the short link to the deep link; no network call is made.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException(
                        "FDL domain is missing. Set with setDomainUriPrefix()."));
            }
            if (link == null) {
                return Tasks.forException(new IllegalArgumentException("Link is missing. Set with setLink()."));
            }
            final Uri target = link;
            String prefix = domainUriPrefix.endsWith("/") ? domainUriPrefix : domainUriPrefix + "/";
            Uri shortLink;
            synchronized (links) {
                do {
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < 6; i++) {
                        code.append(CODE_CHARS[random.nextInt(CODE_CHARS.length)]);
                    }
                    shortLink = Uri.parse(prefix + code);
                } while (links.shortLinks.containsKey(shortLink.toString()));
                links.shortLinks.put(shortLink.toString(), target);
            }
            final Uri result = shortLink;
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return result;
                }
            });
        }
    }
}
