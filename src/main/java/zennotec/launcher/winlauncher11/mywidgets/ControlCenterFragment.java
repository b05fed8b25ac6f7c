/*
 * Builds a quick-settings panel fragment whose tiles open system settings screens, toggle the
 * flashlight, switch the ringer mode, or forward lock, power and notification commands as local
 * broadcasts. Most tile presses shrink the tile to 0.9 and run their action in the animation's end
 * action, which also restores full size. Two indicator views slide vertically inside their boxes
 * to show ringer and torch state, using offsets derived from view heights and kept in
 * soundBottomVal and soundCenterVal. A torch callback registered in onCreateView keeps
 * currentTorchState in step with the system and is removed in onDestroyView, which also clears the
 * static view references.
 */
package zennotec.launcher.winlauncher11.mywidgets;

import android.Manifest;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.winlauncher11.Constants;
import zennotec.launcher.winlauncher11.MainActivity;
import zennotec.launcher.winlauncher11.R;
import zennotec.launcher.winlauncher11.SettingsPage;

import jp.wasabeef.blurry.Blurry;

public class ControlCenterFragment extends Fragment {
    /**
     * Static, so it is shared by all instances of the fragment; onDestroyView nulls it together
     * with the three public static views below.
     */
    static RelativeLayout home_box;
    RelativeLayout flashlight_box;

    /**
     * Public static indicator and sound box views; they hold the current layout's views between
     * onCreateView and onDestroyView and are null afterwards.
     */
    public static RelativeLayout box_sound_indicator, box_flash_indicator,box_sound_rel;
    ImageView top_box_3, top_box_1, box_lock_btn,
            box_recent_btn, box_notification_btn, box_power_btn,
            box_wifi_btn, box_bluetooth_btn, box_phone_settings_icon , box_windows_settings;

              ImageView backBlurr ;

    ImageView box_flash_off, box_flash_on, box_volume, box_vibrate, box_silent;


    AudioManager audio_mngr;
    /**
     * Display size in portrait terms: onAttach swaps the metrics when the device is in landscape.
     */
    int w, h;

    Context context;
    /**
     * Indicator offsets in pixels within box_sound_rel, where 0 is the top. Example: a 300 px box
     * with a 100 px indicator gives bottom 300-100=200 and center 150-50=100.
     */
    int soundBottomVal = 0,soundCenterVal=0;
    /**
     * Last torch state reported by the torch callback; the flashlight tile reads it to choose
     * between turning the torch off or on.
     */
    boolean currentTorchState = false;



    /**
     * Legacy camera objects, used only below API 23 (M), where the torch is lit through the
     * preview flash mode.
     */
    private Camera mCamera;
    private Parameters parameters;
    private CameraManager camManager;
    private CameraManager.TorchCallback torchCallback;


    /**
     * On API 23 and up, turns on the torch of the first listed camera through CameraManager; the
     * registered torch callback then updates currentTorchState and moves the indicator. Below 23
     * it opens the legacy camera, sets torch flash mode and starts the preview so the flash stays
     * lit.
     */
    private void turnFlashlightOn() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            try {
                camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (camManager != null) {
                    String cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, true);
                }
            } catch (CameraAccessException e) {
            }
        } else {
            mCamera = Camera.open();
            parameters = mCamera.getParameters();
            parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        }

    }


    /**
     * Mirror of turnFlashlightOn: on API 23 and up it turns off the first camera's torch; below
     * that it opens the legacy camera, sets flash mode off and stops the preview.
     */
    private void turnFlashlightOff() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            try {
                camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (camManager != null) {
                    String  cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, false);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            mCamera = Camera.open();
            parameters = mCamera.getParameters();
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            mCamera.stopPreview();
        }
    }


    @Override
    public void onAttach(Context appContext) {
        super.onAttach(appContext);
        // getResources works here because super.onAttach has already attached the fragment to its
        // host.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        // In landscape the metrics are swapped so w and h keep their portrait meaning; e.g. a
        // 2400x1080 landscape display yields w=1080 and h=2400.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        } else {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        }
        context = appContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.control_center, container, false);

        // The three ringer tiles change the mode through this manager.
        audio_mngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        box_sound_rel = view.findViewById(R.id.box_sound_rel);
        flashlight_box = view.findViewById(R.id.flashlight_box);

        box_flash_off = view.findViewById(R.id.box_flash_off);
        box_flash_on = view.findViewById(R.id.box_flash_on);
        box_power_btn = view.findViewById(R.id.box_power_btn);
        box_wifi_btn = view.findViewById(R.id.box_wifi_icon);
        box_bluetooth_btn = view.findViewById(R.id.box_bluetooth_icon);
        box_phone_settings_icon = view.findViewById(R.id.box_phone_settings_icon);
        box_windows_settings = view.findViewById(R.id.box_win_settings);


       top_box_3 = view.findViewById(R.id.top_box_3);
        top_box_1 = view.findViewById(R.id.top_box_1);
        box_lock_btn = view.findViewById(R.id.box_lock_btn);
        box_recent_btn = view.findViewById(R.id.box_recent_btn);
        box_notification_btn = view.findViewById(R.id.box_notification_btn);


        box_sound_indicator = view.findViewById(R.id.box_sound_indicator);
        box_flash_indicator = view.findViewById(R.id.box_flash_indicator);
        home_box = view.findViewById(R.id.home_box);


        backBlurr = view.findViewById(R.id.back_blurr);



        // Blue multiply filter on both indicator backgrounds; it is replaced with the accent color
        // after the listeners are set up.
        box_sound_indicator.getBackground().setColorFilter(Color.parseColor("#3089e3"), PorterDuff.Mode.MULTIPLY);
        box_flash_indicator.getBackground().setColorFilter(Color.parseColor("#3089e3"), PorterDuff.Mode.MULTIPLY);


        box_volume = view.findViewById(R.id.box_volume);
        box_vibrate = view.findViewById(R.id.box_vibrate);
        box_silent = view.findViewById(R.id.box_silent);
        // Indicators are drawn at 95% size, leaving a small margin inside their boxes.
        box_flash_indicator.setScaleX(.95f);
        box_flash_indicator.setScaleY(.95f);
        box_sound_indicator.setScaleX(.95f);
        box_sound_indicator.setScaleY(.95f);

        top_box_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Press feedback: the end action is attached to the scaleX animation, which lasts
                // 100 ms, and it scales the tile back to 1 before opening the screen.
                top_box_1.animate().scaleY(.9f);
                top_box_1.animate().scaleX(.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        top_box_1.animate().scaleX(1f);
                        top_box_1.animate().scaleY(1f);

                        try {
                            // The action is given as a literal string; any exception, such as no
                            // activity handling it, is swallowed and the tap does nothing more.
                            Intent intent = new Intent("android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS");
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });

        top_box_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                top_box_3.animate().scaleY(.9f);
                top_box_3.animate().scaleX(.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        top_box_3.animate().scaleX(1f);
                        top_box_3.animate().scaleY(1f);
                        try {
                            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                            // Opened as a new task; if no airplane mode screen exists, the
                            // ActivityNotFoundException is caught and ignored.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {

                        }
                    }
                });
            }
        });



        box_windows_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                box_windows_settings.animate().scaleY(.9f);
                box_windows_settings.animate().scaleX(.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_windows_settings.animate().scaleX(1f);
                        box_windows_settings.animate().scaleY(1f);
                        // Opens the app's own SettingsPage activity rather than a system screen.
                        Intent intent = new Intent(context, SettingsPage.class);
                        startActivity(intent);
                    }
                });


            }
        });


        box_wifi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                box_wifi_btn.animate().scaleY(.9f);
                box_wifi_btn.animate().scaleX(.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_wifi_btn.animate().scaleX(1f);
                        box_wifi_btn.animate().scaleY(1f);
                        // Opens the system Wi-Fi settings screen once the press animation
                        // finishes.
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                });


            }
        });

        box_bluetooth_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                box_bluetooth_btn.animate().scaleY(.9f);
                box_bluetooth_btn.animate().scaleX(.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_bluetooth_btn.animate().scaleX(1f);
                        box_bluetooth_btn.animate().scaleY(1f);
                        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    }
                });


            }
        });

        box_phone_settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                box_phone_settings_icon.animate().scaleY(.9f);
                box_phone_settings_icon.animate().scaleX(.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_phone_settings_icon.animate().scaleX(1f);
                        box_phone_settings_icon.animate().scaleY(1f);
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });


            }
        });


        box_lock_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                box_lock_btn.animate().scaleY(.9f);
                box_lock_btn.animate().scaleX(.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_lock_btn.animate().scaleX(1f);
                        box_lock_btn.animate().scaleY(1f);
                        // lock, powerBtn and notificationBtn all depend on the accessibility
                        // service being enabled; see lock.
                        lock();
                    }
                });


            }
        });


        box_power_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                box_power_btn.animate().scaleY(.9f);
                box_power_btn.animate().scaleX(.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_power_btn.animate().scaleX(1f);
                        box_power_btn.animate().scaleY(1f);
                        powerBtn();
                    }
                });


            }
        });


        box_notification_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                box_notification_btn.animate().scaleY(.9f);
                box_notification_btn.animate().scaleX(.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_notification_btn.animate().scaleX(1f);
                        box_notification_btn.animate().scaleY(1f);
                        notificationBtn();
                    }
                });


            }
        });


        box_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Ringer changes go ahead only when checkSoundSettingsAllow confirms
                  // notification policy access; translation 0 puts the indicator at the top for
                  // normal mode.
                  if(checkSoundSettingsAllow()){
                      box_sound_indicator.animate().translationY(0).setDuration(300);
                      audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                  }
            }
        });

        box_vibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkSoundSettingsAllow()){
                    // Vibrate moves the indicator to soundCenterVal, the middle of the box.
                    box_sound_indicator.animate().translationY(soundCenterVal).setDuration(300);
                    audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }


            }
        });


        box_silent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkSoundSettingsAllow()){
                    // Silent moves the indicator to soundBottomVal, the bottom of the box.
                    box_sound_indicator.animate().translationY(soundBottomVal).setDuration(300);
                    audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }

            }
        });


        // Handler on the main looper, so torch callbacks arrive on the UI thread.
        Handler handler = new Handler(context.getMainLooper());

        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The callback runs on the main looper through the handler, so it can touch views; the
        // guards below skip it once the fragment is detached or the layout is gone. It is
        // unregistered in onDestroyView.
        cameraManager.registerTorchCallback(torchCallback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                // Stored before the guard, so the flashlight tile sees the newest state even when
                // the views cannot be updated.
                currentTorchState = enabled;
                if(context!=null && isAdded() && flashlight_box!=null){
                    if (currentTorchState) {
                        box_flash_indicator.animate().translationY(0).setDuration(300);
                    } else {
                        // Off position: sound box height minus flash indicator height, stored in
                        // soundBottomVal, which the silent tile also reads.
                        soundBottomVal = box_sound_rel.getHeight() - box_flash_indicator.getHeight();
                        box_flash_indicator.animate().translationY(soundBottomVal).setDuration(300);
                    }
                }

            }
        }, handler);

        flashlight_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On devices without a camera flash, a toast is shown and the torch is left alone.
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    Toast.makeText(context, R.string.unable_to_detect, Toast.LENGTH_LONG).show();
                    return;
                }

                // Toggles from the callback-reported state; the indicator moves only after the
                // system reports the change through the torch callback.
                if (currentTorchState) {
                    turnFlashlightOff();
                } else {

                    turnFlashlightOn();
                }


            }
        });

        // Accent color at factor 1 replaces the blue filter applied earlier to both indicators.
        box_flash_indicator.getBackground().setColorFilter(Constants.getAccentColor(context,1), PorterDuff.Mode.MULTIPLY);
        box_sound_indicator.getBackground().setColorFilter(Constants.getAccentColor(context,1), PorterDuff.Mode.MULTIPLY);

        if (backBlurr != null) {
            // Wallpaper blur needs READ_EXTERNAL_STORAGE; without it, or with blur off, the view
            // gets a translucent dark background under an accent drawable at factor .1f.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                backBlurr.setBackgroundColor(Color.parseColor("#99000000"));
                backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GradientDrawable colorDrawable = new GradientDrawable();
                colorDrawable.setColor(Constants.getAccentColor(context,.1f));
                backBlurr.setImageDrawable(colorDrawable);

            } else {
                if (Constants.isBlurrEffectOn(context)) {
                    Drawable wallpaperDrawable = WallpaperManager.getInstance(context).getFastDrawable();
                    backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Bitmap wallpaperBitmap = MainActivity.drawableToBitmap(wallpaperDrawable);
                        // Blurs the wallpaper with radius 5 and sampling 50 and overlays the
                        // accent color at factor .1f.
                        Blurry.with(context).radius(5).sampling(50).color(Constants.getAccentColor(context,.1f)).from(wallpaperBitmap).into(backBlurr);

                } else {
                    backBlurr.setBackgroundColor(Color.parseColor("#99000000"));
                    backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    GradientDrawable colorDrawable = new GradientDrawable();
                    colorDrawable.setColor(Constants.getAccentColor(context,.1f));
                    backBlurr.setImageDrawable(colorDrawable);

                }
            }
        }



        // Before the first layout pass, view heights can still be 0, so the delayed runnable below
        // recomputes both offsets after 300 ms before using them.
        soundBottomVal = box_sound_rel.getHeight() - box_sound_indicator.getHeight();
        soundCenterVal = box_sound_rel.getHeight()/2 - box_sound_indicator.getHeight()/2;
        // Ringer mode is captured once here; the runnable places the indicator for it: vibrate at
        // the center, normal at the top, any other mode at the bottom.
        final int ringerMode = audio_mngr.getRingerMode();
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // in onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Skips the update if the fragment was detached during the 300 ms delay.
                if(context!=null && isAdded()) {
                    if (ringerMode==AudioManager.RINGER_MODE_VIBRATE) {
                        soundBottomVal = box_sound_rel.getHeight() - box_sound_indicator.getHeight();
                        soundCenterVal = box_sound_rel.getHeight()/2 - box_sound_indicator.getHeight()/2;
                        box_sound_indicator.animate().translationY(soundCenterVal).setDuration(300);
                    } else if(ringerMode==AudioManager.RINGER_MODE_NORMAL){
                        soundBottomVal = box_sound_rel.getHeight() - box_sound_indicator.getHeight();
                        soundCenterVal = box_sound_rel.getHeight()/2 - box_sound_indicator.getHeight()/2;
                        box_sound_indicator.animate().translationY(0).setDuration(300);

                    }
                    else {
                        soundBottomVal = box_sound_rel.getHeight() - box_sound_indicator.getHeight();
                        soundCenterVal = box_sound_rel.getHeight()/2 - box_sound_indicator.getHeight()/2;
                        box_sound_indicator.animate().translationY(soundBottomVal).setDuration(300);
                    }
                }

            }
        }, 300);


        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the torch callback so it no longer fires for views that are gone.
        super.onDestroyView();
        ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).unregisterTorchCallback(torchCallback);
        // Drops the static references to the destroyed layout's views; the next onCreateView
        // assigns them again.
        home_box = box_sound_indicator = box_flash_indicator = box_sound_rel = null;
    }


    /**
     * When the accessibility service is enabled, sends it the lock command as a local broadcast;
     * otherwise shows the dialog that leads the user to enable it, if an activity is still
     * attached.
     */
    private void lock() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "lock");

        } else {
            if (getActivity() != null) {
                Constants.showAccessibilityDialog(getActivity());
                return;
            }

        }
    }

    /**
     * Same flow as lock, sending the power command.
     */
    private void powerBtn() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "power");

        } else {
            if (getActivity() != null) {
                Constants.showAccessibilityDialog(getActivity());
                return;
            }

        }
    }


    /**
     * Same flow as lock, sending the notification command.
     */
    private void notificationBtn() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "notification");

        } else {
            if (getActivity() != null) {
                Constants.showAccessibilityDialog(getActivity());
                return;
            }

        }
    }

    /**
     * Broadcasts an intent with action do_stuff and the command in the extra named key;
     * LocalBroadcastManager delivers it only to receivers registered through it inside this app's
     * process.
     */
    private static void sendMessageService(Context context, String message) {

        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Returns true when notification policy access is granted, which ringer changes that touch Do
     * Not Disturb require. Otherwise it opens the access settings screen, ignores a missing
     * screen, and returns false so the caller leaves the ringer unchanged.
     */
    private boolean checkSoundSettingsAllow(){
        NotificationManager notificationManager =
                (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            try{
                startActivity(intent);
            }catch (ActivityNotFoundException e){
            }

            return false;
        }else return true;
    }


}
