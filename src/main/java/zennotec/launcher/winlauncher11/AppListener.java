package zennotec.launcher.winlauncher11;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity for package added and removed broadcasts; reloads the app catalogue.
 */
public class AppListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.loadPackages(context);
    }
}
