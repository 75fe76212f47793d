package com.miralio.project.girlchat;

import android.app.Activity;
import android.content.Intent;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.start.SignUpSteps;
import com.miralio.project.girlchat.start.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: boots the app as Android would (App.onCreate, then the launcher
 * activity of the manifest), follows each activity the app starts and saves a PNG of every screen
 * to target/screens (or -Dscreens.dir). -Dstart.activity=<class> with -Dstart.extras=k=v,k=v
 * opens that activity instead, as a notification or link would. -Dstart.tour=signup takes a new user
 * through sign-up on the start screen (agree, phone, PIN, gender, nickname and age, photo) with a PNG
 * after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        });
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Screens.boot();
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        String named = System.getProperty("start.activity", "");
        Intent intent;
        if (named.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), named);
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        for (int step = 1; intent != null && step <= 10; step++) {
            Activity activity = Screens.open(intent);
            String name = step + "-" + activity.getClass().getSimpleName();
            System.out.println("screen: " + Screens.capture(activity, dir, name));
            if (activity instanceof StartActivity && "signup".equals(System.getProperty("start.tour"))) {
                SignUpSteps.signUp((StartActivity) activity, Screens.backend, "886", "912345678", R.id.radio_female, "小美", 21,
                        (done, window) -> System.out.println("screen: " + Screens.capture(window, dir, name + "-" + done)));
            }
            intent = Screens.nextStarted();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("left the app: " + intent);
                intent = null;
            }
        }
    }
}
