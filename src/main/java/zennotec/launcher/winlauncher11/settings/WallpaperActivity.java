/*
 * Shows a screen from which the user picks an image and makes it the system wallpaper. A tap on
 * the choose text opens a content chooser for any image type, and the picked URI comes back in
 * onActivityResult. applyWallpaper then streams that URI to WallpaperManager on a background
 * thread. The choose text stays disabled while that thread runs and is re-enabled on the UI
 * thread, where a toast reports the outcome and success closes the screen. The close button just
 * finishes the activity.
 */
package zennotec.launcher.winlauncher11.settings;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.winlauncher11.Constants;
import zennotec.launcher.winlauncher11.R;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to know the result comes from the image chooser.
     */
    static final int PICK_WALLPAPER = 301;
    Context context;
    TextView chooseText, headText;
    ImageView close_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.wallpaper_activity);

        Typeface typeface = Constants.getTypeface(context);
        headText = findViewById(R.id.headText);
        headText.setTypeface(typeface);
        chooseText = findViewById(R.id.wallpaper_text);
        chooseText.setTypeface(typeface);
        close_button = findViewById(R.id.close_button);

        chooseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The chooser's title reuses the tapped text's label.
                startActivityForResult(Intent.createChooser(intent, chooseText.getText()), PICK_WALLPAPER);
            }
        });

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code, or a result with no data URI is ignored.
        if (requestCode == PICK_WALLPAPER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            applyWallpaper(data.getData());
        }
    }

    void applyWallpaper(Uri uri) {
        // Disabling the trigger stops a second pick from starting another write while this one
        // runs.
        chooseText.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done;
                // try-with-resources closes the stream whether setStream succeeds or throws; an
                // IOException from opening or writing sets done to false.
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    WallpaperManager.getInstance(context).setStream(inputStream);
                    done = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    done = false;
                }
                // The inner Runnable needs an effectively final copy of done.
                boolean finalDone = done;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chooseText.setEnabled(true);
                        if (finalDone) {
                            Toast.makeText(context, "Wallpaper set", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
