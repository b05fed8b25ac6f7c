/*
 * Keeps the launcher's accent color in step with the system wallpaper's primary color while the
 * user has that sync turned on. wallpaperChangeColorListener stores the application context in a
 * static field, applies the current colors once, and registers one colors-changed listener on the
 * main looper; later calls only sync again. getWallpaperPrimeColor reads that same static context,
 * so until the listener method has run once it returns the fallback.
 */
package zennotec.launcher.winlauncher11.settings;

import android.app.Activity;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;
import androidx.core.graphics.ColorUtils;

import zennotec.launcher.winlauncher11.ApplyChanges;
import zennotec.launcher.winlauncher11.Constants;
import zennotec.launcher.winlauncher11.SettingsPage;

public class WallpaperChangeColorListener {

    private static Context appContext;
    /**
     * Static and checked for null, so repeated calls register only one listener per process.
     */
    private static WallpaperManager.OnColorsChangedListener colorsChangedListener;

    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    public static void wallpaperChangeColorListener(Activity activity) {
        appContext = activity.getApplicationContext();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(appContext);
        syncAccentColor(wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM));

        if (colorsChangedListener == null) {
            colorsChangedListener = new WallpaperManager.OnColorsChangedListener() {
                @Override
                public void onColorsChanged(WallpaperColors colors, int which) {
                    // A change flagged only for the lock screen is ignored; only a change that
                    // includes the system wallpaper triggers a sync.
                    if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
                        syncAccentColor(colors);
                    }
                }
            };
            wallpaperManager.addOnColorsChangedListener(colorsChangedListener, new Handler(Looper.getMainLooper()));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    private static void syncAccentColor(WallpaperColors colors) {
        if (colors != null && Constants.isAccentColorSync(appContext)) {
            Constants.setAccentColor(appContext, colors.getPrimaryColor().toArgb());
            SettingsPage.setAccentColorBox(appContext);
            ApplyChanges.LOAD_MAIN_ACTIVITY_THEME(appContext);
        }
    }

    public static int getWallpaperPrimeColor(int alpha, float factor, int fallback) {
        if (appContext == null) {
            return fallback;
        }
        WallpaperColors colors = WallpaperManager.getInstance(appContext).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
        if (colors == null) {
            return fallback;
        }
        // Passes the primary color and factor through Constants.manipulateColor, then sets the
        // alpha byte to the given value, which must be 0 to 255 or setAlphaComponent throws.
        return ColorUtils.setAlphaComponent(Constants.manipulateColor(colors.getPrimaryColor().toArgb(), factor), alpha);
    }
}
