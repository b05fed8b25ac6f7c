/*
 * Activity that only hosts AddAppsFragment: each onCreate replaces whatever is in main_container
 * with a new instance, including after the activity is recreated.
 */
package zennotec.launcher.winlauncher11.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.winlauncher11.AddAppsFragment;
import zennotec.launcher.winlauncher11.R;

public class AddAppsWrapper extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_apps_wrapper);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new AddAppsFragment()).commit();
    }
}
