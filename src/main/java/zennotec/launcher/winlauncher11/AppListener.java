package zennotec.launcher.winlauncher11;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity for package added and removed broadcasts; reloads the app catalogue,
 * the dock and the home pages.
 */
public class AppListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.loadPackages(context);
        ApplyChanges.LOAD_DOCK_FRAG(context);
        for (String page : Constants.getHomePagesList(context)) {
            ApplyChanges.sendMessageHomePage(context, page);
        }
    }
}
