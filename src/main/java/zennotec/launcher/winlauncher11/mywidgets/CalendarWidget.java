/*
 * Inflates the calendar layout and paints its back_blurr image view as a backdrop behind the
 * content. When storage read permission is missing or the blur setting is off, the view gets a
 * flat grey background under an accent-tinted GradientDrawable. Otherwise the current wallpaper is
 * turned into a bitmap and blurred into the view with Blurry. onCreateView relies on the context
 * stored in onAttach for the permission check, the settings and the wallpaper, and the fragment
 * lifecycle runs onAttach first.
 */
package zennotec.launcher.winlauncher11.mywidgets;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import zennotec.launcher.winlauncher11.Constants;
import zennotec.launcher.winlauncher11.MainActivity;
import zennotec.launcher.winlauncher11.R;

import jp.wasabeef.blurry.Blurry;

public class CalendarWidget extends Fragment {

    /**
     * Host context saved in onAttach; onCreateView reads it for the permission check, the accent
     * color and the wallpaper lookup.
     */
    Context context;
    ImageView backBlurr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context appContext) {
        super.onAttach(appContext);
        context = appContext;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.calendar_view, container, false);


        backBlurr = view.findViewById(R.id.back_blurr);
        // If the layout has no back_blurr view, the inflated view is returned with no backdrop.
        if (backBlurr != null) {
            // Reading the wallpaper needs READ_EXTERNAL_STORAGE, so without that grant the flat
            // color fallback is used instead.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (backBlurr != null) {
                    backBlurr.setBackgroundColor(Color.parseColor("#333333"));
                    backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    GradientDrawable colorDrawable = new GradientDrawable();
                    // Accent color from Constants with factor .3f, drawn as the image over the
                    // grey background color set above.
                    colorDrawable.setColor(Constants.getAccentColor(context,.3f));
                    backBlurr.setImageDrawable(colorDrawable);
                }
            } else {
                if (Constants.isBlurrEffectOn(context)) {
                    Drawable wallpaperDrawable = WallpaperManager.getInstance(context).getFastDrawable();
                    backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Bitmap wallpaperBitmap = MainActivity.drawableToBitmap(wallpaperDrawable);
                    // Blurs the wallpaper bitmap with radius 5 and sampling 50, overlays the
                    // accent color at factor .1f, and puts the result into the image view.
                    Blurry.with(context).radius(5).sampling(50).color(Constants.getAccentColor(context,.1f)).from(wallpaperBitmap).into(backBlurr);

                } else {
                    // Same flat fallback as the missing-permission branch, taken when the user has
                    // turned blur off.
                    backBlurr.setBackgroundColor(Color.parseColor("#333333"));
                    backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    GradientDrawable colorDrawable = new GradientDrawable();
                    colorDrawable.setColor(Constants.getAccentColor(context,.3f));
                    backBlurr.setImageDrawable(colorDrawable);
                }
            }
        }


        return view;
    }






}
