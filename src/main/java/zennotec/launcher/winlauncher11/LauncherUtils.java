package zennotec.launcher.winlauncher11;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class LauncherUtils {

    /**
     * True when the home intent resolves to this app's MainActivity, that is, when this app is
     * the default home app (or the only one).
     */
    public static boolean isLauncherDefault(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        return SetDefaultLauncher.LAUNCHER_PACKAGE.equals(resolveInfo.activityInfo.packageName)
                && SetDefaultLauncher.LAUNCHER_CLASS.equals(resolveInfo.activityInfo.name);
    }

    public static void resetPreferredLauncherAndOpenChooser(Context context) {
        new SetDefaultLauncher(context).launchHomeOrClearDefaultsDialog();
    }
}
