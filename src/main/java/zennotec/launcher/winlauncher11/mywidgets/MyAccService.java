/*
 * Accessibility service that performs the global actions the launcher cannot do itself. It
 * listens for the local broadcast "do_stuff" and maps its "key" extra: "lock" locks the screen,
 * "power" opens the power dialog and "notification" pulls down the notification shade.
 */
package zennotec.launcher.winlauncher11.mywidgets;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyAccService extends AccessibilityService {

    private final BroadcastReceiver doStuff = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra("key");
            if ("lock".equals(key)) {
                performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
            } else if ("power".equals(key)) {
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
            } else if ("notification".equals(key)) {
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            }
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        LocalBroadcastManager.getInstance(this).registerReceiver(doStuff, new IntentFilter("do_stuff"));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(doStuff);
        super.onDestroy();
    }
}
