package zennotec.launcher.winlauncher11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The start: runs the launcher in its host (Robolectric stands in for the phone) as a user opens it
 * the first time, prints each screen's texts and writes its picture under target/.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class Start {

    /** Opens the launcher through its launcher intent and skips the splash, as a user would. */
    public static MainActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity keeps "Mypref" in a static field, which would outlive an earlier test's app
        ReflectionHelpers.setStaticField(MainActivity.class, "sharedPreferences", null);
        Device.installApps(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        show(splash, "start-1-splash");
        splash.findViewById(R.id.main_lay).performClick();
        MainActivity main = Device.next(splash, MainActivity.class);
        Device.waitFor(() -> Device.texts(main.getWindow().getDecorView()).contains("Chrome"));
        return main;
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity main = open();
        Thread.sleep(1500); // the analog clock's first tick, on its own timer thread
        shadowOf(Looper.getMainLooper()).idle();
        show(main, "start-2-home");
        ArrayHelper lists = new ArrayHelper(main);
        assertEquals(4, lists.getArray(DockFrag.DOCK_APPS_LIST).size());
        String home = String.join(" ", lists.getArray("HOME_APPS_PAGE_1"));
        assertTrue(home.contains("com.android.chrome") && home.contains("com.google.android.deskclock"));
        assertTrue(Device.texts(main.getWindow().getDecorView()).contains("Clock"));
    }

    static void show(Activity activity, String name) {
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ") ===");
        System.out.print(Device.texts(activity.getWindow().getDecorView()));
        try {
            System.out.println("picture: " + Device.screenshot(activity, name));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
