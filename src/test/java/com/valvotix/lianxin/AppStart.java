package com.valvotix.lianxin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvotix.lianxin.activity.LoginActivity;
import com.valvotix.lianxin.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start command's host (see README): launches the app the way Android does, from its launcher
 * WelcomeActivity, with the chat server stand-in running on this machine, and prints each screen it
 * reaches. With -Dlianxin.user and -Dlianxin.pwd it types them into LoginActivity and taps login.
 * Not a test: `mvn test` leaves it out; the start command names it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        try {
            // setup runs create, start and resume, so WelcomeActivity's startup code has already
            // run when follow begins.
            Activity screen = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            String user = System.getProperty("lianxin.user");
            // Logs in only when a user is given and the app reached the login screen; otherwise
            // the first screen followed is the last one.
            if (user != null && screen instanceof LoginActivity) {
                // Without lianxin.pwd, the password is empty.
                TestSupport.typeAndLogin(screen, user, System.getProperty("lianxin.pwd", ""));
                screen = follow(screen);
            }
        } finally {
            // Runs even if a screen throws, so the socket and static service state are cleared.
            TestSupport.stopServer();
        }
    }

    /** Runs the app (its clock, services and network) until from opens the next screen; shows that. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity from) throws Exception {
        print(from);
        // 150 steps of 100 ms give the first screen up to 15 s of app time to move on.
        run(from, 150);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // No new screen was started, so print again to show what running changed.
            print(from);
            return from;
        }
        // Built with the started Intent, so the new screen gets its extras.
        Activity next = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // 5 s for the new screen to load its content; this ends early if it starts yet another
        // screen.
        run(next, 50);
        print(next);
        return next;
    }

    /** At most steps tenths of a second of the app's time, until screen starts another. */
    private static void run(Activity screen, int steps) throws InterruptedException {
        // peek leaves the Intent in place for follow's getNextStartedActivity.
        for (int i = 0; i < steps && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TestSupport.runStartedServices();
            // A real-time pause lets the network threads deliver between looper steps.
            Thread.sleep(20);
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + screen.getClass().getSimpleName() + texts);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
