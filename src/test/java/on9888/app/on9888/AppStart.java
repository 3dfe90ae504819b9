/*
 * Runs the whole app once against a real ApiServer rather than the per-test mock, with no executor
 * override, so AsyncTasks run on real background threads. The launcher class is read from the
 * package manager's launch intent. The run polls the main looper until the banner pager has pages
 * or twenty seconds pass, then gives extra frames, prints the visible text and renders the decor
 * view to a PNG. The server and the base URL property are released in finally even when a step
 * throws.
 */
package on9888.app.on9888;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

/**
 * The app's start, not a test (mvn test leaves it out): starts the API stand-in on a free
 * loopback port, launches the manifest's launcher activity under Robolectric against it, waits
 * for the banners, prints what the screen shows and writes target/start-screen.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, which getPort reports once it has started.
        ApiServer server = new ApiServer(0);
        server.start();
        System.setProperty("on9888.baseUrl", "http://127.0.0.1:" + server.getPort() + "/");
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Resolved by class name, so the run follows whichever activity the manifest marks as
            // the launcher.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            ViewPager banner = (ViewPager) activity.findViewById(R.id.vp_banner);
            // The banners arrive through real network work, so each pass idles the main looper to
            // deliver results and then sleeps. If the deadline passes, the run goes on and reports
            // zero pages.
            long end = System.currentTimeMillis() + 20000;
            while (banner.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // let layout frames and Picasso's image deliveries run
            for (int i = 0; i < 20; i++) {
                // idleFor also advances the looper clock by 50 ms, so delayed posts such as frame
                // callbacks can run; twenty passes give about one second of clock and real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }

            System.out.println("== " + launcher.getSimpleName() + " against the API stand-in at " + Constant.getBaseUrl());
            print(activity.getWindow().getDecorView());
            System.out.println("banner pages: " + banner.getAdapter().getCount());

            View root = activity.getWindow().getDecorView();
            // Bitmap.createBitmap throws on zero width or height, so the decor view must already
            // be laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path resolved against the working directory; FileOutputStream fails if
            // the target directory does not exist.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/start-screen.png");
        } finally {
            server.stop();
            System.clearProperty("on9888.baseUrl");
        }
    }

    /**
     * Depth-first walk that prints text views in layout order; a view that is not VISIBLE is
     * skipped together with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents print here.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            // An empty EditText prints its hint instead, e.g. "EditText: (hint) " followed by the
            // hint text.
            if (view instanceof EditText && text.isEmpty()) {
                text = "(hint) " + textView.getHint();
            }
            System.out.println(view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
