/*
 * Runs the app headless for inspection rather than asserting anything. It starts whatever activity
 * the manifest marks as the launcher entry and replays a comma-separated list of view id names or
 * "back" from the taps system property. After each step it prints the WebView's last loaded URL
 * and whether the task moved to back, then renders the final window to a PNG.
 */
package com.lantavio.apps.watermonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** The app's start here: launches it as a home screen does, taps -Dtaps in order, draws target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        // With no taps property, the empty default splits into a single empty name, which is
        // skipped, so only the screenshot is taken.
        for (String name : System.getProperty("taps", "").split(",")) {
            if (name.isEmpty()) continue;
            if (name.equals("back")) {
                // Both down and up are sent, as a real key press would send them.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // Taps the view's center in window coordinates, so a view at (100, 200) sized 80
                // by 40 is touched at (140, 220).
                float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // An up event at the same point 50 ms after the down makes the pair a click.
                activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
            // Lets posted work such as click handlers and page loads finish before the state is
            // printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(name + " -> " + shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl()
                    + " (moved to back: " + shadowOf(activity).isTaskMovedToBack() + ")");
        }
        // The bitmap matches the decor view's size, and drawing into it uses the native graphics
        // mode declared on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, whose target folder must already exist;
        // PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
