/*
 * Static helpers shared across the launcher. Most methods read or write one setting in the
 * SharedPreferences returned by MainActivity.getSharedPreferences. List data (home pages, home
 * grid cells, hidden, locked, recent and custom-icon lists) goes through ArrayHelper: each call
 * reads the whole list, changes it and saves it back. Home-grid cells are strings joined by "//",
 * with EMPTY_BOX marking a free cell, and changes to the current page are announced by a local
 * broadcast. Other helpers resolve and shape app icons, show dialogs, open store pages and load an
 * interstitial ad.
 */
package zennotec.launcher.winlauncher11;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserHandle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Random;

/**
 * Every member is static and the class keeps no instance state, but several public static fields
 * are not final, so any caller can reassign them and every reader then sees the new value.
 */
public class Constants {

    /**
     * Fallback accent color, parsed by getAccentColor only when nothing is stored under the
     * preference key "COLOR_1". That key is the literal text, not this field's value.
     */
    private static String DEFAULT_ACCENT_COLOR = "#0078d4";
    public static String FIRST_TIME_LAUNCHER = "FIRST_TIME_LAUNCHER";
    /**
     * ArrayHelper key of the custom icon list. Each entry has the form
     * "ComponentInfo{package/class}//icon package//numeric resource id", as getAppIcon splits it.
     */
    public static String CUSTOM_ICONS_LIST = "CUSTOM_ICONS_LIST";
    /**
     * Alphabet for getRandomString: the 10 digits plus the 26 lowercase letters, 36 symbols in
     * all.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    /**
     * ArrayHelper key for the package names handled by getHiddenList, addAppTohiddenList and
     * unhideApp.
     */
    public static final String HIDDEN_APPS_LIST = "HIDDEN_APPS_LIST";
    public static final String SKU_INAPP = "win11.prime.upgrade";
    public static String backgroundBlurEffectColor = "#20efefef";
    public static final String APP_SD_FOLDER = "";
    public static final String EXTENTION_WALL = "/com_11_zennotec_wallpaper.jpeg";
    /**
     * Matches the literal preference key that getHomeAppSize reads.
     */
    public static final String HOME_APPS_SIZE = "HOME_APPS_SIZE";

    public static final String MyPrefrences = "Mypref";

    /**
     * Reads the stored accent color, or parses DEFAULT_ACCENT_COLOR when none is stored, and
     * scales only its alpha by the given factor through adjustAlpha. For example, an opaque stored
     * color with alpha 0.5 comes back with alpha round(255 * 0.5) = 128.
     */
    public static int getAccentColor(Context context, float alpha) {
        return adjustAlpha(MainActivity.getSharedPreferences(context).getInt("COLOR_1", Color.parseColor(DEFAULT_ACCENT_COLOR)), alpha);
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue. The factor should stay between
     * 0 and 1 so the result stays in 0..255; for example, alpha 128 with factor 0.25 gives 32.
     */
    public static int adjustAlpha(@ColorInt int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Writes under the same "COLOR_1" key that getAccentColor reads. apply() writes to disk in the
     * background, but the new value is visible to readers of the same preferences at once.
     */
    public static void setAccentColor(Context context, int accent_color) {
        MainActivity.getSharedPreferences(context).edit().putInt("COLOR_1", accent_color).apply();
    }

    /**
     * Multiplies each RGB channel by the factor and keeps alpha, so factors below 1 darken and
     * factors above 1 lighten. Values above 255 are capped: red 200 at factor 1.5 gives 300, which
     * becomes 255, and at factor 0.8 it gives 160.
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * Guarantees at least one home page. When the stored list is empty, a single
     * "HOME_APPS_PAGE_1" entry is added and saved, so later callers read the same seeded list
     * instead of seeding again.
     */
    public static ArrayList<String> getHomePagesList(Context context) {

        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> list_page = myArrayHelper.getArray("HOME_PAGES_LIST");

        if (list_page.size() == 0) {
            list_page.add("HOME_APPS_PAGE_1");
            myArrayHelper.saveArray("HOME_PAGES_LIST", list_page);
        }

        return list_page;
    }

    /**
     * Appends the name after the existing pages without checking for duplicates. It does not seed
     * the default page, so calling this on an empty store leaves only the new name.
     */
    public static void addNewHomePage(Context context, String name) {

        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> list_page = myArrayHelper.getArray("HOME_PAGES_LIST");

        list_page.add(name);

        myArrayHelper.saveArray("HOME_PAGES_LIST", list_page);
    }

    /**
     * Refuses to remove the only page and shows a toast instead, so the list never drops below one
     * entry through this method. position must be a valid index into the stored list, or
     * ArrayList.remove throws.
     */
    public static void removeNewHomePage(Context context, int position) {

        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> list_page = myArrayHelper.getArray("HOME_PAGES_LIST");

        if (list_page.size() == 1) {
            Toast.makeText(context, "Unable to remove page.", Toast.LENGTH_SHORT).show();
        } else {
            list_page.remove(position);

            myArrayHelper.saveArray("HOME_PAGES_LIST", list_page);
        }
    }

    /**
     * The stored value is either one of the built-in names DEFAULT, DEFAULT_BOLD or MONOSPACE,
     * matched case-insensitively, or a path inside the app's assets, with "ibm_medium.ttf" as the
     * default. createFromAsset throws a RuntimeException when the asset does not exist.
     */
    public static Typeface getTypeface(Context context) {
        String oldTypeface = MainActivity.getSharedPreferences(context).getString("my_typeface", "ibm_medium.ttf");
        // This initial value is always replaced by one of the branches below.
        Typeface typeface = Typeface.DEFAULT;
        if (oldTypeface.equalsIgnoreCase("DEFAULT")) {
            typeface = Typeface.DEFAULT;
        } else if (oldTypeface.equalsIgnoreCase("DEFAULT_BOLD")) {
            typeface = Typeface.DEFAULT_BOLD;
        } else if (oldTypeface.equalsIgnoreCase("MONOSPACE")) {
            typeface = Typeface.MONOSPACE;
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), oldTypeface);
        }

        return typeface;
    }


    public static final int ONE_SECOND_POSt_DELAYED = 500;
    public static final int HOME_APPS_NUMBER_ALLOWED = 20;

    public static final String LOCKED_APPS_LIST = "LOCKED_APPS_LIST";
    public static String DRAG_VIEW_FOLDER_TAG = "DRAG_VIEW_FOLDER_TAG";
    public static String STILL_VIEW_FOLDER_TAG = "STILL_VIEW_FOLDER_TAG";
    /**
     * The string value is "DRAG_VIEW_TAG", not the field's name; code comparing tags must use the
     * field, not its name.
     */
    public static String DRAG_VIEW_APP_TAG = "DRAG_VIEW_TAG";
    public static String STILL_VIEW_APP_TAG = "STILL_VIEW_TAG";
    /**
     * Marker text for a free home-grid cell. getHomeAppsList fills new pages with it, and
     * addAppToHome and addFolderToHome replace the first case-insensitive match.
     */
    public static String EMPTY_BOX = "EMPTY_BOX";

    /**
     * Cells built by addAppToHome have the form TAG_APP//package//launch name//user hash code.
     */
    public static String TAG_APP = "TAG_APP";//tag of app apears at the home screen
    public static String TAG_CONTACT = "TAG_CONTACT";
    /**
     * Cells built by addFolderToHome have the form TAG_FOLDER//10-character random id//folder
     * name.
     */
    public static String TAG_FOLDER = "TAG_FOLDER";//tag of folder appears at the home screen
    public static String TAG_WIDGET = "TAG_WIDGET";
    public static final String TAG_WIDGETS_ARRAY = "TAG_WIDGETS_ARRAY";
    public static RelativeLayout REMOVEVIEW2;
    public static ImageView REMOVEVIEW;


    /**
     * A single flag shared by every caller in the process. Nothing in this class sets or clears
     * it.
     */
    public static boolean WIDGET_LONG_CLICK = false;
    public static RelativeLayout WIDGET_LONG_CLICK_LAY;
    public static final String MY_GIF = "/win_11_zennotec_live.mp4";

    /**
     * isItemPurchased treats any build running under this package name as already purchased,
     * whatever the stored flag says.
     */
    public static final String PAID_PACKAGE = "zennotec.launcher.winlauncher11.prime";
    public static boolean SHOW_PRIME_OWN = false;
    public static String BASE_URL = System.getProperty("launcher.base_url", "https://vendor.example/");


    /**
     * ORs in a full alpha byte and leaves RGB untouched, so 0x40123456 becomes 0xFF123456 and an
     * already opaque color is returned unchanged.
     */
    public static int noAlphaColor(int color) {
        return color | 0xFF000000;
    }


    /**
     * Builds an oval badge drawable. The literal setting "SYNC_WITH_PRIME" becomes solid red; any
     * other value is parsed as a color string, and Color.parseColor throws
     * IllegalArgumentException on text it cannot parse. When notifications are off,
     * getNotificationColor returns a fully transparent color, so the badge is still built but
     * cannot be seen.
     */
    public static Drawable getNotificationIcon(Context context) {
        String noti_color = getNotificationColor(context);
        if (noti_color.equalsIgnoreCase("SYNC_WITH_PRIME")) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.RED);
            return shape;
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.parseColor(noti_color));
            return shape;
        }
    }

    /**
     * Defaults to 4 when nothing has been stored.
     */
    public static int getNotificationSize(Context context) {
        return MainActivity.getSharedPreferences(context).getInt("NOTI_SIZE", 4);
    }

    public static void setNotificationSize(Context context, int value) {
        MainActivity.getSharedPreferences(context).edit().putInt("NOTI_SIZE", value).apply();
    }

    /**
     * Returns the stored badge color, default "#c70d00", only when isNotification returns "on"
     * (ignoring case). Any other state returns transparent, so callers never need to check the
     * switch separately.
     */
    public static String getNotificationColor(Context context) {
        SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(context);
        String color;
        if (isNotification(context).equalsIgnoreCase("on")) {
            color = sharedPreferences.getString("NOTI_COLOR", "#c70d00");
        } else {
            color = "#00000000";//transparent color
        }
        return color;
    }

    public static void setNotificationColor(Context context, String value) {
        MainActivity.getSharedPreferences(context).edit().putString("NOTI_COLOR", value).apply();
    }

    /**
     * The on/off state is stored as text, not as a boolean, and defaults to "off". Readers compare
     * it case-insensitively against "on", so any other value counts as off.
     */
    public static String isNotification(Context context) {
        return MainActivity.getSharedPreferences(context).getString("NOTI_ON_OFF", "off");
    }

    public static void setNotificationOnOff(Context context, String value) {
        MainActivity.getSharedPreferences(context).edit().putString("NOTI_ON_OFF", value).apply();
    }

    /**
     * Does nothing for a null activity. When no view has focus, requireNonNull throws, the empty
     * catch swallows it, and no keyboard is hidden because there is no window token to use.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                //Find the currently focused view, so we can grab the correct window token from it.
                View view = Objects.requireNonNull(activity.getCurrentFocus());
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reports purchased when the running package name equals PAID_PACKAGE, ignoring case;
     * otherwise it returns the "win_prime" flag, which defaults to false.
     */
    public static boolean isItemPurchased(Context context) {

        if (context.getPackageName().equalsIgnoreCase(PAID_PACKAGE)) {
            return true;
        }

        if (context.getPackageName().equalsIgnoreCase(PAID_PACKAGE)) {
            return true;
        }

        return MainActivity.getSharedPreferences(context).getBoolean("win_prime", false);
    }

    /**
     * Sets the same "win_prime" flag that isItemPurchased falls back to, and loadAd skips ads
     * while it is true.
     */
    public static void setItemPurchased(Context context, boolean value) {
        MainActivity.getSharedPreferences(context).edit().putBoolean("win_prime", value).apply();
    }

    /**
     * Removes duplicates through a HashSet, which also drops the stored order, and saves only when
     * the package is new. Example: stored [a, b, a] plus c is saved as a and b in set order
     * followed by c; adding a saves nothing and leaves the stored duplicates in place.
     */
    public static void addToLockList(Context context, String packageName) {
        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> lockedApps = myArrayHelper.getArray(LOCKED_APPS_LIST);

        HashSet<String> set = new HashSet<>();
        set.addAll(lockedApps);
        lockedApps.clear();
        lockedApps.addAll(set);

        if (!lockedApps.contains(packageName)) {
            lockedApps.add(packageName);
            myArrayHelper.saveArray(LOCKED_APPS_LIST, lockedApps);
        }
    }

    /**
     * ArrayList.remove(Object) removes only the first entry equal to the name, compared
     * case-sensitively. The list is saved even when nothing matched.
     */
    public static void removeFromLockedList(Context context, String packageName) {
        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> lockedApps = myArrayHelper.getArray(LOCKED_APPS_LIST);

        lockedApps.remove(packageName);

        myArrayHelper.saveArray(LOCKED_APPS_LIST, lockedApps);
    }

    public static ArrayList<String> getLockedList(Context context) {
        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> lockedApps = myArrayHelper.getArray(LOCKED_APPS_LIST);

        return lockedApps;
    }


    /**
     * Returns quietly for a null activity. Both buttons log a "billingDialog" analytics event
     * naming the click before acting. The purchase button opens BillingActivity and then dismisses
     * the dialog; the close button only dismisses it.
     */
    public static void showPrimeDialog(Activity context) {

        if (context == null) return;

        int width = context.getResources().getDisplayMetrics().widthPixels;

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.prime_dialog);

        TextView btn = dialog.findViewById(R.id.purchase_btn);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#174bd4"));
        // The corner radius is 7% of the screen width in integer pixels: a 1080-pixel-wide screen
        // gives 7 * 1080 / 100 = 75, with the fraction truncated.
        shape.setCornerRadius(7*width/100);

        btn.setBackground(shape);

        ImageView close_btn = dialog.findViewById(R.id.close_dialog);


        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 Bundle b = new Bundle();
                b.putString("billingDialog", "closeButtonClick");
                MainActivity.getFirebaseAnalytics(context).logEvent("billingDialog", b);
                dialog.dismiss();
            }
        });


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putString("billingDialog", "purchaseClick");
                MainActivity.getFirebaseAnalytics(context).logEvent("billingDialog", b);
                Intent i = new Intent(context, BillingActivity.class);
                context.startActivity(i);
                if(dialog!=null) dialog.dismiss();

            }
        });

        dialog.show();

    }



    /**
     * Returns true when any network whose type name is "WIFI" or "MOBILE" (ignoring case) reports
     * connected. Networks of any other type name are never counted, even when they are connected.
     */
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo(); //deprecated in API level 23
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        for (NetworkInfo ni : networkInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }

        if (haveConnectedWifi || haveConnectedMobile) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The source is stored as one string, a display name and a feed URL joined by "---". The
     * default is built the same way, so callers always split one format.
     */
    public static String getNewsSource(Context context) {
        return MainActivity.getSharedPreferences(context).getString("news_source", "Yahoo News---" + "https://news.yahoo.com/rss/");
    }

    public static void setNewsSource(Context context, String name, String value) {
        // Joins name and value with "---", the same separator as the default in getNewsSource.
        MainActivity.getSharedPreferences(context).edit().putString("news_source", name + "---" + value).apply();
    }

    /**
     * Defaults to false until setDoubleTapOn stores a value.
     */
    public static boolean isDoubleTapOn(Context context) {
        return MainActivity.getSharedPreferences(context).getBoolean("double_tap_on", false);
    }

    public static void setDoubleTapOn(Context context, boolean value) {
        MainActivity.getSharedPreferences(context).edit().putBoolean("double_tap_on", value).apply();
    }

    /**
     * Walks the enabled services of every feedback type and matches one whose package is this app
     * and whose class name equals the given service's fully qualified name. A missing
     * AccessibilityManager, or no match, gives false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> service) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am != null) {
            for (AccessibilityServiceInfo enabledService : am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
                ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
                if (enabledServiceInfo.packageName.equals(context.getPackageName()) && enabledServiceInfo.name.equals(service.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows a bottom sheet. OK opens accessibility settings and then dismisses; cancel only
     * dismisses. Every dismissal, by button or otherwise, resets the activity's navigation bar to
     * transparent. A null activity makes requireNonNull throw in that listener.
     */
    public static void showAccessibilityDialog(Activity context) {

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.show_acc_dialog);

        Button ok = dialog.findViewById(R.id.button8);
        Button cancel = dialog.findViewById(R.id.button9);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (Objects.requireNonNull(context).getWindow() != null) {
                    context.getWindow().setNavigationBarColor(Color.parseColor("#00000000"));
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAccess(context);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, and
     * FLAG_ACTIVITY_NO_HISTORY keeps the settings screen off the back stack once the user leaves
     * it. The action text equals the platform's accessibility settings action.
     */
    public static void goToAccess(Context context) {
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * The value must be one of the built-in names or an asset path, as getTypeface reads it.
     */
    public static void setTypeface(Context context, String s) {
        MainActivity.getSharedPreferences(context).edit().putString("my_typeface", s).apply();
    }

    /**
     * Counts calls in "rate_ask_int" until "rate_me_shown" becomes true. When the count passes 30
     * it is reset to -20 and the dialog appears, so the first prompt comes on the 31st call and
     * each later one after 51 more calls (-19 up to 31). Cancel does not set the flag, so the
     * prompt keeps returning until OK is pressed.
     */
    public static void showRateMeDialog(Activity context) {
        SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(context);
        boolean rate_me_shown = sharedPreferences.getBoolean("rate_me_shown", false);
        int num = sharedPreferences.getInt("rate_ask_int", 0);
        if (!rate_me_shown) {
            ++num;
            sharedPreferences.edit().putInt("rate_ask_int", num).apply();
            if (num > 30) {
                sharedPreferences.edit().putInt("rate_ask_int", -20).apply();


                final Dialog rateDialog = new Dialog(context);
                rateDialog.setContentView(R.layout.rate_dialog_lay);

                RatingBar bar = rateDialog.findViewById(R.id.ratingBar);
                bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                    }
                });
                Button ok = rateDialog.findViewById(R.id.button4);
                Button cancel = rateDialog.findViewById(R.id.button5);


                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens this app's own store page, with google_play set to true, and marks
                        // the prompt as shown so the counter is never checked again.
                        goToMyApp(context, true, context.getPackageName());
                        sharedPreferences.edit().putBoolean("rate_me_shown", true).apply();
                        rateDialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rateDialog.dismiss();
                    }
                });
                rateDialog.show();
                // Once set, back presses and outside touches no longer close the dialog, so only
                // its two buttons can dismiss it.
                rateDialog.setCancelable(false);
            }
        }
    }

    /**
     * The key is spelled "window_oreintation_changed". The getter and setter must both keep this
     * exact text, or values already stored become unreadable.
     */
    public static boolean showAdOrientationChanged(Context context) {
        return MainActivity.getSharedPreferences(context).getBoolean("window_oreintation_changed", false);
    }

    public static void setShowAdOrientationChanged(Context context, boolean value) {
        MainActivity.getSharedPreferences(context).edit().putBoolean("window_oreintation_changed", value).apply();
    }


    /**
     * Builds a UserHandle from a raw user id by writing the int into a pooled Parcel and reading
     * it back through UserHandle.readFromParcel. setDataPosition(0) rewinds the parcel so the read
     * starts at the int that was just written, and recycle returns the parcel to the pool.
     */
    public static UserHandle getUserHandle(int n) {
        Parcel p = Parcel.obtain();
        p.writeInt(n);
        p.setDataPosition(0);
        UserHandle user = UserHandle.readFromParcel(p);
        p.recycle();
        return user;
    }

    /**
     * Returns the installed app's label, or "(unknown)" when the package is not found; the lookup
     * exception is swallowed, so no error reaches the caller.
     */
    public static String getAppName(Context ctx, String pname) {
        PackageManager packageManager = ctx.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(pname, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        final String title = ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)").toString();
        return title;
    }

    /**
     * Below Android O (API 26) adaptive icons are always reported off, whatever is stored. From O
     * onward the stored flag is used, and it defaults to true.
     */
    public static boolean isAdaptiveIcon(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return MainActivity.getSharedPreferences(context).getBoolean("is_adaptive_icon", true);
        } else {
            return false;
        }
    }

    public static void setAdaptiveIcon(Context context, boolean value) {
        MainActivity.getSharedPreferences(context).edit().putBoolean("is_adaptive_icon", value).apply();
    }

    /**
     * Copies the stored entries into a new list before returning, so callers add to the returned
     * list and not to the object ArrayHelper gave back.
     */
    public static ArrayList<String> getCustomList(Context context) {
        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> customIconsList = myArrayHelper.getArray(CUSTOM_ICONS_LIST);

        ArrayList<String> customIconsList2 = new ArrayList<String>();
        customIconsList2.addAll(customIconsList);

        return customIconsList2;
    }

    /**
     * Always appends and never replaces an older entry for the same component. Because getAppIcon
     * stops at the first entry that loads, an earlier loadable entry keeps winning over a newer
     * one.
     */
    public static void addToCustomList(String value, Context context) {
        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> customIconsList_old = myArrayHelper.getArray(CUSTOM_ICONS_LIST);
        ArrayList<String> customIconsList2 = new ArrayList<String>();
        customIconsList2.addAll(customIconsList_old);

        customIconsList2.add(value);

        myArrayHelper.saveArray(CUSTOM_ICONS_LIST, customIconsList2);
    }

    /**
     * Every branch first scans the custom-icon list for this component and loads the first entry
     * whose resource loads from its icon package. Without one, it uses the icon pack through
     * MyIconManager, or the app's own icon, or the adaptive flattening of AppIconHelperV26,
     * depending on the branch. Each entry must split into at least three "//" parts with a decimal
     * resource id, or the scan throws.
     */
    public static Drawable getAppIcon(Context context, String pname, String classname, String icon_pack_str) {

        Drawable iconDrawable = null;

        // An icon pack counts as chosen unless the setting is empty or "default_app"; this test
        // wins over the adaptive-icon setting.
        if (!icon_pack_str.equalsIgnoreCase("") && !icon_pack_str.equalsIgnoreCase("default_app")) {

            // Builds the same "ComponentInfo{package/class}" text that entries in the custom list
            // begin with, and the comparison ignores case.
            String component_name = "ComponentInfo{" + pname + "/" + classname + "}";
            ArrayList<String> customIcons = getCustomList(context);
            Log.e("customListSize", "" + customIcons.size());
            for (int i = 0; i < customIcons.size(); i++) {
                String[] returnedValue = customIcons.get(i).split("//");
                String component = returnedValue[0];
                String package_name = returnedValue[1];
                String drawable_res_id = returnedValue[2];

                if (component_name.equalsIgnoreCase(component)) {
                    try {
                        PackageManager pkManager = context.getPackageManager();
                        Resources res2 = pkManager.getResourcesForApplication(package_name);
                        try {
                            // A missing resource leaves iconDrawable null, so the loop goes on and
                            // a later entry for the same component can still supply the icon.
                            iconDrawable = res2.getDrawable(Integer.parseInt(drawable_res_id));
                        } catch (Resources.NotFoundException e) {
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // handle exception
                        e.printStackTrace();
                    }
                    if (iconDrawable != null) {
                        break;
                    }
                }
            }

            // Without a custom icon, the icon pack gets the app's own icon to work from. When the
            // pack gives nothing back, the plain application icon is used. If the package itself
            // is not installed, null is returned.
            if (iconDrawable == null) {
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pname, 0);
                    Drawable icon = context.getPackageManager().getApplicationIcon(ai);
                    iconDrawable = MyIconManager.getDrawableIconForPackage2(context, icon_pack_str, pname, classname, icon);
                    if (iconDrawable == null) {
                        iconDrawable = context.getPackageManager().getApplicationIcon(ai);
                    }
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return iconDrawable;
            } else {
                return iconDrawable;
            }


        } else if (Constants.isAdaptiveIcon(context)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String component_name = "ComponentInfo{" + pname + "/" + classname + "}";
                ArrayList<String> customIcons = getCustomList(context);
                for (int i = 0; i < customIcons.size(); i++) {
                    String[] returnedValue = customIcons.get(i).split("//");
                    String component = returnedValue[0];
                    String package_name = returnedValue[1];
                    String drawable_res_id = returnedValue[2];

                    if (component_name.equalsIgnoreCase(component)) {
                        try {
                            PackageManager pkManager = context.getPackageManager();
                            Resources res2 = pkManager.getResourcesForApplication(package_name);
                            try {
                                iconDrawable = res2.getDrawable(Integer.parseInt(drawable_res_id));
                            } catch (Resources.NotFoundException e) {
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // handle exception
                            e.printStackTrace();
                        }
                        if (iconDrawable != null) {
                            break;
                        }
                    }
                }

                // Without a custom icon, AppIconHelperV26 flattens the app icon into a bitmap, and
                // that bitmap is wrapped as a BitmapDrawable using this app's resources. An icon it
                // cannot flatten is used as it is; a missing package gives null.
                if (iconDrawable == null) {
                    Drawable drawable2 = null;
                    Bitmap mBitmap = AppIconHelperV26.getAppIcon(context, context.getPackageManager(), pname);
                    if (mBitmap != null) {
                        drawable2 = new BitmapDrawable(context.getResources(), mBitmap);
                    } else {
                        try {
                            drawable2 = context.getPackageManager().getApplicationIcon(pname);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    iconDrawable = drawable2;
                    return iconDrawable;
                } else {
                    return iconDrawable;
                }

            } else {

                String component_name = "ComponentInfo{" + pname + "/" + classname + "}";
                ArrayList<String> customIcons = getCustomList(context);
                Log.e("customListSize", "" + customIcons.size());
                for (int i = 0; i < customIcons.size(); i++) {
                    String[] returnedValue = customIcons.get(i).split("//");
                    String component = returnedValue[0];
                    String package_name = returnedValue[1];
                    String drawable_res_id = returnedValue[2];

                    if (component_name.equalsIgnoreCase(component)) {
                        try {
                            PackageManager pkManager = context.getPackageManager();
                            Resources res2 = pkManager.getResourcesForApplication(package_name);
                            try {
                                iconDrawable = res2.getDrawable(Integer.parseInt(drawable_res_id));
                            } catch (Resources.NotFoundException e) {
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // handle exception
                            e.printStackTrace();
                        }
                        if (iconDrawable != null) {
                            break;
                        }
                    }
                }

                if (iconDrawable == null) {
                    try {
                        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pname, 0);
                        Drawable icon = context.getPackageManager().getApplicationIcon(ai);
                        iconDrawable = MyIconManager.getDrawableIconForPackage2(context, icon_pack_str, pname, classname, icon);
                        if (iconDrawable == null) {
                            iconDrawable = context.getPackageManager().getApplicationIcon(ai);
                        }
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    return iconDrawable;
                } else {
                    return iconDrawable;
                }

            }


        } else {

            String component_name = "ComponentInfo{" + pname + "/" + classname + "}";
            ArrayList<String> customIcons = getCustomList(context);
            for (int i = 0; i < customIcons.size(); i++) {
                String[] returnedValue = customIcons.get(i).split("//");
                String component = returnedValue[0];
                String package_name = returnedValue[1];
                String drawable_res_id = returnedValue[2];

                if (component_name.equalsIgnoreCase(component)) {
                    try {
                        PackageManager pkManager = context.getPackageManager();
                        Resources res2 = pkManager.getResourcesForApplication(package_name);
                        try {
                            iconDrawable = res2.getDrawable(Integer.parseInt(drawable_res_id));
                        } catch (Resources.NotFoundException e) {
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // handle exception
                        e.printStackTrace();
                    }
                    if (iconDrawable != null) {
                        break;
                    }
                }
            }

            if (iconDrawable == null) {
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pname, 0);
                    Drawable icon = context.getPackageManager().getApplicationIcon(ai);
                    iconDrawable = MyIconManager.getDrawableIconForPackage2(context, icon_pack_str, pname, classname, icon);
                    if (iconDrawable == null) {
                        iconDrawable = context.getPackageManager().getApplicationIcon(ai);
                    }
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return iconDrawable;
            } else {
                return iconDrawable;
            }

        }

    }

    /**
     * Fills the first free cell of the current page with TAG_APP//package//launch
     * name//user hash code and saves the page. When the page has no free cell, nothing is saved.
     */
    public static void addAppToHome(Context context, PInfo pInfo) {

        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> home_list = myArrayHelper.getArray(MainActivity.CURRENT_HOME_PAGE);

        for (int i = 0; i < home_list.size(); ++i) {
            if (home_list.get(i).equalsIgnoreCase(Constants.EMPTY_BOX)) {
                home_list.set(i, TAG_APP + "//" + pInfo.getPname() + "//" + pInfo.getLaunchName() + "//" + pInfo.getUser_hash_code());
                myArrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, home_list);
                break;
            }
        }


        // The refresh broadcast goes out even when no free cell was found and nothing changed.
        sendMessageHomeApp(context);

    }

    /**
     * Checks the usage-stats app-op for this app's own uid and package. Only MODE_ALLOWED counts
     * as granted, so the default mode, a missing package or a null context all give false.
     */
    public static boolean isAccessGranted(Context context) {
        boolean granted = false;
        if (context != null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    granted = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return granted;
    }

    /**
     * Places a folder with a new 10-character random id in the first free cell. The save, the
     * toast and the refresh broadcast all happen only when such a cell exists; otherwise the call
     * has no effect at all.
     */
    public static void addFolderToHome(Context context, String folder_name) {

        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> home_list = myArrayHelper.getArray(MainActivity.CURRENT_HOME_PAGE);

        for (int i = 0; i < home_list.size(); ++i) {
            if (home_list.get(i).equalsIgnoreCase(Constants.EMPTY_BOX)) {
                home_list.set(i, TAG_FOLDER + "//" + getRandomString(10) + "//" + folder_name);
                myArrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, home_list);
                Toast.makeText(context, "New Folder Added", Toast.LENGTH_SHORT).show();
                sendMessageHomeApp(context);
                break;
            }
        }

    }

    /**
     * Uses the current page name as the broadcast action, and LocalBroadcastManager delivers it
     * only to receivers registered for that action within this process.
     */
    private static void sendMessageHomeApp(Context context) {

        ApplyChanges.sendMessageHomePage(context, MainActivity.CURRENT_HOME_PAGE);
    }

    /**
     * Builds a new Random on each call and draws each character from the 36-symbol alphabet, so a
     * 10-character id has 36^10 possible values. A size of 0 gives an empty string.
     */
    public static String getRandomString(int sizeOfRandomString) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }


    /**
     * Builds one settings tile: a tinted icon above a centred label. main_side is the display
     * height in landscape and the width in portrait. Example: portrait width 1080 gives an icon
     * 151 pixels square with 32 pixels padding, and a tile of 345 by 324 on a phone or 270 by 270
     * on a tablet, all with integer division.
     */
    public static LinearLayout getSettingsLay(Context context, String app_name, int image, int color) {

        Typeface tf = getTypeface(context);

        int main_side = 0;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //the device is in landscape mode here...

            main_side = context.getResources().getDisplayMetrics().heightPixels;

        } else {
            //the device is in portrait mode here...

            main_side = context.getResources().getDisplayMetrics().widthPixels;
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(main_side * 14 / 100, main_side * 14 / 100));
        imageView.setImageResource(image);
        imageView.setPadding(main_side * 3 / 100, main_side * 3 / 100, main_side * 3 / 100, main_side * 3 / 100);
        // MULTIPLY multiplies the drawable's pixels by the given color, so white areas take on
        // that color and transparent areas stay transparent.
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        linearLayout.addView(imageView);

        TextView textView = new TextView(context);
        textView.setText(app_name);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(tf);
        textView.setTextColor(Color.parseColor("#222222"));
        linearLayout.addView(textView);

        // The tablet check picks a square tile at 25%, while phones get 32% width by 30% height.
        if (MainActivity.isTab(context)) {
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(main_side * 25 / 100, main_side * 25 / 100));
        } else {
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(main_side * 32 / 100, main_side * 30 / 100));
        }
        linearLayout.setGravity(Gravity.CENTER);
        return linearLayout;

    }




    /**
     * Reports whether the package is installed; a NameNotFoundException is the only way to get
     * false.
     */
    public static boolean isPackageExisted(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Opens the store app by its URI scheme first, then falls back to the store's web page, then
     * shows a toast. google_play picks the Play Store addresses; false picks the other store's
     * pair. No NEW_TASK flag is added, so the context should be an Activity.
     */
    public static void goToMyApp(Context context, boolean google_play, String my_package) {

        String sourceStore = "amzn://apps/android?p=";
        String notSourceStore = "http://www.amazon.com/gp/mas/dl/android?p=";


        if (google_play) {
            sourceStore = "market://details?id=";
            notSourceStore = "http://play.google.com/store/apps/details?id=";
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sourceStore + my_package)));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notSourceStore + my_package)));
            } catch (android.content.ActivityNotFoundException anfe2) {
                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The size is stored as a string, and an empty or missing value counts as 15. A non-numeric
     * stored value makes parseInt throw NumberFormatException. setAdaptiveShape and
     * setAdaptiveShapeDock change corner radii for specific sizes from 13 to 19.
     */
    public static int getHomeAppSize(Context context) {
        String oldSize = MainActivity.getSharedPreferences(context).getString("HOME_APPS_SIZE", "");
        if (oldSize.equalsIgnoreCase("")) {
            oldSize = "15";
        }

        return Integer.parseInt(oldSize);
    }

    /**
     * Seeds an empty list with 24 EMPTY_BOX cells and saves them, so every page starts with 24
     * slots for addAppToHome and addFolderToHome to fill.
     */
    public static ArrayList<String> getHomeAppsList(Context context, String listType) {
        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> home_apps = myArrayHelper.getArray(listType);
        if (home_apps.size() == 0) {
            for (int i = 0; i < 24; ++i) {
                home_apps.add(Constants.EMPTY_BOX);
            }
            myArrayHelper.saveArray(listType, home_apps);
        }
        return home_apps;
    }


    /**
     * Defaults to "default_app", which getAppIcon and the shape methods treat like an empty value:
     * no icon pack is chosen.
     */
    public static String getIconPackStr(Context context) {
        return MainActivity.getSharedPreferences(context).getString("icon_pack_str", "default_app");
    }

    public static void setIconPackStr(Context context, String value) {
        MainActivity.getSharedPreferences(context).edit().putString("icon_pack_str", value).apply();
    }

    public static ArrayList<String> getHiddenList(Context context) {
        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> hiddenApps = myArrayHelper.getArray(HIDDEN_APPS_LIST);

        return hiddenApps;
    }

    /**
     * Appends without a duplicate check, so the same package can be stored more than once.
     */
    public static void addAppTohiddenList(Context context, String packageName) {
        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> hiddenApps = myArrayHelper.getArray(HIDDEN_APPS_LIST);
        hiddenApps.add(packageName);
        myArrayHelper.saveArray(HIDDEN_APPS_LIST, hiddenApps);
    }

    /**
     * Removes only the first exact match, so a package added twice stays in the list after one
     * call.
     */
    public static void unhideApp(Context context, String packageName) {
        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> hiddenApps = myArrayHelper.getArray(HIDDEN_APPS_LIST);
        hiddenApps.remove(packageName);
        myArrayHelper.saveArray(HIDDEN_APPS_LIST, hiddenApps);
    }

    /**
     * Opens UninstallActivity with the package in the "package_name" extra; no task flag is added,
     * so the context should be an Activity.
     */
    public static void uninstallApp(Context context, String packageName) {
        Intent i = new Intent(context, UninstallActivity.class);
        i.putExtra("package_name", packageName);
        context.startActivity(i);
    }

    /**
     * Defaults to true when no value has been stored.
     */
    public static boolean isPortrait(Context context) {
        return MainActivity.getSharedPreferences(context).getBoolean("isPortrait", true);
    }

    public static void setPortrait(Context context, boolean value) {
        MainActivity.getSharedPreferences(context).edit().putBoolean("isPortrait", value).apply();
    }
    /**
     * The stored key reads "isAllAppsListView" even though the methods say grid. Getter and setter
     * must keep the same key, and the default is false.
     */
    public static boolean isAllAppsGrid(Context context) {
        return MainActivity.getSharedPreferences(context).getBoolean("isAllAppsListView", false);
    }

    public static void setAllAppsGrid(Context context, boolean value) {
        MainActivity.getSharedPreferences(context).edit().putBoolean("isAllAppsListView", value).apply();
    }
    /**
     * Defaults to false, so the blur effect stays off until set.
     */
    public static boolean isBlurrEffectOn(Context context) {
        return MainActivity.getSharedPreferences(context).getBoolean("isBlurrEffectOn", false);
    }

    public static void setBlurrEffectOn(Context context, boolean value) {
        MainActivity.getSharedPreferences(context).edit().putBoolean("isBlurrEffectOn", value).apply();
    }
    /**
     * Defaults to true, so alphabetic order is on until set.
     */
    public static boolean isAllAppsAlphabetic(Context context) {
        return MainActivity.getSharedPreferences(context).getBoolean("isAllAppsAlphabetic", true);
    }

    public static void setAllAppsAlphabetic(Context context, boolean value) {
        MainActivity.getSharedPreferences(context).edit().putBoolean("isAllAppsAlphabetic", value).apply();
    }

    /**
     * Search switches are stored as "yes"/"no" text; any value other than "yes" (ignoring case)
     * means off. App and recent-app search default to on, contact searches to off.
     */
    public static boolean isAppSearchEnabled(Context context) {
        if(MainActivity.getSharedPreferences(context).getString("isAppSearchEnabled","yes").equalsIgnoreCase("yes")){
            return true;
        }
        return false;
    }
    public static boolean isRecentAppSearchEnabled(Context context) {
        if(MainActivity.getSharedPreferences(context).getString("isRecentAppSearchEnabled","yes").equalsIgnoreCase("yes")){
            return true;
        }
        return false;
    }

    public static boolean isContactSearchEnabled(Context context) {
        if(MainActivity.getSharedPreferences(context).getString("isContactSearchEnabled","no").equalsIgnoreCase("yes")){
            return true;
        }
        return false;
    }
    public static boolean isContactRecentSearchEnabled(Context context) {
        if(MainActivity.getSharedPreferences(context).getString("isContactRecentSearchEnabled","no").equalsIgnoreCase("yes")){
            return true;
        }
        return false;
    }

    /**
     * Unlike the other search setters, this one also shows a toast naming the new state.
     */
    public static void setAppSearchEnabled(Context context, boolean value) {
        SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(context);
        if(value){
            sharedPreferences.edit().putString("isAppSearchEnabled", "yes").apply();
            Toast.makeText(context,"App Search Enabled",Toast.LENGTH_SHORT).show();
        }else{
            sharedPreferences.edit().putString("isAppSearchEnabled", "no").apply();
            Toast.makeText(context,"App Search Disabled",Toast.LENGTH_SHORT).show();

        }
    }

    public static void setAppSearchRecentEnabled(Context context, boolean value) {
        SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(context);
        if(value){
            sharedPreferences.edit().putString("isRecentAppSearchEnabled", "yes").apply();
        }else{
            sharedPreferences.edit().putString("isRecentAppSearchEnabled", "no").apply();

        }
    }

    public static void setContactSearchEnabled(Context context, boolean value) {
        SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(context);
        if(value){
            sharedPreferences.edit().putString("isContactSearchEnabled", "yes").apply();
        }else{
            sharedPreferences.edit().putString("isContactSearchEnabled", "no").apply();

        }
    }

    public static void setContactRecentSearchEnabled(Context context, boolean value) {
        SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(context);
        if(value){
            sharedPreferences.edit().putString("isContactRecentSearchEnabled", "yes").apply();
        }else{
            sharedPreferences.edit().putString("isContactRecentSearchEnabled", "no").apply();

        }
    }


    /**
     * Appends every search without removing duplicates or limiting the length, so the stored list
     * only grows.
     */
    public static void addToStringSearchedList(Context context, String text) {

        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> recentsList = myArrayHelper.getArray("SEARCHES_STRING");
        recentsList.add(text);
        myArrayHelper.saveArray("SEARCHES_STRING", recentsList);

    }

    /**
     * Removes the first entry equal to the value, ignoring case, then appends the value, so the
     * newest is always last. Example: [a, b, c] plus "B" becomes [a, c, B]. getRecentContactList
     * reverses this order to put the newest first.
     */
    public static void addToRecentContactList(Context context, String value) {

        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> recentsList = myArrayHelper.getArray("RECENT_CONTACTS");

        for (int i = 0; i < recentsList.size(); i++) {
            if (recentsList.get(i).equalsIgnoreCase(value)) {
                recentsList.remove(i);
                break;
            }
        }

        recentsList.add(value);

        myArrayHelper.saveArray("RECENT_CONTACTS", recentsList);

    }

    /**
     * Defaults to on ("yes"); only a stored value other than "yes" turns suggestions off.
     */
    public static boolean isSearchSugEnabled(Context context) {
        if(MainActivity.getSharedPreferences(context).getString("isSearchSugEnabled","yes").equalsIgnoreCase("yes")){
            return true;
        }
        return false;
    }

    /**
     * Same move-to-end as for contacts, but the match is exact and case-sensitive, and only the
     * first occurrence is removed.
     */
    public static void addToRecentAppsList(Context context, String value) {

        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> recentsList = myArrayHelper.getArray("RECENT_APPS");
        if(recentsList.contains(value)){
            recentsList.remove(value);
        }
        recentsList.add(value);
        myArrayHelper.saveArray("RECENT_APPS", recentsList);

    }


    /**
     * Reverses the list in place, so the most recently added contact comes first in the result.
     */
    public static ArrayList<String> getRecentContactList(Context context) {

        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> recentsList = myArrayHelper.getArray("RECENT_CONTACTS");
        Collections.reverse(recentsList);
        return recentsList;

    }

    /**
     * Reverses in place, so the most recently used app comes first.
     */
    public static ArrayList<String> getRecentAppsList(Context context) {

        ArrayHelper myArrayHelper = new ArrayHelper(context);
        ArrayList<String> recentsList = myArrayHelper.getArray("RECENT_APPS");
        Collections.reverse(recentsList);
        return recentsList;

    }



    /**
     * Defaults to true when no value has been stored.
     */
    public static boolean isAccentColorSync(Context context) {
        return MainActivity.getSharedPreferences(context).getBoolean("is_accent_color_sync", true);
    }

    public static void setAccentColorSync(Context context, boolean value) {
        MainActivity.getSharedPreferences(context).edit().putBoolean("is_accent_color_sync", value).apply();
    }


    /**
     * Skips purchasers and whatever canShowAd rejects. The "adShown" analytics event is logged
     * when the load is requested, before any ad loads or shows. A loaded ad is shown at once on
     * the given activity, with no later call needed.
     */
    public static void loadAd(Activity context) {

        if (isItemPurchased(context)) {
            return;
        }
        if (!canShowAd(context)) return;

        // A one-slot array lets the anonymous callbacks change the reference, since they may only
        // capture locals that are effectively final.
        final InterstitialAd[] mInterstitialAd = {null};
        AdRequest adRequest = new AdRequest.Builder().build();

        Bundle b = new Bundle();
        b.putString("adShown", "adShown");
        MainActivity.getFirebaseAnalytics(context).logEvent("adShown", b);


        InterstitialAd.load(context, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd[0] = interstitialAd;
                        Log.i("TAG", "onAdLoaded");

                        if (mInterstitialAd[0] != null) {
                            mInterstitialAd[0].show(context);
                        }

                        mInterstitialAd[0].setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd[0] = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd[0] = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("TAG", loadAdError.getMessage());
                        mInterstitialAd[0] = null;

                        // Puts the error's domain, numeric code and message into one line for the
                        // error log.
                        String error = String.format("domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());


                        Log.e("no_ad", error);
                    }
                });

    }

    /**
     * Turns an installed app's icon into a bitmap of its intrinsic size. A plain bitmap icon is
     * drawn inset on a flat background. An adaptive icon has its background and foreground drawn
     * full size, without the system mask. A vector icon is drawn as it is. Any other icon type, or
     * an unknown package, gives null.
     */
    public static class AppIconHelperV26 {

        public static Bitmap getAppIcon(Context ctx, PackageManager pm, String package_name) {

            Bitmap iconBitmap;

            try {
                Drawable d = pm.getApplicationIcon(package_name);
                if (d instanceof BitmapDrawable) {
                    Log.e("bitmap_drawable", package_name);
                    GradientDrawable g = new GradientDrawable();
                    g.setColor(Color.parseColor("#efefef"));
                    Drawable[] layer_2 = new Drawable[2];
                    layer_2[0] = g;
                    layer_2[1] = d;
                    LayerDrawable layerDrawable = new LayerDrawable(layer_2);


                    // Sizes are read before the insets are set, so the bitmap keeps the icon's own
                    // size and the 30-pixel insets shrink the icon inside it. A 192x192 icon is
                    // drawn in the central 132x132 area.
                    int width = layerDrawable.getIntrinsicWidth();
                    int height = layerDrawable.getIntrinsicHeight();

                    layerDrawable.setLayerInset(1, 30, 30, 30, 30);
                    layerDrawable.setLayerInset(0, 0, 0, 0, 0);

                    iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(iconBitmap);
                    layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    layerDrawable.draw(canvas);
                    return iconBitmap;
                }else if (d instanceof AdaptiveIconDrawable) {
                    Drawable backgroundDr = ((AdaptiveIconDrawable) d).getBackground();
                    Drawable foregroundDr = ((AdaptiveIconDrawable) d).getForeground();
                    if (foregroundDr == null) {
                        foregroundDr = ctx.getPackageManager().getApplicationIcon(package_name);
                    }
                    Log.e("adaptive_drawable", package_name);
                    // A missing background layer is replaced by a flat rounded shape with a radius
                    // of 30 pixels, so the bitmap still has a filled backdrop.
                    if (backgroundDr == null) {
                        backgroundDr = new GradientDrawable();
                        ((GradientDrawable) backgroundDr).setCornerRadius(5 * 6);
                        ((GradientDrawable) backgroundDr).setColor(Color.parseColor("#efefef"));
                    }
                    Drawable[] drawableList = new Drawable[2];
                    drawableList[0] = backgroundDr;
                    drawableList[1] = foregroundDr;
                    LayerDrawable layerDrawable = new LayerDrawable(drawableList);
                    iconBitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(iconBitmap);
                    layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    layerDrawable.draw(canvas);
                    return iconBitmap;
                } else {
                    try {
                        // The icon is fetched again only to test its type; d is what actually gets
                        // drawn.
                        if (ctx.getPackageManager().getApplicationIcon(package_name) instanceof VectorDrawable) {
                            Log.e("vector_drawable", package_name);
                            int width = d.getIntrinsicWidth();
                            int height = d.getIntrinsicHeight();
                            iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(iconBitmap);
                            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            d.draw(canvas);
                            return iconBitmap;
                        } else {
                            return null;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }


            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }



    }

    /**
     * Expected format: "cornerFamily//topLeft//topRight//bottomLeft//bottomRight", all integers.
     * The family is a CornerFamily constant (ROUNDED is 0, CUT is 1). setAdaptiveShape and
     * setAdaptiveShapeDock parse it, and a shorter or non-numeric string makes them throw.
     */
    public static void adaptiveShapeSave(Context context,String s){
        MainActivity.getSharedPreferences(context).edit().putString("adaptive_shape_string",s).apply();
    }

    public static String getAdaptiveShapeString(Context context){
        return MainActivity.getSharedPreferences(context).getString("adaptive_shape_string","");
    }

    /**
     * Square corners when adaptive icons are off or an icon pack is chosen, and a 25-pixel rounded
     * default when no shape is stored. Otherwise the stored corners are used, moved by 5 for each
     * size step away from 15: +20 at 19 down to -10 at 13. Sizes 15 and any outside 13 to 19 keep
     * them unchanged.
     */
    public static void setAdaptiveShape(Context context,ShapeableImageView shapeableImageView){

        if(!isAdaptiveIcon(context)){

            ShapeAppearanceModel.Builder shape = shapeableImageView.getShapeAppearanceModel().toBuilder();
            float radius = 0;
            shapeableImageView.setShapeAppearanceModel(shape
                    .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                    .setTopRightCorner(CornerFamily.ROUNDED, radius)
                    .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
                    .setBottomRightCorner(CornerFamily.ROUNDED, radius)
                    .build());

        }else {
            String icon_pack_str = Constants.getIconPackStr(context);
            if(!icon_pack_str.equalsIgnoreCase("") && !icon_pack_str.equalsIgnoreCase("default_app")) {

                ShapeAppearanceModel.Builder shape = shapeableImageView.getShapeAppearanceModel().toBuilder();
                float radius = 0;
                shapeableImageView.setShapeAppearanceModel(shape
                        .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                        .setTopRightCorner(CornerFamily.ROUNDED, radius)
                        .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
                        .setBottomRightCorner(CornerFamily.ROUNDED, radius)
                        .build());

            }else {

                String shape_string = getAdaptiveShapeString(context);
                if(shape_string.equalsIgnoreCase("")){
                    ShapeAppearanceModel.Builder shape = shapeableImageView.getShapeAppearanceModel().toBuilder();
                    float radius = 25;
                    shapeableImageView.setShapeAppearanceModel(shape
                            .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                            .setTopRightCorner(CornerFamily.ROUNDED, radius)
                            .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
                            .setBottomRightCorner(CornerFamily.ROUNDED, radius)
                            .build());
                }else {

                    String[] parts = shape_string.split("//");
                    int corner_family = Integer.parseInt(parts[0]);
                    int top_left = Integer.parseInt(parts[1]);
                    int top_right = Integer.parseInt(parts[2]);
                    int bottom_left = Integer.parseInt(parts[3]);
                    int bottom_right = Integer.parseInt(parts[4]);

                    int home_app_size = getHomeAppSize(context);
                    // Example: stored "0//40//40//40//40" with home size 17 gives rounded corners
                    // of 50 on all four sides.
                    if(home_app_size==19){
                        top_left +=20;
                        top_right +=20;
                        bottom_left +=20;
                        bottom_right +=20;
                    }
                    if(home_app_size==18){
                        top_left +=15;
                        top_right +=15;
                        bottom_left +=15;
                        bottom_right +=15;
                    }
                    if(home_app_size==17){
                        top_left +=10;
                        top_right +=10;
                        bottom_left +=10;
                        bottom_right +=10;
                    }
                    if(home_app_size==16){
                        top_left +=5;
                        top_right +=5;
                        bottom_left +=5;
                        bottom_right +=5;
                    }
                    if(home_app_size==14){
                        top_left -=5;
                        top_right -=5;
                        bottom_left -=5;
                        bottom_right -=5;
                    }
                    if(home_app_size==13){
                        top_left -=10;
                        top_right -=10;
                        bottom_left -=10;
                        bottom_right -=10;
                    }

                    shapeableImageView.setShapeAppearanceModel(shapeableImageView.getShapeAppearanceModel().toBuilder()
                            .setTopLeftCorner(corner_family, top_left)
                            .setTopRightCorner(corner_family, top_right)
                            .setBottomLeftCorner(corner_family, bottom_left)
                            .setBottomRightCorner(corner_family, bottom_right)
                            .build());
                }

            }

        }

    }

    /**
     * Same rules as setAdaptiveShape without the adaptive-icon check, but dock corners shrink
     * instead: -15 at size 17 down to -35 at size 13. At the default size 15 a stored radius of 40
     * becomes 15, and sizes 18 and 19 keep the stored values.
     */
    public static void setAdaptiveShapeDock(Context context,ShapeableImageView shapeableImageView){

        String icon_pack_str = Constants.getIconPackStr(context);
        if(!icon_pack_str.equalsIgnoreCase("") && !icon_pack_str.equalsIgnoreCase("default_app")) {

            ShapeAppearanceModel.Builder shape = shapeableImageView.getShapeAppearanceModel().toBuilder();
            float radius = 0;
            shapeableImageView.setShapeAppearanceModel(shape
                    .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                    .setTopRightCorner(CornerFamily.ROUNDED, radius)
                    .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
                    .setBottomRightCorner(CornerFamily.ROUNDED, radius)
                    .build());

        }else {

            String shape_string = getAdaptiveShapeString(context);
            if(shape_string.equalsIgnoreCase("")){
                ShapeAppearanceModel.Builder shape = shapeableImageView.getShapeAppearanceModel().toBuilder();
                float radius = 25;
                shapeableImageView.setShapeAppearanceModel(shape
                        .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                        .setTopRightCorner(CornerFamily.ROUNDED, radius)
                        .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
                        .setBottomRightCorner(CornerFamily.ROUNDED, radius)
                        .build());
            }else {

                String[] parts = shape_string.split("//");
                int corner_family = Integer.parseInt(parts[0]);
                int top_left = Integer.parseInt(parts[1]);
                int top_right = Integer.parseInt(parts[2]);
                int bottom_left = Integer.parseInt(parts[3]);
                int bottom_right = Integer.parseInt(parts[4]);

                int home_app_size = getHomeAppSize(context);
                if (home_app_size == 17) {
                    top_left -= 15;
                    top_right -= 15;
                    bottom_left -= 15;
                    bottom_right -= 15;
                }
                if (home_app_size == 16) {
                    top_left -= 20;
                    top_right -= 20;
                    bottom_left -= 20;
                    bottom_right -= 20;
                }
                if (home_app_size == 15) {
                    top_left -= 25;
                    top_right -= 25;
                    bottom_left -= 25;
                    bottom_right -= 25;
                }
                if (home_app_size == 14) {
                    top_left -= 30;
                    top_right -= 30;
                    bottom_left -= 30;
                    bottom_right -= 30;
                }
                if (home_app_size == 13) {
                    top_left -= 35;
                    top_right -= 35;
                    bottom_left -= 35;
                    bottom_right -= 35;
                }

                shapeableImageView.setShapeAppearanceModel(shapeableImageView.getShapeAppearanceModel().toBuilder()
                        .setTopLeftCorner(corner_family, top_left)
                        .setTopRightCorner(corner_family, top_right)
                        .setBottomLeftCorner(corner_family, bottom_left)
                        .setBottomRightCorner(corner_family, bottom_right)
                        .build());
            }

        }

    }

    /**
     * Returns true for any context, so loadAd is gated only by isItemPurchased.
     */
    public static boolean canShowAd(Context context) {
        return true;
    }


}
