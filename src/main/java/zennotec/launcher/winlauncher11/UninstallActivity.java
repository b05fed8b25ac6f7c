/*
 * Hands the package in the "package_name" extra to the system uninstaller and closes.
 */
package zennotec.launcher.winlauncher11;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UninstallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("package_name");
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
        finish();
    }
}
