package zennotec.launcher.winlauncher11;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher in its host (Robolectric stands in for the phone), as a user opens it
 * the first time, and prints each screen's texts and writes its picture under target/.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.installApps(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(splash, "start-1-splash");

        splash.findViewById(R.id.main_lay).performClick();
        MainActivity main = Device.next(splash, MainActivity.class);
        Device.waitFor(() -> PInfo.apps != null && !PInfo.apps.isEmpty());
        Device.waitFor(() -> Device.texts(main.getWindow().getDecorView()).contains("Chrome"));
        show(main, "start-2-home");
    }

    static void show(android.app.Activity activity, String name) throws Exception {
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ") ===");
        System.out.print(Device.texts(activity.getWindow().getDecorView()));
        System.out.println("picture: " + Device.screenshot(activity, name));
    }
}
