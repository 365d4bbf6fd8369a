package app.exam.ui;

import android.app.Activity;

import com.zenvotro.svggraphics.AnimationListener;
import com.zenvotro.svggraphics.AnimationScheduler;
import com.zenvotro.svggraphics.SVGView;
import com.zenvotro.svggraphics.SvgElement;
import com.qualera.gen.AssetFiles;

import tween.easing.core.Easing;

/**
 * Plays the splash intro: loads the splash SVG into the view, spins its "logo" group
 * and runs the given Runnable once the animation ends.
 */
public class SplashSvgController implements AnimationListener {

    public static final String SPLASH_SVG = "app/svg/splash.svg";

    private SVGView view;
    private Activity activity;
    private AnimationScheduler scheduler;
    private Runnable onFinished;

    public SplashSvgController(SVGView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void load() {
        view.loadSvg(AssetFiles.readAssetText(activity, SPLASH_SVG));
        // Touch is turned off so the splash only plays and cannot be moved.
        view.disableInteraction();
        view.redraw();
    }

    public void start(Runnable onFinished) {
        this.onFinished = onFinished;
        // load() must have run first, and the SVG must contain an element with id "logo".
        SvgElement logo = view.getDocument().getElementById("logo");
        scheduler = new AnimationScheduler(this);
        scheduler.add(logo.createHandle(null).setRotation(360f, 0, 1500, null, new Easing()));
        scheduler.start();
    }

    public void stop() {
        // The callback is cleared before stopping, so a stopped splash never runs it, even if
        // stopping ends the animation.
        onFinished = null;
        if (scheduler != null) {
            scheduler.stop();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int currentFrame, int totalFrames) {
        // Redraws on every frame so the rotation is visible while it runs.
        view.redraw();
    }

    @Override
    public void onEnd() {
        // The callback is taken and cleared before it runs, so it runs at most once even if onEnd
        // fires again.
        Runnable runnable = onFinished;
        onFinished = null;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void onReset() {
    }
}
