package com.gallatec.qualera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gallatec.scholarsinfojamb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The README's start command: the app from the launcher on a fresh install, through registration to the home
// screen and each home card's screen, printing what each screen shows and saving a screenshot of it
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {
    /**
     * Counts screenshots so the file names sort in the order the walk showed the screens.
     */
    int shots = 0;

    void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        // A fixed 480x800 layout, the same size as the bitmap below, so the text dump and the
        // drawing both see sized views.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        System.out.println("== " + name + "\n" + Launch.texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Called on every shot; once the folder exists this does nothing.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + (++shots) + "-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Runs the main looper's posted work for 800 ms so the splash has drawn its content before
        // the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        show(splash);
        // Three more seconds of posted work, so the splash has started the next screen before it
        // is followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        RegisterActivity register = Launch.follow(splash, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.name_box)).setText("Ada Obi");
        ((EditText) register.findViewById(R.id.email_box)).setText("ada.obi@example.com");
        show(register);
        register.findViewById(R.id.save_button).performClick();
        // Saving may finish off the main thread, so this waits until the next screen has been
        // started.
        Idle.until(() -> shadowOf(register).peekNextStartedActivity() != null);

        StartActivity start = Launch.follow(register, StartActivity.class);
        show(start);
        assertTrue(start.toolbar.getTitle().length() > 0);

        List<View> cards = new ArrayList<>();
        ViewGroup container = start.findViewById(R.id.start_page_item_container);
        for (int i = 0; i < container.getChildCount(); i++) cards.add(container.getChildAt(i));
        // These two cards sit outside the container, so they are added after its children.
        cards.add(start.activateCard);
        cards.add(start.virtualAgentCard);
        for (View card : cards) {
            // Skips hidden cards and cards with no click listener, since performClick returns
            // false for those.
            if (card.getVisibility() != View.VISIBLE || !card.performClick()) continue;
            Intent next = shadowOf(start).peekNextStartedActivity();
            if (next == null) continue;
            // The started class is looked up by name, so every screen a card opens is followed
            // without listing them here.
            show(Launch.follow(start, Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class)));
        }
    }
}
