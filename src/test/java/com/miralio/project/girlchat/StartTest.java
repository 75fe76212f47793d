/*
 * Checks the fresh-install path: after Screens.boot(), setting up SplashActivity must fire an
 * intent naming StartActivity. That intent is then opened as Android would open it, and the start
 * screen must show the terms text and a visible agree button.
 */
package com.miralio.project.girlchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallGoesFromSplashToTheStartScreen() {
        Screens.boot();
        Robolectric.buildActivity(SplashActivity.class).setup();

        // nextStarted takes the intent the splash fired during setup off the queue; if none was
        // fired it returns null and the next line throws instead of failing an assertion.
        Intent next = Screens.nextStarted();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        Activity start = Screens.open(next);
        TextView policy = start.findViewById(R.id.tv_platform_policy);
        assertTrue(policy.getText().toString().contains("服務條款"));
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_agree).getVisibility());
    }
}
