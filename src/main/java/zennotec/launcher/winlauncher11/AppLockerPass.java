/*
 * Asks for the launcher PIN before changing an app's lock or hidden state. The first use stores
 * the typed PIN; later uses compare against it, and a wrong PIN only shows a toast. The extra
 * "to_do_lock" picks the action on "package_name": lock_app and unlock_app take a package name,
 * hide_app and unhide_app take "package//activity". After a change the app list, the home pages
 * and the dock reload. open_app, a locked app's launch, takes "package//activity" and starts it.
 */
package zennotec.launcher.winlauncher11;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class AppLockerPass extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName = getIntent().getStringExtra("package_name");
        String toDo = getIntent().getStringExtra("to_do_lock");
        SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(this);
        String savedPin = sharedPreferences.getString("app_lock_pin", "");

        EditText pinText = new EditText(this);
        pinText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(savedPin.isEmpty() ? R.string.create_pin : R.string.enter_launcher_pin)
                .setView(pinText)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String pin = pinText.getText().toString();
                    if (savedPin.isEmpty() && !pin.isEmpty()) {
                        sharedPreferences.edit().putString("app_lock_pin", pin).apply();
                        doAction(toDo, packageName);
                    } else if (!savedPin.isEmpty() && savedPin.equals(pin)) {
                        doAction(toDo, packageName);
                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong PIN", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }

    private void doAction(String toDo, String packageName) {
        Context context = getApplicationContext();
        if ("lock_app".equals(toDo)) {
            Constants.addToLockList(context, packageName);
        } else if ("unlock_app".equals(toDo)) {
            Constants.removeFromLockedList(context, packageName);
        } else if ("hide_app".equals(toDo)) {
            Constants.addAppTohiddenList(context, packageName);
        } else if ("unhide_app".equals(toDo)) {
            Constants.unhideApp(context, packageName);
        } else if ("open_app".equals(toDo)) {
            String[] split = packageName.split("//");
            LaunchApp.launchActivity(this, split[0], split[1], getIntent().getParcelableExtra("user"), getWindow().getDecorView());
            return;
        }

        MainActivity.loadPackages(context);
        ArrayList<String> pages = Constants.getHomePagesList(context);
        for (int i = 0; i < pages.size(); i++) {
            ApplyChanges.sendMessageHomePage(context, pages.get(i));
        }
        ApplyChanges.LOAD_DOCK_FRAG(context);
    }
}
