package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualera.db.User;

import org.robolectric.Robolectric;

import java.time.Duration;

// Starts the app the way a user does: SplashActivity from the launcher intent, then follows the screens it opens
public class Launch {
    /**
     * Saves a complete user first so the splash goes to StartActivity rather than registration. It
     * waits for the asynchronous save before launching.
     */
    public static StartActivity home() {
        User user = User.getCurrent();
        user.name = "Ada Obi";
        user.email = "ada.obi@example.com";
        user.country = "NIGERIA";
        user.state = "LAGOS";
        User.save(user, null);
        Idle.until(() -> User.getCurrent().isComplete());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advances the main looper clock by 3 s, running whatever the splash posted with a delay
        // up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return follow(splash, StartActivity.class);
    }

    // Builds the activity that `from` started last, checking it is of the expected class
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes, and so consumes, the next started intent. If nothing was started, this line
        // throws NullPointerException rather than failing the assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // The visible texts under a view, in layout order
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A view that is not VISIBLE contributes nothing, its children included; empty TextViews
        // are skipped too.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append('[').append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
