/*
 * Walks the app's screens in a loop. Starting from the launcher intent, it builds each activity
 * with Robolectric and lets it run until it starts another activity or three seconds pass. It then
 * saves a PNG of the screen, accepts the privacy dialog if one is shown, and follows the next
 * started intent. When no intent is left, it prints the folder. A previous controller is torn down
 * only when its activity finished itself, so screens that stay underneath keep running, as they
 * would on a device. ApiServerRule answers every screen's server calls.
 */
package com.cymezo.idPhotoVerify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.cymezo.PrettyIdPhoto.R;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command, the host's part: Robolectric stands in for the device, the API
 * server stand-in (stubs/server) for the backend on loopback. It launches the manifest's launcher
 * activity from the launcher intent, as Android does, runs each screen until it starts the next
 * one (tapping "agree" on the first start's privacy dialog, as the user would), and writes a PNG
 * of each screen it reached into a folder that it prints. Not a test: surefire runs it only when
 * named (the README gives the command, with the graphics mode this machine has).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void start() throws Exception {
        File screens = Files.createTempDirectory("app-screens").toFile();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> previous = null;
        // n numbers the PNG files; the loop stops when a screen starts nothing, because
        // getNextStartedActivity then returns null.
        for (int n = 1; intent != null; n++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            // Only a screen that called finish is destroyed; one still open stays alive for the
            // screens above it.
            if (previous != null && previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            }
            previous = controller;
            Activity activity = controller.get();
            run(activity);
            // Written before agree, so the picture still shows the privacy dialog.
            write(activity, new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png"));
            // Agreeing usually starts the next screen, so the looper runs again to catch that
            // start.
            if (agree(activity)) {
                run(activity);
            }
            // getNextStartedActivity consumes the intent, unlike the peek in run, which leaves it
            // in place.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screens: " + screens.getAbsolutePath());
    }

    /** Runs the main looper for a while: the screen's server calls answer on other threads. */
    private static void run(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        // Stops early once the screen has started another activity.
        while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Taps "agree" on the privacy dialog, if the screen shows it. */
    private static boolean agree(Activity activity) {
        // Every screen is cast to FragmentActivity, so a plain Activity would throw
        // ClassCastException here.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped; the first fragment holding R.id.tv_pass is
            // tapped.
            View agree = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.tv_pass);
            if (agree != null) {
                agree.performClick();
                return true;
            }
        }
        return false;
    }

    /** Draws the screen: the activity's window, and over it any dialog it shows, centred. */
    private static void write(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View dialog = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                // save and restore keep each dialog's translation from carrying over to the next
                // one.
                canvas.save();
                // Centres the dialog: for a 480×800 screen and a 300×200 dialog, the offset is
                // (90, 300).
                canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
