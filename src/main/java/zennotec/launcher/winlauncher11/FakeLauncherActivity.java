/*
 * A second home activity with no screen. SetDefaultLauncher enables and disables it so the system
 * forgets the preferred home app and asks again.
 */
package zennotec.launcher.winlauncher11;

import android.app.Activity;
import android.os.Bundle;

public class FakeLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
