/*
 * Builds the launcher's two-pane settings screen. onCreate fills a left column with tinted menu
 * rows from addItemSettings, separated by lineView dividers. Each row either swaps which
 * right-hand panel is visible, launches another screen, or fires an external intent. Most choices
 * are written to preferences through Constants and then pushed to the running launcher through
 * static refresh calls on ApplyChanges, AllAppsFragment, MainActivity and related classes, usually
 * followed by finish(). Contact and storage permissions are requested with codes 112 and 101 and
 * resolved in onRequestPermissionsResult, and onResume repeats the accessibility check once the
 * user returns. All computed sizes are fractions of w and h, the portrait-oriented screen
 * dimensions set at the top of onCreate.
 */
package zennotec.launcher.winlauncher11;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import zennotec.launcher.winlauncher11.mywidgets.MyAccService;
import zennotec.launcher.winlauncher11.search.RecentSearchFragment;
import zennotec.launcher.winlauncher11.settings.IconPackActivity;
import zennotec.launcher.winlauncher11.settings.LiveWallpaperActivity;
import zennotec.launcher.winlauncher11.settings.WallpaperActivity;
import zennotec.launcher.winlauncher11.settings.WallpaperChangeColorListener;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Holds every settings view as a field so that listeners created in onCreate and later callbacks
 * (onResume, onRequestPermissionsResult, appIntro, askBlurrPermission) reach the same instances.
 */
public class SettingsPage extends AppCompatActivity {

    TextView wallpaperText, liveWallpaperText, prime_version_text, locked_apps_text, hidden_apps_text, contact_search_permission;
    /**
     * left_container receives the generated menu rows. customisation_lay, privacy_lay, gestureLay
     * and search_box are right-hand panels, together with iconPackLay, fontLay and orientationLay
     * below, and each panel-switching listener makes exactly one of them VISIBLE.
     */
    LinearLayout left_container, right_container, customisation_lay, privacy_lay, gestureLay, search_box;
    RelativeLayout accent_color_lay, iconPackLay, fontLay, orientationLay;
    /**
     * Static so the static setAccentColorBox can repaint the swatch without an activity reference.
     * It holds the view from the most recently created SettingsPage until that activity is
     * destroyed.
     */
    public static ImageView accent_color_image;
    ImageView closeButton;
    Context context;
    Switch blurrSwitch, contactSearchSwitch, doubleTapLockSwitch, recentContactSwitch, recentAppSearchSwitch;
    TextView acc_permission_text, choose_lay_ori;
    /**
     * Request code for the contacts permission, checked again in onRequestPermissionsResult.
     */
    private static final int READ_CONTACT = 112;
    /**
     * Screen width and height as they would be in portrait, filled at the start of onCreate. They
     * size the views built in onCreate, onResume, loadFontLay, loadIconPack and lineView.
     */
    int w, h;

    RadioGroup orientation_radio_grp;
    RadioButton ori_rb_1, ori_rb_2;

    /**
     * Launcher font read once in onCreate. Picking a new font finishes this activity, so the next
     * opening reads the new value.
     */
    Typeface typeface;

    /**
     * Inflates the layout, builds the menu and wires every listener. Wherever a saved state is
     * restored into a switch or radio button, it is set before that control's listener is
     * attached, so restoring it does not write preferences, request permissions or trigger a
     * restart.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Kept as a field because the anonymous listeners, Runnables and later callbacks all use
        // it as their Context.
        context = SettingsPage.this;

        w = context.getResources().getDisplayMetrics().widthPixels;
        h = context.getResources().getDisplayMetrics().heightPixels;

        //this is for main page width and height which are exactly opposite in landscape mode
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: a 1080 x 2400 panel held sideways reports 2400 x 1080, so w becomes 1080
            // and h 2400. These are the portrait values, so every percentage-based size stays the
            // same in both orientations.
            w = context.getResources().getDisplayMetrics().heightPixels;
            h = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            w = context.getResources().getDisplayMetrics().widthPixels;
            h = context.getResources().getDisplayMetrics().heightPixels;
        }

        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        getWindow().setStatusBarColor(Color.parseColor("#000000"));

        // Loaded before the rows are built so that later setTypeface calls in this method all use
        // the same face.
        typeface = Constants.getTypeface(context);

        // The containers and text views used while building the menu are looked up first, because
        // the rows below are added to left_container and the listeners refer to these panels.
        left_container = findViewById(R.id.left_container);
        right_container = findViewById(R.id.right_container);
        closeButton = findViewById(R.id.close_button);
        privacy_lay = findViewById(R.id.privacy_lay);
        search_box = findViewById(R.id.search_box);
        customisation_lay = findViewById(R.id.customisation_lay);
        prime_version_text = findViewById(R.id.prime_version_text);

        // Each call returns a detached row. A row appears only once it is passed to
        // left_container.addView below. The tint is applied with PorterDuff MULTIPLY, so it
        // darkens the icon's own colours rather than replacing them.
        LinearLayout customisationLay = addItemSettings(context, R.drawable.set_customisation, R.string.customization_str, Color.parseColor("#2596be"));
        LinearLayout privacy = addItemSettings(context, R.drawable.set_privacy, R.string.priv_sec, Color.parseColor("#cc0440"));
        LinearLayout searchSettings = addItemSettings(context, R.drawable.search_icon_blue, R.string.search_set, Color.parseColor("#fbfbfb"));
        LinearLayout orientationLayout = addItemSettings(context, R.drawable.ori_change_settings, R.string.win_orientstion, Color.parseColor("#fbfbfb"));

        LinearLayout iconPackLayout = addItemSettings(context, R.drawable.icon_pack_icon, R.string.icon_packs, Color.parseColor("#faab0c"));
        LinearLayout fontLayout = addItemSettings(context, R.drawable.ic_baseline_font_download_24, R.string.fonts_str, Color.parseColor("#2b2b2b"));
        addItemSettings(context, R.drawable.ic_baseline_notifications_none_24, R.string.unread_badge, Color.parseColor("#f0114c"));
        LinearLayout gestureLayout = addItemSettings(context, R.drawable.set_gesture, R.string.gestures_str, Color.parseColor("#52a3eb"));

        LinearLayout reviewSettings = addItemSettings(context, R.drawable.ic_baseline_star_purple500_24, R.string.review_str, Color.parseColor("#9309d9"));
        LinearLayout feedback = addItemSettings(context, R.drawable.set_feedback, R.string.feedback_str, Color.parseColor("#2596be"));
        LinearLayout share = addItemSettings(context, R.drawable.share_icon, R.string.share_str, Color.parseColor("#5e825a"));
        LinearLayout moreCreations = addItemSettings(context, R.drawable.settings_widget_icon, R.string.more_creations, Color.parseColor("#701fab"));
        LinearLayout privacyPolicy = addItemSettings(context, R.drawable.ic_baseline_info_24, R.string.privacy_policy, Color.parseColor("#faab0c"));
        LinearLayout restartLauncher = addItemSettings(context, R.drawable.restore_icon, R.string.restart_launcher, Color.parseColor("#333333"));
        addItemSettings(context, R.drawable.set_pro, R.string.prime_version, Color.parseColor("#f50519"));

        // Rows are appended in display order, each followed by a divider from lineView. This
        // order, not the order of the addItemSettings calls above, decides what appears on screen.
        left_container.addView(customisationLay);
        left_container.addView(lineView(context));

        left_container.addView(privacy);
        left_container.addView(lineView(context));

        left_container.addView(orientationLayout);
        left_container.addView(lineView(context));

        left_container.addView(searchSettings);
        left_container.addView(lineView(context));

        left_container.addView(iconPackLayout);
        left_container.addView(lineView(context));

        left_container.addView(fontLayout);
        left_container.addView(lineView(context));

        left_container.addView(gestureLayout);
        left_container.addView(lineView(context));

        left_container.addView(reviewSettings);
        left_container.addView(lineView(context));

        left_container.addView(feedback);
        left_container.addView(lineView(context));

        left_container.addView(share);
        left_container.addView(lineView(context));

        left_container.addView(moreCreations);
        left_container.addView(lineView(context));

        left_container.addView(privacyPolicy);
        left_container.addView(lineView(context));

        left_container.addView(restartLauncher);
        left_container.addView(lineView(context));

        // The extra row is built while the flag is missing or true. Its first tap opens the store
        // listing for the named package, stores false and hides the row at once, so it does not
        // return on later openings. It is added without a trailing divider.
        if (MainActivity.getSharedPreferences(context).getBoolean("jarvis_icon_show", true)) {
            LinearLayout boxJarLay = addItemSettings(context, R.drawable.jarvis_settings_osx, R.string.jarvis_ai_home, Color.parseColor("#fbfbfb"));
            left_container.addView(boxJarLay);
            boxJarLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.goToMyApp(SettingsPage.this.context, true, "zennotec.launcher.jarvis");
                    MainActivity.getSharedPreferences(SettingsPage.this.context).edit().putBoolean("jarvis_icon_show", false).apply();
                    boxJarLay.setVisibility(View.GONE);
                }
            });
        }

        // The remaining panels and controls are looked up here because the state setup and
        // listeners below refer to them.
        iconPackLay = findViewById(R.id.iconPackLay);

        accent_color_lay = findViewById(R.id.accent_color_lay);
        accent_color_image = findViewById(R.id.accent_color_image);
        wallpaperText = findViewById(R.id.wallpaper_text);
        liveWallpaperText = findViewById(R.id.live_wallpaper_text);
        locked_apps_text = findViewById(R.id.locked_apps_text);
        hidden_apps_text = findViewById(R.id.hidden_apps_text);
        gestureLay = findViewById(R.id.gestureLay);
        blurrSwitch = findViewById(R.id.blurrSwitch);
        contactSearchSwitch = findViewById(R.id.enable_contact_search);
        doubleTapLockSwitch = findViewById(R.id.double_tap_switch);
        acc_permission_text = findViewById(R.id.acc_permission_text);
        recentContactSwitch = findViewById(R.id.recent_search_contact);
        recentAppSearchSwitch = findViewById(R.id.recent_search_apps);
        contact_search_permission = findViewById(R.id.contact_search_permission);
        fontLay = findViewById(R.id.fontLay);
        orientationLay = findViewById(R.id.orientation_lay);
        choose_lay_ori = findViewById(R.id.choose_lay_ori);
        orientation_radio_grp = findViewById(R.id.orientation_radio_grp);
        ori_rb_1 = findViewById(R.id.ori_rb_1);
        ori_rb_2 = findViewById(R.id.ori_rb_2);

        // The orientation label and both radio buttons use the saved launcher font.
        choose_lay_ori.setTypeface(typeface);
        ori_rb_1.setTypeface(typeface);
        ori_rb_2.setTypeface(typeface);

        // The radio state mirrors the saved orientation and is set before the group listener is
        // attached, so opening the screen does not start a restart.
        if (Constants.isPortrait(context)) {
            ori_rb_1.setChecked(true);
        } else {
            ori_rb_2.setChecked(true);
        }

        // Either choice stores the ad flag and the portrait preference, then calls restart after
        // 1000 ms. The restart ends the process, so the new orientation is read when MainActivity
        // starts again.
        orientation_radio_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i) {
                    case R.id.ori_rb_1:
                        // The ad flag is written before setPortrait, so both values are stored
                        // before the delayed restart.
                        Constants.setShowAdOrientationChanged(context, true);
                        Constants.setPortrait(context, true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restart();
                            }
                        }, 1000);
                        break;
                    case R.id.ori_rb_2:
                        Constants.setShowAdOrientationChanged(context, true);
                        Constants.setPortrait(context, false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restart();
                            }
                        }, 1000);
                        break;
                }
            }
        });

        // Wallpaper and live wallpaper each open their own activity. Nothing here waits for a
        // result.
        wallpaperText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, WallpaperActivity.class));
            }
        });

        liveWallpaperText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, LiveWallpaperActivity.class));
            }
        });

        // The button turns red for 100 ms before finish(), as visible feedback for the tap. Every
        // dialog close button in this class uses the same pattern.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeButton.setBackgroundColor(Color.RED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
            }
        });

        // Builds the locked-apps dialog fresh on every tap, so it reflects the current locked list
        // each time it opens.
        locked_apps_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // animate() returns the same ViewPropertyAnimator for a view, so these calls
                // configure one 100 ms shrink to 0.9 on both axes. The dialog is built only in the
                // end action, after the press animation completes.
                locked_apps_text.animate().scaleX(0.9f).setDuration(100);
                locked_apps_text.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the label's scale before the dialog is shown over it.
                        locked_apps_text.animate().scaleX(1f).setDuration(100);
                        locked_apps_text.animate().scaleY(1f).setDuration(100);
                        // A new Dialog per tap. Nothing keeps a reference to it after it is
                        // dismissed.
                        Dialog lockedAppDialog = new Dialog(context);
                        lockedAppDialog.setContentView(R.layout.locked_apps_dialog);
                        ImageView closeIcon = lockedAppDialog.findViewById(R.id.close_button);
                        closeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeIcon.setBackgroundColor(Color.RED);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        lockedAppDialog.dismiss();
                                    }
                                }, 100);
                            }
                        });
                        // Rows are added to this container, and the empty case below resizes the
                        // container itself.
                        LinearLayout layout = lockedAppDialog.findViewById(R.id.locked_list_container);
                        // Each entry is used directly as a package name for the icon, label and
                        // unlock request.
                        ArrayList<String> packages = Constants.getLockedList(context);
                        // With no entries, the container is fixed at 80% of w by 20% of h and
                        // holds only a centred message. For 1080 x 2400 that is 864 x 480 px. The
                        // loop below then adds nothing.
                        if (packages.size() == 0) {
                            layout.setLayoutParams(new FrameLayout.LayoutParams(w * 80 / 100, h * 20 / 100));
                            TextView noAppsText = new TextView(context);
                            noAppsText.setText(R.string.no_apps_found);
                            noAppsText.setLayoutParams(new LinearLayout.LayoutParams(w * 80 / 100, h * 20 / 100));
                            noAppsText.setTextColor(Color.parseColor("#333333"));
                            noAppsText.setGravity(Gravity.CENTER);
                            layout.addView(noAppsText);
                        }

                        for (int i = 0; i < packages.size(); i++) {
                            String pName = packages.get(i);

                            // Each row is 80% of w wide with 3% padding. The icon takes 10% of w
                            // at the start, the label is pushed in by 15% of w so it clears the
                            // icon, and the remove glyph sits at the end. At w = 1080 those are
                            // 864, 32, 108 and 162 px.
                            RelativeLayout relativeLayout = new RelativeLayout(context);
                            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(w * 80 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
                            relativeLayout.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);

                            ImageView appImage = new ImageView(context);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            appImage.setLayoutParams(params);

                            // A package that is no longer installed leaves the icon empty instead
                            // of stopping the dialog.
                            try {
                                appImage.setImageDrawable(getPackageManager().getApplicationIcon(pName));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            TextView appName = new TextView(context);
                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            params2.addRule(RelativeLayout.CENTER_VERTICAL);
                            params2.setMargins(w * 15 / 100, 0, 0, 0);
                            appName.setLayoutParams(params2);


                            // When the package cannot be found, ai stays null and the row shows
                            // the fixed label (unknown) instead of failing.
                            final PackageManager pm = getApplicationContext().getPackageManager();
                            ApplicationInfo ai;
                            try {
                                ai = pm.getApplicationInfo(pName, 0);
                            } catch (final PackageManager.NameNotFoundException e) {
                                ai = null;
                            }
                            final String applicationName = (ai != null ? pm.getApplicationLabel(ai) : "(unknown)").toString();

                            appName.setText(applicationName);
                            appName.setTextColor(Color.parseColor("#333333"));

                            // The remove glyph has no listener of its own, so a tap on it reaches
                            // the row's listener like a tap anywhere else in the row.
                            ImageView removeAppFromList = new ImageView(context);
                            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
                            params3.addRule(RelativeLayout.ALIGN_PARENT_END);
                            params3.addRule(RelativeLayout.CENTER_VERTICAL);
                            removeAppFromList.setLayoutParams(params3);
                            removeAppFromList.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
                            removeAppFromList.setImageResource(R.drawable.ic_baseline_remove_line);

                            relativeLayout.addView(appImage);
                            relativeLayout.addView(appName);
                            relativeLayout.addView(removeAppFromList);

                            // Tapping a row starts AppLockerPass with the package name and the
                            // action unlock_app, then closes the dialog. The list itself is not
                            // changed here.
                            relativeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, AppLockerPass.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("package_name", pName);
                                    intent.putExtra("to_do_lock", "unlock_app");
                                    context.startActivity(intent);
                                    lockedAppDialog.dismiss();
                                }
                            });

                            layout.addView(relativeLayout);
                        }

                        // show() comes last so the dialog opens with every row already in place.
                        lockedAppDialog.show();
                    }
                }).scaleY(0.9f).setDuration(100);
            }
        });

        // Same flow as the locked-apps dialog, but built from the hidden-apps list and sending the
        // unhide action.
        hidden_apps_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hidden_apps_text.animate().scaleX(0.9f).setDuration(100);
                hidden_apps_text.animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        hidden_apps_text.animate().scaleX(1f).setDuration(100);
                        hidden_apps_text.animate().scaleY(1f).setDuration(100);

                        Dialog hiddenAppsDialog = new Dialog(context);
                        hiddenAppsDialog.setContentView(R.layout.hidden_apps_dialog);
                        ImageView closeIcon = hiddenAppsDialog.findViewById(R.id.close_button);
                        closeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeIcon.setBackgroundColor(Color.RED);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hiddenAppsDialog.dismiss();
                                    }
                                }, 100);
                            }
                        });
                        LinearLayout layout = hiddenAppsDialog.findViewById(R.id.locked_list_container);
                        // Hidden entries join a package name and a second part with //. For
                        // example, com.example.app//com.example.app.Main splits into those two
                        // halves, and only index 0 is used for the icon and label lookups. An
                        // entry without // splits to itself.
                        ArrayList<String> packages = Constants.getHiddenList(context);
                        if (packages.size() == 0) {
                            layout.setLayoutParams(new FrameLayout.LayoutParams(w * 80 / 100, h * 20 / 100));
                            TextView noAppsText = new TextView(context);
                            noAppsText.setText(R.string.no_apps_found);
                            noAppsText.setLayoutParams(new LinearLayout.LayoutParams(w * 80 / 100, h * 20 / 100));
                            noAppsText.setTextColor(Color.parseColor("#333333"));
                            noAppsText.setGravity(Gravity.CENTER);
                            layout.addView(noAppsText);
                        }

                        for (int i = 0; i < packages.size(); i++) {
                            String pNameLname = packages.get(i);
                            String[] arrayPNameAndLaunchname = pNameLname.split("//");
                            String pName = arrayPNameAndLaunchname[0];

                            // Row geometry matches the locked-apps dialog: 80% of w wide, 3%
                            // padding, a 10% icon, the label at 15% and the remove glyph at the
                            // end.
                            RelativeLayout relativeLayout = new RelativeLayout(context);
                            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(w * 80 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
                            relativeLayout.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);

                            ImageView appImage = new ImageView(context);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            appImage.setLayoutParams(params);

                            // A hidden package that has since been uninstalled leaves the icon
                            // empty and gets the (unknown) label below.
                            try {
                                appImage.setImageDrawable(getPackageManager().getApplicationIcon(pName));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            TextView appName = new TextView(context);
                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            params2.addRule(RelativeLayout.CENTER_VERTICAL);
                            params2.setMargins(w * 15 / 100, 0, 0, 0);
                            appName.setLayoutParams(params2);

                            final PackageManager pm = getApplicationContext().getPackageManager();
                            ApplicationInfo ai;
                            try {
                                ai = pm.getApplicationInfo(pName, 0);
                            } catch (final PackageManager.NameNotFoundException e) {
                                ai = null;
                            }
                            final String applicationName = (ai != null ? pm.getApplicationLabel(ai) : "(unknown)").toString();

                            appName.setText(applicationName);
                            appName.setTextColor(Color.parseColor("#333333"));

                            ImageView removeAppFromList = new ImageView(context);
                            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
                            params3.addRule(RelativeLayout.ALIGN_PARENT_END);
                            params3.addRule(RelativeLayout.CENTER_VERTICAL);
                            removeAppFromList.setLayoutParams(params3);
                            removeAppFromList.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
                            removeAppFromList.setImageResource(R.drawable.ic_baseline_remove_line);

                            relativeLayout.addView(appImage);
                            relativeLayout.addView(appName);
                            relativeLayout.addView(removeAppFromList);

                            // The full joined entry, not just the package, is passed along with
                            // the action unhide_app, so the receiving screen gets both parts.
                            relativeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, AppLockerPass.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("package_name", pNameLname);
                                    intent.putExtra("to_do_lock", "unhide_app");
                                    context.startActivity(intent);
                                    hiddenAppsDialog.dismiss();
                                }
                            });

                            layout.addView(relativeLayout);
                        }

                        hiddenAppsDialog.show();
                    }
                }).scaleY(0.9f).setDuration(100);
            }
        });


        // Paints the swatch with the saved accent before the dialog can change it.
        setAccentColorBox(SettingsPage.this);
        // Opens the accent dialog. The user can either follow the wallpaper (sync) or pick one of
        // the preset swatches or a custom colour.
        accent_color_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.accent_color_dialog);
                RadioGroup rdGrp = dialog.findViewById(R.id.rd_grp);
                RadioButton rdSync = dialog.findViewById(R.id.rd_btn_sync);
                RadioButton rdChoose = dialog.findViewById(R.id.rd_btn_choose);
                ConstraintLayout chooseLay = dialog.findViewById(R.id.choose_lay);

                // Below Android 8.1 the sync choice is hidden and the sync flag is forced false,
                // so the check below selects rdChoose and the swatches are shown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    rdGrp.setVisibility(View.GONE);
                    Constants.setAccentColorSync(context, false);
                    chooseLay.setVisibility(View.VISIBLE);
                }

                // Checked state is set before the group listener is attached, so opening the
                // dialog does not rewrite the flag or start a wallpaper colour update.
                if (Constants.isAccentColorSync(context)) {
                    rdSync.setChecked(true);
                    chooseLay.setVisibility(View.GONE);
                } else {
                    rdChoose.setChecked(true);
                    chooseLay.setVisibility(View.VISIBLE);
                }

                // Choosing sync stores the flag, hides the swatches and, on 8.1 and later, asks
                // WallpaperChangeColorListener to act on the current wallpaper. Choosing manual
                // only stores the flag and shows the swatches.
                rdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        switch (i) {
                            case R.id.rd_btn_sync:
                                Constants.setAccentColorSync(context, true);
                                chooseLay.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                    WallpaperChangeColorListener.wallpaperChangeColorListener(SettingsPage.this);
                                }
                                break;

                            case R.id.rd_btn_choose:
                                Constants.setAccentColorSync(context, false);
                                chooseLay.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });

                rdSync.setTypeface(typeface);
                rdChoose.setTypeface(typeface);

                // The swatches below are added to this FlowLayout, which wraps them onto as many
                // lines as the width needs.
                FlowLayout accentColorflowLayout = dialog.findViewById(R.id.accent_color_flow);

                TextView chooseAcc = dialog.findViewById(R.id.choose_acc);
                chooseAcc.setTypeface(Constants.getTypeface(context));

                ImageView close_button = dialog.findViewById(R.id.close_button);

                // Closing without a choice leaves the saved accent unchanged.
                close_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        close_button.setBackgroundColor(Color.RED);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 100);
                    }
                });
                // Each string is parsed by Color.parseColor, which reads an eight-digit value as
                // alpha followed by red, green and blue. A value that appears twice gives two
                // identical swatches.
                ArrayList<String> accentColors = new ArrayList<>();
                accentColors.add("#FFF0F8FF");
                accentColors.add("#FF00FFFF");
                accentColors.add("#FF7FFFD4");
                accentColors.add("#FFF0FFFF");
                accentColors.add("#FFF5F5DC");
                accentColors.add("#FFFFE4C4");
                accentColors.add("#FF000000");
                accentColors.add("#FFFFEBCD");
                accentColors.add("#FF0000FF");
                accentColors.add("#FF8A2BE2");
                accentColors.add("#FFDEB887");
                accentColors.add("#FF5F9EA0");
                accentColors.add("#FF7FFF00");
                accentColors.add("#FFD2691E");
                accentColors.add("#FFFF7F50");
                accentColors.add("#FF6495ED");
                accentColors.add("#FFFFF8DC");
                accentColors.add("#FFDC143C");
                accentColors.add("#FF00FFFF");
                accentColors.add("#FF00008B");
                accentColors.add("#FF008B8B");
                accentColors.add("#FFB8860B");
                accentColors.add("#FFA9A9A9");
                accentColors.add("#FF006400");
                accentColors.add("#FFBDB76B");
                accentColors.add("#FF8B008B");
                accentColors.add("#FF556B2F");
                accentColors.add("#FFFF8C00");
                accentColors.add("#FF9932CC");
                accentColors.add("#FF8B0000");
                accentColors.add("#FFE9967A");
                accentColors.add("#FF8FBC8F");
                accentColors.add("#FF483D8B");
                accentColors.add("#FF2F4F4F");
                accentColors.add("#FF00CED1");
                accentColors.add("#FF9400D3");
                accentColors.add("#FFFF1493");
                accentColors.add("#FF00BFFF");
                accentColors.add("#FF696969");
                accentColors.add("#FF1E90FF");
                accentColors.add("#FFB22222");
                accentColors.add("#FFFFFAF0");
                accentColors.add("#FF228B22");
                accentColors.add("#FFFF00FF");
                accentColors.add("#FFDCDCDC");
                accentColors.add("#FFF8F8FF");
                accentColors.add("#FFFFD700");
                accentColors.add("#FFDAA520");
                accentColors.add("#FF808080");
                accentColors.add("#FFADFF2F");
                accentColors.add("#FFF0FFF0");
                accentColors.add("#FFFF69B4");
                accentColors.add("#FFCD5C5C");
                accentColors.add("#FF4B0082");
                accentColors.add("#FFFFFFF0");
                accentColors.add("#FFF0E68C");
                accentColors.add("#FFE6E6FA");
                accentColors.add("#FFFFF0F5");
                accentColors.add("#FF7CFC00");
                accentColors.add("#FFFFFACD");
                accentColors.add("#FFADD8E6");
                accentColors.add("#FFF08080");
                accentColors.add("#FFE0FFFF");
                accentColors.add("#FFFAFAD2");
                accentColors.add("#FFD3D3D3");
                accentColors.add("#FF90EE90");
                accentColors.add("#FFFFB6C1");
                accentColors.add("#FFFFA07A");
                accentColors.add("#FF20B2AA");
                accentColors.add("#FF87CEFA");
                accentColors.add("#FF778899");
                accentColors.add("#FFB0C4DE");
                accentColors.add("#FFFFFFE0");
                accentColors.add("#FF00FF00");
                accentColors.add("#FF32CD32");
                accentColors.add("#FFFAF0E6");
                accentColors.add("#FFFF00FF");
                accentColors.add("#FF800000");
                // One square swatch per entry, 12% of w with 1% padding. At w = 1080 that is a 129
                // px square showing a 109 px colour block.
                for (int j = 0; j < accentColors.size(); j++) {
                    String acc = accentColors.get(j);

                    ImageView colorBlock = new ImageView(SettingsPage.this.context);
                    colorBlock.setLayoutParams(new ViewGroup.LayoutParams(
                            w * 12 / 100,
                            w * 12 / 100
                    ));
                    colorBlock.setPadding(w / 100, w / 100, w / 100, w / 100);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.parseColor(acc));
                    colorBlock.setImageDrawable(gradientDrawable);
                    accentColorflowLayout.addView(colorBlock);

                    // A tap plays a 100 ms press animation and then applies the colour. It saves
                    // it, repaints the swatch, updates the all-apps list and the main theme,
                    // requests an ad, closes the dialog and finishes this activity.
                    colorBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            colorBlock.animate().scaleX(0.9f).setDuration(100);
                            colorBlock.animate().scaleY(0.9f).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    colorBlock.animate().scaleX(1f);
                                    colorBlock.animate().scaleY(1f);
                                    // acc is parsed again from its string here. Both parses give
                                    // the same int as the swatch's fill.
                                    Constants.setAccentColor(SettingsPage.this.context, Color.parseColor(acc));
                                    setAccentColorBox(SettingsPage.this.context);
                                    AllAppsFragment.changeRecylerViewColor(SettingsPage.this.context);
                                    ApplyChanges.LOAD_MAIN_ACTIVITY_THEME(SettingsPage.this.context);
                                    Constants.loadAd(SettingsPage.this);
                                    dialog.dismiss();
                                    // Finishing here closes settings entirely, so the new accent
                                    // is seen on the launcher itself.
                                    SettingsPage.this.finish();
                                }
                            }).setDuration(100);

                        }
                    });
                }

                // Opens the custom colour picker on top of this dialog. The dialog is passed in so
                // the picker can close both once a colour is applied.
                TextView pick_your_own = dialog.findViewById(R.id.pick_your_own);
                pick_your_own.setTypeface(Constants.getTypeface(context));
                pick_your_own.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pick_your_own.animate().scaleX(0.95f);
                        pick_your_own.animate().withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                pick_your_own.animate().scaleX(1f);
                                pick_your_own.animate().scaleY(1f);
                                showColorPicker(dialog);
                            }
                        }).scaleY(0.95f);
                    }
                });

                dialog.show();
            }
        });

        // Opens this app's own store listing through Constants.goToMyApp.
        reviewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.goToMyApp(context, true, context.getPackageName());
            }
        });

        // ACTION_SENDTO with a mailto URI offers only apps that handle mail addresses. The subject
        // is preset and the body is left empty.
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@launcher-support.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // The chooser is started through context, which is this activity, so no new-task
                // flag is needed.
                context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

        // Shares the store link as plain text. Any failure to start the share is caught and
        // ignored, so nothing is shown if no app can receive it.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=zennotec.launcher.winlauncher11.free");
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (Exception e) {

                }
            }
        });

        // Uses this class's goToMyApp with the Play Store branch for the given package.
        moreCreations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMyApp(true, "com.zennotec.launcher");
            }
        });

        // The policy page is read from under Constants.BASE_URL. A failure to open a viewer is
        // caught and ignored.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = Constants.BASE_URL + "privacypolicy.html";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {

                }
            }
        });

        // Restarts the whole app. See restart for how the process is relaunched.
        restartLauncher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restart();
            }
        });

        // Panel switching: each of these listeners makes one right-hand panel VISIBLE and the rest
        // GONE. A new panel must be added to every listener, or it will stay visible when another
        // row is chosen.
        customisationLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customisation_lay.setVisibility(View.VISIBLE);
                privacy_lay.setVisibility(View.GONE);
                iconPackLay.setVisibility(View.GONE);
                search_box.setVisibility(View.GONE);
                fontLay.setVisibility(View.GONE);
                gestureLay.setVisibility(View.GONE);
                orientationLay.setVisibility(View.GONE);
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customisation_lay.setVisibility(View.GONE);
                privacy_lay.setVisibility(View.VISIBLE);
                iconPackLay.setVisibility(View.GONE);
                search_box.setVisibility(View.GONE);
                fontLay.setVisibility(View.GONE);
                gestureLay.setVisibility(View.GONE);
                orientationLay.setVisibility(View.GONE);
            }
        });

        // Icon packs open their own activity rather than a panel, so the visible panel does not
        // change.
        iconPackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsPage.this.context, IconPackActivity.class));
            }
        });

        // loadFontLay runs before the panel is shown, so its list is rebuilt on every tap.
        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFontLay();
                customisation_lay.setVisibility(View.GONE);
                privacy_lay.setVisibility(View.GONE);
                iconPackLay.setVisibility(View.GONE);
                search_box.setVisibility(View.GONE);
                fontLay.setVisibility(View.VISIBLE);
                gestureLay.setVisibility(View.GONE);
                orientationLay.setVisibility(View.GONE);
            }
        });

        searchSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customisation_lay.setVisibility(View.GONE);
                privacy_lay.setVisibility(View.GONE);
                iconPackLay.setVisibility(View.GONE);
                search_box.setVisibility(View.VISIBLE);
                gestureLay.setVisibility(View.GONE);
                fontLay.setVisibility(View.GONE);
                orientationLay.setVisibility(View.GONE);
            }
        });

        orientationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customisation_lay.setVisibility(View.GONE);
                privacy_lay.setVisibility(View.GONE);
                iconPackLay.setVisibility(View.GONE);
                search_box.setVisibility(View.GONE);
                gestureLay.setVisibility(View.GONE);
                fontLay.setVisibility(View.GONE);
                orientationLay.setVisibility(View.VISIBLE);
            }
        });

        gestureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customisation_lay.setVisibility(View.GONE);
                privacy_lay.setVisibility(View.GONE);
                iconPackLay.setVisibility(View.GONE);
                search_box.setVisibility(View.GONE);
                fontLay.setVisibility(View.GONE);
                gestureLay.setVisibility(View.VISIBLE);
                orientationLay.setVisibility(View.GONE);
            }
        });

        // A ColorStateList uses the first state set that matches. A negative attribute means not
        // checked, so entry 0 covers unchecked and entry 1 checked.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        // Both entries are the same accent, so the thumb looks the same in either state. The
        // accent is read once here, and later changes show on the next opening.
        int[] thumbColors = new int[]{
                Constants.getAccentColor(context, 1.0f),
                Constants.getAccentColor(context, 1.0f)
        };

        // The track uses one colour for both states as well.
        int[] trackColors = new int[]{
                Color.parseColor("#333333"),
                Color.parseColor("#333333")
        };

        // The same two lists are shared by all five switches, so they all change together if these
        // arrays are edited.
        blurrSwitch.setThumbTintList(new ColorStateList(states, thumbColors));
        blurrSwitch.setTrackTintList(new ColorStateList(states, trackColors));

        contactSearchSwitch.setThumbTintList(new ColorStateList(states, thumbColors));
        contactSearchSwitch.setTrackTintList(new ColorStateList(states, trackColors));

        doubleTapLockSwitch.setThumbTintList(new ColorStateList(states, thumbColors));
        doubleTapLockSwitch.setTrackTintList(new ColorStateList(states, trackColors));

        recentContactSwitch.setThumbTintList(new ColorStateList(states, thumbColors));
        recentContactSwitch.setTrackTintList(new ColorStateList(states, trackColors));

        recentAppSearchSwitch.setThumbTintList(new ColorStateList(states, thumbColors));
        recentAppSearchSwitch.setTrackTintList(new ColorStateList(states, trackColors));

        // On Android 13 and later the blur switch is hidden, and its listener below does nothing.
        // On earlier versions it is shown checked only when storage read permission is granted and
        // the blur preference is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            blurrSwitch.setVisibility(View.GONE);
        } else {
            if (ActivityCompat.checkSelfPermission(SettingsPage.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                blurrSwitch.setChecked(false);
            } else {
                if (Constants.isBlurrEffectOn(context)) {
                    blurrSwitch.setChecked(true);
                } else {
                    blurrSwitch.setChecked(false);
                }
            }
        }

        // Below Android 13, turning the switch on without the permission requests it with code 101
        // and puts the switch back off. onRequestPermissionsResult sets the switch and the
        // preference once the user answers. With the permission already granted, the new state is
        // saved directly.
        blurrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                //for versions android 12 and below
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (ActivityCompat.checkSelfPermission(SettingsPage.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SettingsPage.this, new String[]{
                                READ_EXTERNAL_STORAGE
                        }, 101);
                        blurrSwitch.setChecked(false);
                    } else {
                        blurrSwitch.setChecked(isChecked);
                        Constants.setBlurrEffectOn(context, isChecked);
                    }
                }
            }
        });

        // Without contact permission, both contact switches are dimmed to half opacity and
        // disabled and the permission prompt is shown. Tapping the prompt requests READ_CONTACTS
        // with code READ_CONTACT. With the permission, both switches mirror their saved
        // preferences.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            contact_search_permission.setVisibility(View.VISIBLE);
            contact_search_permission.setGravity(Gravity.CENTER);
            recentContactSwitch.setChecked(false);
            contact_search_permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(SettingsPage.this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACT);
                }
            });
            recentContactSwitch.setAlpha(0.5f);
            contactSearchSwitch.setAlpha(0.5f);
            contactSearchSwitch.setEnabled(false);
            recentContactSwitch.setEnabled(false);
        } else {
            contact_search_permission.setVisibility(View.GONE);

            if (Constants.isContactSearchEnabled(context)) {
                contactSearchSwitch.setChecked(true);
            } else {
                contactSearchSwitch.setChecked(false);
            }

            if (Constants.isContactRecentSearchEnabled(context)) {
                recentContactSwitch.setChecked(true);
            } else {
                recentContactSwitch.setChecked(false);
            }
        }

        // The prompt is styled even when hidden, so it already matches the accent if it is shown
        // later.
        contact_search_permission.setBackgroundColor(Constants.getAccentColor(context, 1.0f));
        contact_search_permission.setTextColor(Color.WHITE);

        // Stores the switch state directly as the contact search preference.
        contactSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Constants.setContactSearchEnabled(context, true);
                } else {
                    Constants.setContactSearchEnabled(context, false);
                }
            }
        });

        // Besides storing the preference, shows or hides the recent-contacts section in
        // RecentSearchFragment right away.
        recentContactSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    Constants.setContactRecentSearchEnabled(context, true);
                } else {
                    Constants.setContactRecentSearchEnabled(context, false);
                }
                RecentSearchFragment.showHideRecentContacts(context);
            }
        });

        // Restored before the listener is attached, so loading the saved value does not write it
        // back.
        if (Constants.isRecentAppSearchEnabled(context)) {
            recentAppSearchSwitch.setChecked(true);
        } else {
            recentAppSearchSwitch.setChecked(false);
        }

        recentAppSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Constants.setAppSearchRecentEnabled(context, true);
                } else {
                    Constants.setAppSearchRecentEnabled(context, false);
                }
            }
        });

        doubleTapLockSwitch.setTypeface(typeface);
        acc_permission_text.setTypeface(typeface);
        acc_permission_text.setBackgroundColor(Constants.getAccentColor(context, 1.0f));
        // The double-tap switch is shown only while MyAccService is enabled. Otherwise it is
        // hidden and disabled, and the prompt opens the accessibility dialog.
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            doubleTapLockSwitch.setVisibility(View.VISIBLE);
            doubleTapLockSwitch.setEnabled(true);
            if (Constants.isDoubleTapOn(context)) {
                doubleTapLockSwitch.setChecked(true);
            } else {
                doubleTapLockSwitch.setChecked(false);
            }
            acc_permission_text.setVisibility(View.GONE);
        } else {
            acc_permission_text.setVisibility(View.VISIBLE);
            acc_permission_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the dialog opens, so the next onResume repeats the service check
                    // when the user comes back from system settings.
                    SettingsPage.this.checkAcces = true;
                    Constants.showAccessibilityDialog(SettingsPage.this);
                }
            });
            doubleTapLockSwitch.setEnabled(false);
            doubleTapLockSwitch.setVisibility(View.GONE);
        }

        // Saves every change. Turning the switch on also requests an ad.
        doubleTapLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Constants.setDoubleTapOn(context, isChecked);
                if (isChecked) {
                    Constants.loadAd(SettingsPage.this);
                }
            }
        });

        TextView accentColorText = findViewById(R.id.accentColorText);
        TextView iconSizeText = findViewById(R.id.iconSizeText);
        // Hidden, but it still receives the font below.
        iconSizeText.setVisibility(View.GONE);
        blurrSwitch.setTypeface(typeface);
        accentColorText.setTypeface(typeface);
        wallpaperText.setTypeface(typeface);
        liveWallpaperText.setTypeface(typeface);
        iconSizeText.setTypeface(typeface);
        locked_apps_text.setTypeface(typeface);
        hidden_apps_text.setTypeface(typeface);
        contact_search_permission.setTypeface(typeface);
        contactSearchSwitch.setTypeface(typeface);
        recentContactSwitch.setTypeface(typeface);
        recentAppSearchSwitch.setTypeface(typeface);

        // Two seconds after opening, users without the purchase get the guided intro. appIntro
        // itself skips the intro once it has been completed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Constants.isItemPurchased(context)) {
                    appIntro(liveWallpaperText, prime_version_text);
                }
            }
        }, 2000);
    }

    /**
     * Repaints the accent swatch with the saved accent and a border of widthPixels / 200, for
     * example 5 px at 1080 px wide. It uses the raw width rather than the portrait-corrected w. It
     * does nothing until a SettingsPage has set the static view. Being public and static, it can
     * be called from other classes as well as from the handlers here.
     */
    public static void setAccentColorBox(Context context) {
        if (accent_color_image != null) {
            int w = context.getResources().getDisplayMetrics().widthPixels;
            int accColor = Constants.getAccentColor(context, 1.0f);
            GradientDrawable gradientDrawable = new GradientDrawable();
            int strokeWidth = w / 200;
            int strokeColor = Color.parseColor("#333333");
            gradientDrawable.setStroke(strokeWidth, strokeColor);
            gradientDrawable.setColor(accColor);
            accent_color_image.setBackground(gradientDrawable);
        }
    }

    /**
     * Handles both permission requests: 112 for contacts and 101 for storage. A result with no
     * entries, as when the request is interrupted, counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_CONTACT) {
            // On grant, both contact features are turned on and both switches enabled and checked.
            // setChecked here also fires the listeners attached in onCreate, which store the same
            // values again and refresh the recent-contacts section. A denial leaves the dimmed,
            // disabled state as it was.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Constants.setContactRecentSearchEnabled(context, true);
                Constants.setContactSearchEnabled(context, true);
                contactSearchSwitch.setEnabled(true);
                recentContactSwitch.setEnabled(true);
                contactSearchSwitch.setChecked(true);
                recentContactSwitch.setChecked(true);
                recentContactSwitch.setAlpha(1);
                contactSearchSwitch.setAlpha(1);
                contact_search_permission.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.permission_given), Toast.LENGTH_SHORT).show();
            }
        }
        // The storage answer sets the blur switch and the preference together: both on after a
        // grant, both off after a denial.
        if (requestCode == 101) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                blurrSwitch.setChecked(true);
                Constants.setBlurrEffectOn(context, true);
                Toast.makeText(context, getString(R.string.permission_given), Toast.LENGTH_SHORT).show();
            } else {
                blurrSwitch.setChecked(false);
                Constants.setBlurrEffectOn(context, false);
            }
        }
    }

    /**
     * Shows a second dialog with a colour picker that starts at the current accent. The lightness
     * and alpha sliders are hidden, so the colour comes from the picker view alone.
     */
    void showColorPicker(Dialog parentDialog) {
        Dialog colorPickerDialog = new Dialog(context);
        colorPickerDialog.setContentView(R.layout.color_picker_dialog);
        // Shown before the views are looked up. The lookups and listener setup below still run
        // before the dialog draws.
        colorPickerDialog.show();

        ColorPickerView color_picker_view = colorPickerDialog.findViewById(R.id.color_picker_view);
        LightnessSlider v_lightness_slider = colorPickerDialog.findViewById(R.id.v_lightness_slider);
        AlphaSlider v_alpha_slider = colorPickerDialog.findViewById(R.id.v_alpha_slider);
        TextView apply_button = colorPickerDialog.findViewById(R.id.apply_button);

        v_lightness_slider.setVisibility(View.GONE);
        v_alpha_slider.setVisibility(View.GONE);

        color_picker_view.setColor(Constants.getAccentColor(context, 1.0f), true);

        apply_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedColor returns an ARGB int, and toHexString prints it unsigned. For
                // example, 0xFF2596BE becomes ff2596be, and #ff2596be parses back to the same int.
                String rgb = "#" + Integer.toHexString(color_picker_view.getSelectedColor());
                Constants.setAccentColor(context, Color.parseColor(rgb));
                // Unlike a preset swatch, this path neither requests an ad nor finishes the
                // activity. It only closes the picker and, if still open, the accent dialog.
                setAccentColorBox(context);
                ApplyChanges.LOAD_MAIN_ACTIVITY_THEME(context);
                AllAppsFragment.changeRecylerViewColor(context);
                colorPickerDialog.dismiss();
                // The parent may be null or already closed, so both cases are checked before
                // dismissing.
                if (parentDialog != null && parentDialog.isShowing()) {
                    parentDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accent_color_image = null;
    }

    /**
     * Set when the accessibility prompt is tapped and cleared in the next onResume, so the service
     * check repeats only after a return from that flow.
     */
    boolean checkAcces = false;

    /**
     * Runs on every return to the screen. It repeats the accessibility check when flagged and
     * refreshes the prime banner, which is hidden after purchase and otherwise faded in over one
     * second.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before checking, so the check runs once per trip to the
        // accessibility settings.
        if (checkAcces) {
            checkAcces = false;
            if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
                doubleTapLockSwitch.setVisibility(View.VISIBLE);
                doubleTapLockSwitch.setEnabled(true);
                if (Constants.isDoubleTapOn(context)) {
                    doubleTapLockSwitch.setChecked(true);
                } else {
                    doubleTapLockSwitch.setChecked(false);
                }
                acc_permission_text.setVisibility(View.GONE);
            } else {
                acc_permission_text.setVisibility(View.VISIBLE);
                doubleTapLockSwitch.setEnabled(false);
                doubleTapLockSwitch.setVisibility(View.GONE);
            }
        }

        if (Constants.isItemPurchased(this)) {
            prime_version_text.setVisibility(View.GONE);
        } else {
            // This local font shadows the field typeface, so the banner keeps this asset font
            // whatever font the user chose.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "ibm_medium.ttf");
            prime_version_text.setVisibility(View.VISIBLE);
            prime_version_text.setAlpha(0);
            prime_version_text.animate().alpha(1).setDuration(1000);
            prime_version_text.setTypeface(typeface);
            // The listener is set again on every resume. Each call replaces the previous one, so
            // taps still open BillingActivity once.
            prime_version_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, BillingActivity.class));
                }
            });
            // Padding is 3% of w on every side, 32 px at w = 1080.
            prime_version_text.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
            prime_version_text.setGravity(Gravity.CENTER);
            prime_version_text.setBackgroundColor(Color.parseColor("#4287f5"));
            prime_version_text.setTextColor(Color.parseColor("#fbfbfb"));
        }
    }

    /**
     * Restarts the app. It schedules MainActivity to start 100 ms from now through AlarmManager,
     * then ends the process with System.exit(0). If scheduling throws, the exception is logged and
     * the process keeps running.
     */
    void restart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                // From Android 12 a PendingIntent must declare its mutability, so this branch uses
                // FLAG_IMMUTABLE.
                final PendingIntent pi = PendingIntent.getActivity(SettingsPage.this, 123456, new Intent(SettingsPage.this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) SettingsPage.this.getSystemService(Context.ALARM_SERVICE);
                // RTC fires by wall-clock time without waking the device. The 100 ms gap gives
                // exit(0) time to run first.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                Intent mStartActivity = new Intent(context, MainActivity.class);
                // Before Android 12, FLAG_CANCEL_CURRENT replaces any pending intent left from an
                // earlier restart with the same request code.
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the font panel. Each entry shows the same sample sentence in its own typeface, and
     * tapping one stores its name and refreshes the launcher before closing settings.
     */
    void loadFontLay() {
        // Old views are removed first so repeated taps on the font row do not stack copies of the
        // list.
        fontLay.removeAllViews();

        ScrollView sc = new ScrollView(context);
        fontLay.addView(sc);
        LinearLayout mainLay = new LinearLayout(context);
        mainLay.setOrientation(LinearLayout.VERTICAL);
        // The scroll area is 80% of h tall, 1920 px at h = 2400, so the long list scrolls inside
        // the panel. RelativeLayout params are used because fontLay is a RelativeLayout.
        sc.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                h * 80 / 100
        ));
        sc.addView(mainLay);
        ArrayList<FontList> fontLists = new ArrayList<>();

        // A name is either an asset file loaded with createFromAsset, or DEFAULT, DEFAULT_BOLD or
        // MONOSPACE for built-in faces. Constants.setTypeface receives exactly this string. Every
        // asset named here must exist, since createFromAsset throws for a missing file.
        FontList fontList = new FontList();
        fontList.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList.setCheckPrime(true);
        fontList.setFont_name("ibm_medium.ttf");
        fontList.setTypeface(Typeface.createFromAsset(context.getAssets(), "ibm_medium.ttf"));
        fontLists.add(fontList);

        FontList fontList1 = new FontList();
        fontList1.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList1.setTypeface(Typeface.DEFAULT);
        fontList1.setFont_name("DEFAULT");
        fontList1.setCheckPrime(true);
        fontLists.add(fontList1);

        FontList fontList2 = new FontList();
        fontList2.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList2.setFont_name("DEFAULT_BOLD");
        fontList2.setTypeface(Typeface.DEFAULT_BOLD);
        fontList2.setCheckPrime(true);
        fontLists.add(fontList2);

        FontList fontList3 = new FontList();
        fontList3.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList3.setFont_name("MONOSPACE");
        fontList3.setTypeface(Typeface.MONOSPACE);
        fontList3.setCheckPrime(true);
        fontLists.add(fontList3);

        FontList fontList4 = new FontList();
        fontList4.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList4.setCheckPrime(true);
        fontList4.setFont_name("fut_1.otf");
        fontList4.setTypeface(Typeface.createFromAsset(context.getAssets(), "fut_1.otf"));
        fontLists.add(fontList4);

        FontList fontList5 = new FontList();
        fontList5.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList5.setCheckPrime(true);
        fontList5.setFont_name("space_age.ttf");
        fontList5.setTypeface(Typeface.createFromAsset(context.getAssets(), "space_age.ttf"));
        fontLists.add(fontList5);

        FontList fontList6 = new FontList();
        fontList6.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList6.setCheckPrime(true);
        fontList6.setFont_name("earth_or.ttf");
        fontList6.setTypeface(Typeface.createFromAsset(context.getAssets(), "earth_or.ttf"));
        fontLists.add(fontList6);

        FontList fontList7 = new FontList();
        fontList7.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList7.setCheckPrime(true);
        fontList7.setFont_name("font_8.ttf");
        fontList7.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_8.ttf"));
        fontLists.add(fontList7);

        FontList fontList8 = new FontList();
        fontList8.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList8.setCheckPrime(true);
        fontList8.setFont_name("font_9.ttf");
        fontList8.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_9.ttf"));
        fontLists.add(fontList8);

        FontList fontList9 = new FontList();
        fontList9.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList9.setCheckPrime(true);
        fontList9.setFont_name("font_10.ttf");
        fontList9.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_10.ttf"));
        fontLists.add(fontList9);

        FontList fontList10 = new FontList();
        fontList10.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList10.setCheckPrime(true);
        fontList10.setFont_name("font_11.ttf");
        fontList10.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_11.ttf"));
        fontLists.add(fontList10);

        FontList fontList11 = new FontList();
        fontList11.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList11.setCheckPrime(true);
        fontList11.setFont_name("font_12.ttf");
        fontList11.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_12.ttf"));
        fontLists.add(fontList11);

        FontList fontList12 = new FontList();
        fontList12.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList12.setCheckPrime(true);
        fontList12.setFont_name("font_13.ttf");
        fontList12.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_13.ttf"));
        fontLists.add(fontList12);

        FontList fontList13 = new FontList();
        fontList13.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList13.setCheckPrime(true);
        fontList13.setFont_name("font_14.ttf");
        fontList13.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_14.ttf"));
        fontLists.add(fontList13);

        FontList fontList14 = new FontList();
        fontList14.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList14.setCheckPrime(true);
        fontList14.setFont_name("font_15.ttf");
        fontList14.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_15.ttf"));
        fontLists.add(fontList14);

        FontList fontList15 = new FontList();
        fontList15.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList15.setCheckPrime(true);
        fontList15.setFont_name("font_16.otf");
        fontList15.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_16.otf"));
        fontLists.add(fontList15);

        FontList fontList16 = new FontList();
        fontList16.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList16.setCheckPrime(true);
        fontList16.setFont_name("obi.ttf");
        fontList16.setTypeface(Typeface.createFromAsset(context.getAssets(), "obi.ttf"));
        fontLists.add(fontList16);

        FontList fontList17 = new FontList();
        fontList17.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList17.setCheckPrime(true);
        fontList17.setFont_name("raj_med.ttf");
        fontList17.setTypeface(Typeface.createFromAsset(context.getAssets(), "raj_med.ttf"));
        fontLists.add(fontList17);

        FontList fontList18 = new FontList();
        fontList18.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList18.setCheckPrime(true);
        fontList18.setFont_name("exo_thin.ttf");
        fontList18.setTypeface(Typeface.createFromAsset(context.getAssets(), "exo_thin.ttf"));
        fontLists.add(fontList18);

        FontList fontList19 = new FontList();
        fontList19.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
        fontList19.setCheckPrime(true);
        fontList19.setFont_name("merri_regular.ttf");
        fontList19.setTypeface(Typeface.createFromAsset(context.getAssets(), "merri_regular.ttf"));
        fontLists.add(fontList19);

        // One clickable sample per entry, in list order, so the panel order is the order of the
        // fontLists.add calls.
        for (int i = 0; i < fontLists.size(); i++
        ) {
            // Copied to a final local so the click listener below can capture it.
            final FontList fontListFinal = fontLists.get(i);
            TextView sampleText = new TextView(context);
            // Samples are 11 sp with margins of 2% of w on all sides, 21 px at w = 1080.
            sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            params.setMargins(w * 2 / 100,
                    w * 2 / 100,
                    w * 2 / 100,
                    w * 2 / 100);
            sampleText.setLayoutParams(params);
            sampleText.setText(fontListFinal.getString());
            sampleText.setTypeface(fontListFinal.getTypeface());
            sampleText.setEllipsize(TextUtils.TruncateAt.END);
            sampleText.setTextColor(Color.parseColor("#333333"));
            mainLay.addView(sampleText);
            // A tap saves the font name, requests an ad and logs a fontChange event. It then
            // refreshes the main theme, the all-apps list, the app list, the dock, every stored
            // home page and the all-apps wrapper, and closes settings.
            sampleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.setTypeface(context, fontListFinal.getFont_name());
                    Constants.loadAd(SettingsPage.this);
                    Bundle bundle = new Bundle();
                    bundle.putString("fontChange", "fontClick");
                    MainActivity.getFirebaseAnalytics(context).logEvent("fontChange", bundle);

                    ApplyChanges.LOAD_MAIN_ACTIVITY_THEME(context);
                    AllAppsFragment.setTheme(SettingsPage.this.context);
                    MainActivity.loadPackages(SettingsPage.this.context);
                    ApplyChanges.LOAD_DOCK_FRAG(SettingsPage.this.context);

                    // Every page in the stored list gets its own refresh message, so a newly added
                    // page type needs nothing extra here.
                    ArrayList<String> pages = Constants.getHomePagesList(context);

                    for (int i = 0; i < pages.size(); i++) {
                        String str = pages.get(i);
                        ApplyChanges.sendMessageHomePage(SettingsPage.this.context, str);
                    }

                    AllAppsWrapper.allWrapperSetTheme(SettingsPage.this.context);

                    finish();
                }
            });
        }
    }

    /**
     * Builds an icon pack list inside iconPackLay: the system default entry first, then each
     * installed pack found by getInstalledIconPacks, and finally a row that searches the store for
     * more.
     */
    void loadIconPack() {
        iconPackLay.removeAllViews();

        LinearLayout mainLay = new LinearLayout(context);
        mainLay.setOrientation(LinearLayout.VERTICAL);
        iconPackLay.addView(mainLay);

        ArrayList<IconPackList> iconPackLists = new ArrayList<>();
        ArrayList<String> iconPacks = new ArrayList<>();
        // Default_APP is a marker for the built-in icons, matched case-insensitively below. It
        // shows this app's own icon with the label System Default and is stored as the pack string
        // when chosen.
        iconPacks.add("Default_APP");
        iconPacks.addAll(getInstalledIconPacks(context, "org.adw.launcher.THEMES"));
        for (int i = 0; i < iconPacks.size(); i++) {
            String packPakage = iconPacks.get(i);
            IconPackList list = new IconPackList();
            if (packPakage.equalsIgnoreCase("Default_APP")) {
                list.setAppImage(ResourcesCompat.getDrawable(context.getResources(), R.drawable.win_icon_small, null));
                list.setPackName("System Default");
                list.setPackPakage(packPakage);
            } else {
                // A pack that cannot be found keeps a null icon and no name, but its row is still
                // added.
                Drawable icon = null;
                try {
                    icon = context.getPackageManager().getApplicationIcon(packPakage);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                list.setAppImage(icon);
                final PackageManager pm = context.getApplicationContext().getPackageManager();
                try {
                    list.setPackName(pm.getApplicationLabel(pm.getApplicationInfo(packPakage, PackageManager.GET_META_DATA)).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                list.setPackPakage(packPakage);
            }
            iconPackLists.add(list);
        }


        // Second pass: one horizontal row per entry, with the icon at 8% of w (86 px at 1080) and
        // a single-line label after it.
        for (int i = 0; i < iconPackLists.size(); i++) {
            Drawable appImage = iconPackLists.get(i).getAppImage();
            String packPakage = iconPackLists.get(i).getPackPakage();
            String packName = iconPackLists.get(i).getPackName();
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER_VERTICAL);
            container.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            // Row padding is w / 200 horizontally and h / 100 vertically, 5 and 24 px at 1080 x
            // 2400.
            container.setPadding(w / 200, h / 100, w / 200, h / 100);
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(appImage);
            iconView.setLayoutParams(new LinearLayout.LayoutParams(
                    w * 8 / 100,
                    w * 8 / 100
            ));
            container.addView(iconView);
            TextView text = new TextView(context);
            text.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            text.setText(packName);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.parseColor("#333333"));
            container.addView(text);
            text.setPadding(w * 4 / 100,
                    w * 2 / 100,
                    0,
                    w / 100);
            text.setTypeface(typeface);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setMaxLines(1);
            mainLay.addView(container);

            // Every pack after the default is dimmed to half opacity without the purchase, and its
            // click shows the prime dialog instead of applying the pack.
            if (i != 0 && !Constants.isItemPurchased(context)) {
                container.setAlpha(0.5f);
            }

            // A copy of the index, because the anonymous listener can capture only effectively
            // final locals.
            final int finalI = i;
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalI != 0 && !Constants.isItemPurchased(context)) {
                        Constants.showPrimeDialog(SettingsPage.this);
                    } else {
                        container.animate().scaleX(0.9f);
                        container.animate().withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                container.animate().scaleX(1f);
                                container.animate().scaleY(1f);
                                Bundle bundle = new Bundle();
                                bundle.putString("iconPack", "iconPackClick");
                                MainActivity.getFirebaseAnalytics(context).logEvent("iconPackClick", bundle);

                                // Saves the pack string and clears MyIconManager's icon pack data
                                // before reloading apps, dock and each home page. The reloads
                                // therefore run after the clear, then settings closes.
                                Constants.setIconPackStr(context, packPakage);
                                MyIconManager.clearIconPackStuff();
                                MainActivity.loadPackages(SettingsPage.this.context);
                                ApplyChanges.LOAD_DOCK_FRAG(SettingsPage.this.context);

                                ArrayList<String> pages = Constants.getHomePagesList(context);

                                for (int i = 0; i < pages.size(); i++) {
                                    String str = pages.get(i);
                                    ApplyChanges.sendMessageHomePage(SettingsPage.this.context, str);
                                }

                                finish();
                            }
                        }).scaleY(0.9f);
                    }
                }
            });
            if (packPakage.equalsIgnoreCase("")) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor("#333333"));
                container.setBackground(gradientDrawable);
            }
        }

        //more icon packs

        LinearLayout moreIconPacks = new LinearLayout(context);
        moreIconPacks.setOrientation(LinearLayout.HORIZONTAL);
        moreIconPacks.setGravity(Gravity.CENTER_VERTICAL);
        moreIconPacks.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.ic_baseline_downloading_24);
        // Tinted with MULTIPLY, like the menu icons, to match the row text colour.
        iconView.getDrawable().setColorFilter(Color.parseColor("#333333"),
                PorterDuff.Mode.MULTIPLY
        );
        iconView.setLayoutParams(new LinearLayout.LayoutParams(
                w * 8 / 100,
                w * 8 / 100
        ));
        moreIconPacks.addView(iconView);
        TextView text = new TextView(context);
        // The label is 20% of w wide (216 px at 1080) and limited to one line.
        text.setLayoutParams(new LinearLayout.LayoutParams(
                w * 20 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        text.setText(context.getString(R.string.more_icon_packs));
        text.setTextColor(Color.parseColor("#333333"));
        moreIconPacks.addView(text);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(w * 4 / 100,
                w * 2 / 100,
                0,
                w / 100);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setMaxLines(1);

        mainLay.addView(moreIconPacks);
        // Registered on mainLay, the whole list container, so it runs for taps that no row handles
        // itself. That includes the more-icon-packs row, which has no listener of its own.
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=" + "Icon packs free" + "&c=apps")
                    ));
                } catch (ActivityNotFoundException exception) {
                    try {
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/search?q=" + "Icon packs free" + "&c=apps")
                        ));
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Returns the package names of apps that expose an activity for actionStr, in the order the
     * package manager returns them. A package with more than one such activity appears once for
     * each. The null checks give a shorter or empty list instead of failing.
     */
    private static ArrayList<String> getInstalledIconPacks(Context context, String actionStr) {
        ArrayList<String> packs = new ArrayList<>();
        final List<ResolveInfo> rinfos = context.getPackageManager().queryIntentActivities(new Intent(actionStr), PackageManager.GET_META_DATA);
        if (rinfos != null) {
            for (int i = 0; i < rinfos.size(); i++) {
                String p = rinfos.get(i).activityInfo.packageName;
                if (p != null) {
                    packs.add(p);
                }
            }
        }
        return packs;
    }

    /**
     * Thin divider spanning the column, w / 300 tall: 3 px at w = 1080, and 0 px (so invisible)
     * when w is under 300.
     */
    private View lineView(Context context) {
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                w / 300
        ));
        view.setBackgroundColor(Color.parseColor("#30000000"));
        return view;
    }

    /*builds a horizontal settings row with a tinted icon and a label*/
    private static LinearLayout addItemSettings(Context context, int image_id, int text_string, int tint) {
        // Recomputes the portrait-oriented w and h locally because a static method cannot read the
        // fields. The values equal those computed in onCreate.
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;


        //this is for main page width and height which are exactly opposite in landscape mode
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = context.getResources().getDisplayMetrics().heightPixels;
            h = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            w = context.getResources().getDisplayMetrics().widthPixels;
            h = context.getResources().getDisplayMetrics().heightPixels;
        }

        // Read per row, so every row uses the font saved when the menu is built.
        Typeface typeface = Constants.getTypeface(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // Padding is 3% of w except on the right. The icon is 7% of w square (75 px at 1080), and
        // the label sits 1% of w after it in 12 sp text.
        layout.setPadding(w * 3 / 100, w * 3 / 100, 0, w * 3 / 100);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                w * 7 / 100,
                w * 7 / 100
        ));
        imageView.setImageResource(image_id);
        // The drawable exists only after setImageResource, so the tint must come after it.
        imageView.getDrawable().setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
        TextView text = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(w / 100, 0, 0, 0);
        text.setLayoutParams(params);
        text.setText(text_string);
        text.setTextColor(Color.parseColor("#222222"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setTypeface(typeface);
        layout.addView(imageView);
        layout.addView(text);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        return layout;
    }

    public void goToMyApp(boolean isPlayStore, String myPackage) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    ((isPlayStore) ? "market://details?id=" : "amzn://apps/android?p=") + myPackage
            )));
        } catch (ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        ((isPlayStore) ? "http://play.google.com/store/apps/details?id=" : "http://www.amazon.com/gp/mas/dl/android?p=") + myPackage
                )));
            } catch (ActivityNotFoundException anfe2) {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a one-time, three-step guide: prime banner, then live wallpaper text, then the blur
     * switch (below Android 13, where the switch shows). Each step is built and shown in the
     * previous step's onDismiss, so they appear in sequence, and a tap anywhere dismisses the
     * current one. The done flag is saved only after the last step, so leaving midway shows the
     * guide again on a later opening.
     */
    void appIntro(View liveWall, View primeStatus) {

        //  intro guide
        if (context == null) {
            // Guards the delayed call from onCreate, since the guide needs a context to build its
            // views.
            return;
        }

        if (!MainActivity.getSharedPreferences(context).getBoolean("settings_intro_done", false)) {

            GuideView mGuideView1 = new GuideView.Builder(context)
                    .setTitle(getString(R.string.prime_version))
                    .setTargetView(primeStatus)
                    .setContentTextSize(12)
                    .setTitleTextSize(14)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {

                            GuideView mGuideView1 = new GuideView.Builder(context)
                                    .setTitle(getString(R.string.live_wallpaper))
                                    .setTargetView(liveWall)
                                    .setContentTextSize(12)
                                    .setTitleTextSize(14)
                                    .setGuideListener(new GuideListener() {
                                        @Override
                                        public void onDismiss(View view) {
                                            // On Android 13 and later the blur switch is hidden,
                                            // so the guide ends here.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                MainActivity.getSharedPreferences(context).edit().putBoolean("settings_intro_done", true).apply();
                                                return;
                                            }
                                            GuideView mGuideView1 = new GuideView.Builder(context)
                                                    .setTitle(getString(R.string.blur_effect))
                                                    .setTargetView(blurrSwitch)
                                                    .setContentTextSize(12)
                                                    .setTitleTextSize(14)
                                                    .setGuideListener(new GuideListener() {
                                                        @Override
                                                        public void onDismiss(View view) {
                                                            // Marked done before the permission request, so the
                                                            // guide does not return whatever the user answers.
                                                            MainActivity.getSharedPreferences(context).edit().putBoolean("settings_intro_done", true).apply();
                                                            askBlurrPermission();
                                                        }
                                                    })
                                                    .setDismissType(DismissType.anywhere)
                                                    .build();
                                            mGuideView1.show();
                                        }
                                    })
                                    .setDismissType(DismissType.anywhere)
                                    .build();
                            mGuideView1.show();

                        }
                    })
                    .setDismissType(DismissType.anywhere)
                    .build();

            mGuideView1.show();
        }
    }

    /**
     * Requests storage read permission with code 101 when it is missing and unchecks the blur
     * switch. The answer arrives in onRequestPermissionsResult, which sets both the switch and the
     * preference. With the permission already granted, it does nothing.
     */
    void askBlurrPermission() {
        if (ActivityCompat.checkSelfPermission(SettingsPage.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SettingsPage.this, new String[]{
                    READ_EXTERNAL_STORAGE
            }, 101);
            blurrSwitch.setChecked(false);
        }
    }
}
