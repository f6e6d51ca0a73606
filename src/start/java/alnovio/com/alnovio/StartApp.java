/*
 * Launches the app in Robolectric with the launcher's intent, waits for the splash screen to start
 * its next activity, then builds that activity and lets it settle. It prints the reached screen's
 * class name and every visible non-empty text in its view tree. Under native graphics mode it also
 * draws the decor view into a bitmap and writes it as a PNG.
 */
package alnovio.com.alnovio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import alnovio.com.alnovio.activities.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the app in Robolectric the way the launcher does, follows the splash's delayed
 * routing to the screen it opens, and prints that screen with its visible texts. With native
 * graphics (-Drobolectric.graphicsMode=NATIVE, x86_64 only) a picture of it goes to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // Each round sleeps 50 ms of real time so work on other threads can post back, then
        // advances the main looper's clock by 100 ms so delayed posts fire. It stops after at most
        // 100 rounds; if no activity was started, next stays null and the test fails on the
        // following line.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The class is looked up by name so whichever activity the splash chose can be built, and
        // it receives the splash's intent with its extras.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        // Runs a fixed 20 rounds rather than waiting on a condition, since the reached screen is
        // not known in advance.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Screen reached: " + type.getSimpleName() + "\n");
        collectTexts(root, out);
        System.out.println(out);
        // Only native graphics mode draws real pixels, so in any other mode the test ends after
        // the text output.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        // The bitmap takes the decor view's size from the layout pass that setup ran.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder out) {
        // isShown also requires every ancestor to be visible, so a hidden subtree is skipped
        // entirely, along with all its texts.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
