/*
 * Gives the Robolectric tests a populated device and tools to drive it. installApps registers a
 * fixed set of launchable apps with both the shadow package manager and the shadow LauncherApps,
 * each with a later install time and its own icon color. waitFor and next advance the main looper
 * and turn a recorded startActivity into a running activity. texts and screenshot read back what a
 * view tree shows, and backend reaches a server class in the default package by reflection.
 */
package zennotec.launcher.winlauncher11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The stand-in phone of the tests and of the start: installed apps, waiting, and looking at screens. */
public class Device {

    /**
     * Each row is a package name, then a label; installApp names the activity as the package plus
     * ".MainActivity".
     */
    public static final String[][] APPS = {
            {"com.android.dialer", "Phone"},
            {"com.google.android.apps.messaging", "Messages"},
            {"com.android.chrome", "Chrome"},
            {"com.google.android.deskclock", "Clock"},
            {"com.google.android.youtube", "YouTube"},
            {"com.android.camera2", "Camera"},
            {"com.android.calculator2", "Calculator"},
            {"org.example.notes", "Notes"},
    };

    /**
     * Shared by every install in the JVM, so it keeps rising even when tests install the apps
     * again.
     */
    private static long installClock = 1700000000000L;

    /** Installs each app of APPS with one launchable activity, as a phone has them. */
    public static void installApps(Context context) {
        for (String[] app : APPS) {
            installApp(context, app[0], app[1]);
        }
    }

    public static ComponentName installApp(Context context, String pkg, String label) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // each install a minute after the last, so that newest-first lists have one order
        info.firstInstallTime = installClock += 60000;
        pm.installPackage(info);
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // Sets full alpha and takes the low 24 bits of the package name's hash as RGB, so a
        // package always gets the same opaque color.
        icon.eraseColor(0xff000000 | (pkg.hashCode() & 0xffffff));
        pm.setApplicationIcon(pkg, new BitmapDrawable(context.getResources(), icon));
        // The activity's own info and its application info get the label too, so package and
        // activity lookups both return it.
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.nonLocalizedLabel = label;
        // A MAIN plus LAUNCHER filter makes the activity match launcher intent queries.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        // The launcher lists apps through LauncherApps, which the stand-in device keeps apart.
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(activity,
                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        // The constructor is called by reflection with the context and the internal record built
        // above.
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        // Registered under the current user's handle, the same one the internal record carries.
        shadowOf((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(Process.myUserHandle(), launcherInfo);
        return component;
    }

    /** Starts the back-end stand-in on 127.0.0.1 (it lives in the default package, so it is reached by name). */
    public static HttpServer backend(File dataDir) throws Exception {
        // Java cannot import a default-package class from a named package, so the class is loaded
        // by name and its static start(int, File) is invoked with 0 and dataDir.
        return (HttpServer) Class.forName("BackendStandIn").getMethod("start", int.class, File.class).invoke(null, 0, dataDir);
    }

    /** Runs the main looper (and so the background work it waits for) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, 20 seconds after the first check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round advances the main looper's clock by 100 ms, then sleeps 20 ms of real
            // time so other threads can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps polling until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the activity that the last startActivity of the given one asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup() drives the new activity through create, start, post-create and resume and makes
        // it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** All visible texts under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view ends the walk for its whole subtree, including any visible
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Writes a PNG of the activity's screen to target/<name>.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps each side at least 1 pixel, since createBitmap rejects a zero width or
        // height before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
