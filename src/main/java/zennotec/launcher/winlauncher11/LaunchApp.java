package zennotec.launcher.winlauncher11;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;

/**
 * Starts an app from the view that was tapped and records it as "package//class//user id" in the
 * recent apps list. A null user is the current one. The "#Settings" entry opens SettingsPage. A
 * locked app opens through AppLockerPass, which starts it once the launcher PIN is right.
 */
public class LaunchApp {

    public static void launchActivity(Context context, String pkg, String activityClass, UserHandle user, View view) {
        Bundle options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
        if (pkg.equals("#Settings")) {
            context.startActivity(new Intent(context, SettingsPage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options);
            return;
        }
        if (Constants.getLockedList(context).contains(pkg) && !(context instanceof AppLockerPass)) {
            context.startActivity(new Intent(context, AppLockerPass.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("package_name", pkg + "//" + activityClass).putExtra("to_do_lock", "open_app").putExtra("user", user));
            return;
        }
        ComponentName componentName = new ComponentName(pkg, activityClass);
        if (user == null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent, options);
            user = Process.myUserHandle();
        } else {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            launcherApps.startMainActivity(componentName, user, null, options);
        }
        Constants.addToRecentAppsList(context, pkg + "//" + activityClass + "//" + user.hashCode());
    }
}
