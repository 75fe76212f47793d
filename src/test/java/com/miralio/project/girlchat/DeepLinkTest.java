/*
 * Robolectric tests of how share links open the app. Profile and live links are sent as VIEW
 * intents straight to the two link activities, and the activities they start are read back through
 * Screens.nextStarted. Users are created through MainTest.signedIn against Screens' backend, and
 * the account signed in when a link opens decides the outcome. Signed out leads to the start
 * screen. A man opening her profile link gets her profile over the main screen, while another
 * woman gets only the main screen. Her live link starts a stream only for a male viewer.
 */
package com.miralio.project.girlchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.miralio.project.girlchat.main.MainActivity;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.miralio.project.girlchat.profile.ProfileFragment;
import com.miralio.project.girlchat.start.StartActivity;
import com.miralio.project.girlchat.streaming.StreamingActivity;
import com.miralio.project.girlchat.streaming.dynamiclink.DynamicLinkLiveStreamingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DynamicLinkBuilder;
import app.util.PrefsUtil;
import backend.BackendServer;

/** Share links opening the app, and the link builder. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Sets the handler class explicitly, so the given activity receives the link without resolving
     * intent filters.
     */
    private static Intent link(Class<?> handler, Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(), handler);
    }

    @Test
    public void aManOpeningHerShortLinkSeesHerProfileOverTheMainScreen() throws Exception {
        // She is signed in only to exist on the backend. The later signedIn call makes the viewer
        // the signed-in account.
        BackendServer.Login her = MainTest.signedIn("886960000011", "female", "小晴");
        // the short link her profile's share makes (the share buttons themselves are hidden by the app)
        Uri shortLink = DynamicLinkBuilder.createShortLink(
                Uri.parse("https://www.app.example/share/index.html?user_id=" + her.userId + "&gender=female"),
                "小晴", "", Uri.parse("https://img.example/a.jpg")).getResult().getShortLink();
        // The builder must return a link under its own domain prefix.
        assertTrue(shortLink.toString().startsWith(DynamicLinkBuilder.DOMAIN_URI_PREFIX));

        MainTest.signedIn("886960000012", "male", "阿豪");
        Screens.open(link(DynamicLinkActivity.class, shortLink));
        // Robolectric hands back the last started first: the profile on top, the main screen beneath
        Intent profile = Screens.nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        ProfileFragment fragment = (ProfileFragment) ((ProfileActivity) Screens.open(profile)).contentFragment;
        // The profile loads the user from the backend asynchronously, so the test waits up to 5000
        // ms before checking the id.
        Screens.waitFor(() -> fragment.user != null, 5000);
        assertEquals(her.userId, fragment.user.getId());
    }

    @Test
    public void linksOpenStartWhenSignedOutMainForTheSameGenderAndAStreamOnlyForMen() {
        BackendServer.Login her = MainTest.signedIn("886960000013", "female", "小蘋");
        Uri profileLink = Uri.parse("https://www.app.example/share/index.html?user_id=" + her.userId + "&gender=female");
        Uri liveLink = Uri.parse("https://www.streaming.example/app/liveshow.html?user_id=" + her.userId);

        MainTest.signedIn("886960000014", "female", "小芸");
        Screens.open(link(DynamicLinkActivity.class, profileLink));
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // A viewer of the same gender gets no profile, only the main screen.
        assertNull(Screens.nextStarted());
        Screens.open(link(DynamicLinkLiveStreamingActivity.class, liveLink));
        // Her live link, opened by a woman, leads to the splash screen instead of a stream.
        assertEquals(SplashActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        MainTest.signedIn("886960000015", "male", "阿哲");
        Screens.open(link(DynamicLinkLiveStreamingActivity.class, liveLink));
        Intent[] streaming = new Intent[1];
        // The stream is started asynchronously. The one-element array carries the intent out of
        // the lambda.
        Screens.waitFor(() -> (streaming[0] = Screens.nextStarted()) != null, 5000);
        assertEquals(StreamingActivity.class.getName(), streaming[0].getComponent().getClassName());
        assertEquals(her.userId, streaming[0].getStringExtra("user_id"));
        // The default is true, so a missing extra fails this check.
        assertEquals(false, streaming[0].getBooleanExtra("is_streamer", true));
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        // Clearing this preference makes the app treat the user as signed out.
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "is_login", false);
        Screens.open(link(DynamicLinkActivity.class, profileLink));
        assertEquals(StartActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        Screens.open(link(DynamicLinkLiveStreamingActivity.class, liveLink));
        assertEquals(StartActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
