/*
 * Splash screen that shows the product name, runs storage setup through a BackgroundRunner, and
 * plays an SVG intro animation. The storage work and the animation run independently of each
 * other. When the animation's completion callback runs, the user goes to StartActivity if their
 * profile is complete (with a data sync started first when connected) or to RegisterActivity
 * otherwise. The splash then finishes.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.api.ApiClient;
import app.exam.Repository;
import app.exam.ui.SplashSvgController;

import com.zenvotro.svggraphics.SVGView;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.User;
import com.qualera.gen.AppConfig;
import com.qualera.gen.BackgroundRunner;
import com.qualera.gen.HttpClient;

public class SplashActivity extends BaseActivity {


    boolean introDone;

    SplashSvgController splashAnimation;
    SVGView animView;

    public SplashActivity() {
        splashAnimation = null;
    }

    /**
     * Both calls run from the runner's doInBackground, and their return values are discarded.
     */
    private void initStorage() {
        User.getCurrent();
        Repository.getMockExam();
    }

    private void openNextScreen() {
        Intent intent;
        // The destination depends only on whether the current user is complete.
        if (User.getCurrent().isComplete()) {
            if (HttpClient.isConnected()) {
                ApiClient apiClient = new ApiClient();
                // A sync is started only when HttpClient reports a connection.
                apiClient.syncData(null);
            }
            intent = new Intent(getApplicationContext(), StartActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), RegisterActivity.class);
        }

        startActivity(intent);
        // Finishing removes the splash, so going back from the next screen does not return to it.
        finish();
    }

    private void showProductName() {
        TextView titleText = findViewById(R.id.product_name);
        titleText.setText(AppConfig.productName);
    }

    /**
     * The animation is loaded before it starts, and its completion runnable opens the next screen.
     */
    private void startIntroAnimation() {
        splashAnimation.load();
        splashAnimation.start(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "splash";
    }

    @Override
    public void onBackPressed() {
        // Back closes the splash without waiting for the animation.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        showProductName();
        // Run this process in the background
        BackgroundRunner backgroundRunner = new BackgroundRunner(new BackgroundRunner.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {
                introDone = true;
            }

            @Override
            public void doInBackground() {
                initStorage();
            }
        });
        backgroundRunner.runInBackground();

        animView = findViewById(R.id.anim_view);

        splashAnimation = new SplashSvgController(animView, this);

        // Posting defers the start until after onCreate, once the view is attached to the window.
        animView.post(new Runnable() {
            @Override
            public void run() {
                startIntroAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check covers the value set in the constructor; stopping here halts the
        // animation when the activity is destroyed.
        if (splashAnimation != null) {
            splashAnimation.stop();
        }
        super.onDestroy();
    }
}
