/*
 * Helps make this app the default home app. It resolves the home intent to see which launcher, if
 * any, is the default. With no default, or when the constants match, it forces the system home
 * chooser. When another launcher holds the default, it opens a settings screen so the user can
 * change it.
 */
package zennotec.launcher.winlauncher11;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class SetDefaultLauncher {

    /**
     * Used in launchHomeOrClearDefaultsDialog: LAUNCHER_PACKAGE is compared with the resolved
     * package name and LAUNCHER_CLASS with the activity name.
     */
    public static final String LAUNCHER_CLASS = "zennotec.launcher.winlauncher11.MainActivity";
    public static final String LAUNCHER_PACKAGE = "zennotec.launcher.winlauncher11";


    Context context;

    SetDefaultLauncher(Context context) {
        this.context = context;
    }

    /**
     * Returns true when the home chooser was started and false when a settings screen was opened
     * instead.
     */
    public boolean launchHomeOrClearDefaultsDialog() {
        // Home intent
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo defaultResolveInfo = context.getPackageManager().resolveActivity(intent, 0);

        HomeState homeState;

        if (LAUNCHER_PACKAGE.equals(defaultResolveInfo.activityInfo.applicationInfo.packageName)
                && LAUNCHER_CLASS.equals(defaultResolveInfo.activityInfo.name)) {
            homeState = HomeState.GEL_IS_DEFAULT;
        } else if (defaultResolveInfo != null && defaultResolveInfo.activityInfo != null && inResolveInfoList(defaultResolveInfo, context.getPackageManager().queryIntentActivities(intent, 0))) {
            homeState = HomeState.OTHER_LAUNCHER_IS_DEFAULT;
        } else {
            homeState = HomeState.NO_DEFAULT;
        }

        switch (homeState) {
            case NO_DEFAULT:
            case GEL_IS_DEFAULT:
                setDefLauncher(context);
                return true;
            case OTHER_LAUNCHER_IS_DEFAULT:
                showClearDefaultsDialog(defaultResolveInfo);
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Prefers the home settings screen when something handles it. Otherwise it opens the app
     * details of the current default launcher, where its defaults can be cleared. If starting
     * either screen throws, it falls back to the chooser.
     */
    private void showClearDefaultsDialog(ResolveInfo defaultResolveInfo) {
        defaultResolveInfo.loadLabel(context.getPackageManager());
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                context.getPackageManager().resolveActivity(new Intent(Settings.ACTION_HOME_SETTINGS), 0) != null) {
            intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", defaultResolveInfo.activityInfo.packageName, null));
        }
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            setDefLauncher(context);
        }
    }

    /**
     * Matches on both activity class and package, since different packages can use the same class
     * name.
     */
    private boolean inResolveInfoList(ResolveInfo defaultResolveInfo, List<ResolveInfo> resolveInfoList) {
        for (ResolveInfo info : resolveInfoList) {
            if (info.activityInfo.name.equals(defaultResolveInfo.activityInfo.name) && info.activityInfo.packageName.equals(defaultResolveInfo.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    private void setDefLauncher(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, FakeLauncherActivity.class);
        // Toggle the fake launcher so the system asks again for a home app
        int enabledSetting = packageManager.getComponentEnabledSetting(componentName);
        packageManager.setComponentEnabledSetting(componentName,
                enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        // NEW_TASK lets this start from a Context that is not an Activity.
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(selector);
        // Puts the fake launcher back to its manifest default once the home intent has been sent.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    /**
     * Result of comparing the resolved home activity with this app and with the list of installed
     * home activities.
     */
    enum HomeState {GEL_IS_DEFAULT, OTHER_LAUNCHER_IS_DEFAULT, NO_DEFAULT}
}
