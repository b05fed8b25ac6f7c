package zennotec.launcher.winlauncher11;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Local broadcasts that tell the open screens to reload. Each action is the name of its method,
 * and a home page is reloaded through its own page key.
 */
public class ApplyChanges {

    public static void LOAD_MAIN_ACTIVITY(Context context) {
        sendMessageHomePage(context, "LOAD_MAIN_ACTIVITY");
    }

    public static void LOAD_MAIN_ACTIVITY_THEME(Context context) {
        sendMessageHomePage(context, "LOAD_MAIN_ACTIVITY_THEME");
    }

    public static void LOAD_RELOAD_FOLDER(Context context) {
        sendMessageHomePage(context, "LOAD_RELOAD_FOLDER");
    }

    public static void LOAD_DOCK_FRAG(Context context) {
        sendMessageHomePage(context, "LOAD_DOCK_FRAG");
    }

    public static void LOAD_CATEGORY_PAGE(Context context) {
        sendMessageHomePage(context, "LOAD_CATEGORY_PAGE");
    }

    public static void sendMessageHomePage(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
