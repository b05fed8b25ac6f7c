/*
 * Shows an animated context menu as a drop-down of a pressed launcher item, and keeps the one open
 * menu in a static field so hidePopUpView and every item handler can close it. showPopApp chooses
 * rows from its context flags: an empty slot gets only a remove row, while an app gets up to five
 * of its own shortcuts plus lock, hide, pin, info, uninstall and context-specific rows. Rows come
 * from addItemSettings or addItemSettings2, which size everything as percentages of the
 * orientation-independent screen sides. Handlers edit lists saved through ArrayHelper and then
 * reload the affected view, or start another activity. The popup height is the row count times the
 * row height, so all rows must be added before it is computed.
 */
package zennotec.launcher.winlauncher11;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class MyPopUpWindow {
    /**
     * The menu currently shown; each new menu dismisses the previous one before this reference is
     * replaced, and handlers close their menu through it.
     */
    public static PopupWindow popupWindowApp;
    /**
     * Whether the package of the most recent menu is in the locked list; set in showPopApp and
     * read again later by the delayed lock handler.
     */
    private static boolean isApplocked;
    /**
     * Row width as a percentage of the short screen side; showPopApp resets it before any row is
     * built, so addItemSettings always sees the value for the current device.
     */
    private static int widht = 50;
    /**
     * Row height as a percentage of the long screen side; it sets both each row's height and,
     * multiplied by the row count, the popup height.
     */
    private static int box_height = 5;
    private static int POP_COLOR;

    private static boolean spaceAvailable;

    /**
     * Does nothing when no menu was ever created or the last one is already closed.
     */
    public static void hidePopUpView() {
        if (popupWindowApp != null && popupWindowApp.isShowing()) popupWindowApp.dismiss();
    }

    /**
     * x and y only choose where the scale animation grows from; id is the item's index in the list
     * its context refers to (home page, dock, folder or category) and is what the remove handlers
     * edit; pName, lName and userHandle are copied into saved entries and intents.
     */
    public static void showPopApp(final Activity activitiy, final View view, final int id,
                                  float x, float y, final String pName, final String lName,
                                  final String userHandle,
                                  boolean isHomePage, boolean isCat,
                                  final boolean isDockApp, final boolean isFolderApp,
                                  final boolean isEmptySlot, View.OnDragListener onDragListener) {

        POP_COLOR = Color.parseColor("#efefef");
        // Tablets use narrower rows, 30 percent of the short side instead of 50.
        if (MainActivity.isTab(activitiy)) {
            widht = 30;
        } else {
            widht = 50;
        }

        final int screenWidth = activitiy.getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = activitiy.getResources().getDisplayMetrics().heightPixels;

        // Short and long screen side, independent of the current orientation
        int screenWidthTemp;
        int screenHeightTemp;
        // On a 1080 by 2340 screen held in landscape the metrics report 2340 wide and 1080 high;
        // swapping gives 1080 and 2340, the same as in portrait, so all percentages below stay
        // stable when rotating.
        if (activitiy.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidthTemp = activitiy.getResources().getDisplayMetrics().heightPixels;
            screenHeightTemp = activitiy.getResources().getDisplayMetrics().widthPixels;
        } else {
            screenWidthTemp = activitiy.getResources().getDisplayMetrics().widthPixels;
            screenHeightTemp = activitiy.getResources().getDisplayMetrics().heightPixels;
        }

        Constants.hideKeyboard(activitiy);

        // Used as a wrapper only in the app branch; the empty-slot branch shows llAddShort
        // directly.
        RelativeLayout relativeLayout = new RelativeLayout(activitiy);

        final LinearLayout llAddShort = new LinearLayout(activitiy);

        // An empty slot on the home page only offers removal.
        if (isEmptySlot) {

            Drawable drawable4 = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.cross_icon, null);
            final LinearLayout linearLayout4 = addItemSettings(activitiy, drawable4, R.string.remove_str);

            llAddShort.addView(linearLayout4);

            // For the example screen, 1080 * 55 / 100 = 594 px.
            final int width = screenWidthTemp * 55 / 100;
            // One row here, so 1 * (5 * 2340 / 100) = 117 px.
            final int height = (llAddShort.getChildCount()) * (box_height * screenHeightTemp / 100);
            llAddShort.setOrientation(LinearLayout.VERTICAL);
            llAddShort.setGravity(Gravity.CENTER);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(POP_COLOR);
            // Integer division rounds down, for example 1080 / 100 gives a 10 px corner radius.
            gradientDrawable.setCornerRadius(screenWidthTemp / 100);
            llAddShort.setBackground(gradientDrawable);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            llAddShort.setLayoutParams(layoutParams);

            linearLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                    ArrayList<String> stringArrayList = arrayHelper.getArray(MainActivity.CURRENT_HOME_PAGE);
                    // The slot is overwritten with the empty marker rather than removed, so the
                    // slots after it keep their indices on the page.
                    stringArrayList.set(id, Constants.EMPTY_BOX);
                    arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, stringArrayList);
                    sendMessageHomeApp(activitiy);
                    popupWindowApp.dismiss();
                }
            });

            // Scaling grows from the top-left by default; when x plus 40 percent of the short side
            // passes the right edge, e.g. 700 + 432 > 1080, the pivot moves to the screen width so
            // the menu grows from the right, and a menu that would run past the bottom gets the
            // same treatment vertically.
            llAddShort.setPivotX(0);
            llAddShort.setPivotY(0);
            if (((x) + screenWidthTemp * 40 / 100) > screenWidthTemp) {
                llAddShort.setPivotX(screenWidthTemp);
            }
            if (((y) + height) > screenHeightTemp) {
                llAddShort.setPivotY(screenHeightTemp);
            }

            // Replacing the static reference without dismissing would leave the previous menu on
            // screen with nothing here able to close it.
            if (popupWindowApp != null && popupWindowApp.isShowing()) {
                popupWindowApp.dismiss();
            }

            // Category and home-page menus are created non-focusable; elsewhere the popup takes
            // focus.
            boolean isFocus = true;
            if (isCat) isFocus = false;
            else if (isHomePage) isFocus = false;

            popupWindowApp = new PopupWindow(llAddShort, width, height, isFocus);
            popupWindowApp.showAsDropDown(view);
            // Scale is zeroed after showing and animated back to full size over 300 ms; both
            // animate calls act on the view's single animator, so the two axes grow together.
            llAddShort.setScaleY(0.0f);
            llAddShort.setScaleX(0.0f);
            llAddShort.animate().scaleX(1.0f).setDuration(300);
            llAddShort.animate().scaleY(1.0f).setDuration(300);

        } else {

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(POP_COLOR);
            gradientDrawable.setCornerRadius(screenWidthTemp / 100);
            llAddShort.setBackground(gradientDrawable);

            // The result is kept in the static field because the lock handler reads it again when
            // its delayed task runs.
            if (Constants.getLockedList(activitiy).contains(pName)) isApplocked = true;
            else isApplocked = false;

            // Shortcuts are skipped for locked apps, and only queried while this app is the
            // default launcher, which the platform requires for access to other apps' shortcuts.
            if (!isApplocked && LauncherUtils.isLauncherDefault(activitiy)) {
                LauncherApps mLauncherApps;
                List<ShortcutInfo> mShortcuts = new ArrayList<>();
                mLauncherApps = (LauncherApps) activitiy.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                try {
                    // App shortcuts exist from API 25 on; older devices get the menu without them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        LauncherApps.ShortcutQuery mQuery = new LauncherApps.ShortcutQuery();
                        mQuery.setPackage(pName);
                        mQuery.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                                | LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
                        // The package's uid gives the user to query; if the package is gone,
                        // NameNotFoundException is caught below, so no shortcut rows are added but
                        // the remaining rows still are.
                        UserHandle packageUser = UserHandle.getUserHandleForUid(activitiy.getPackageManager().getPackageUid(pName, PackageManager.GET_META_DATA));
                        List<ShortcutInfo> shortcuts = mLauncherApps.getShortcuts(mQuery, packageUser);
                        if (shortcuts != null) {
                            // The list is trimmed in place to five; with eight shortcuts returned,
                            // indices 5 to 7 are cleared.
                            if (shortcuts.size() > 5) shortcuts.subList(5, shortcuts.size()).clear();
                            for (int s = 0; s < shortcuts.size(); s++) {
                                final ShortcutInfo shortcutInfo = shortcuts.get(s);
                                Drawable shortcutIcon = mLauncherApps.getShortcutIconDrawable(shortcutInfo, activitiy.getResources().getDisplayMetrics().densityDpi);
                                // Concatenating with "" turns the CharSequence label into a
                                // String, giving "null" when the shortcut has no short label.
                                final LinearLayout ll = addItemSettings2(activitiy, shortcutIcon, "" + shortcutInfo.getShortLabel());
                                llAddShort.addView(ll);
                                ll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The shortcut is started with its own package, id and
                                        // user, with no source bounds or options.
                                        mLauncherApps.startShortcut(shortcutInfo.getPackage(), shortcutInfo.getId(), null, null,
                                                shortcutInfo.getUserHandle());
                                        if (popupWindowApp != null) popupWindowApp.dismiss();
                                    }
                                });
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            Drawable drawable7 = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_outline_swap_horiz_24, null);
            final LinearLayout linearLayout7 = addItemSettings(activitiy, drawable7, R.string.change_app);
            Drawable drawable5 = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_home_24, null);
            final LinearLayout linearLayout5 = addItemSettings(activitiy, drawable5, R.string.add_to_home);

            // Adding to the home screen is offered only when the menu was not opened from the home
            // page.
            if (!isHomePage) {
                llAddShort.addView(linearLayout5);
                linearLayout5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The home page is told to refresh so the new icon appears before the menu
                        // closes.
                        AllAppsFragment.addAppToHome(activitiy, pName, lName, userHandle);
                        sendMessageHomeApp(activitiy);
                        if (popupWindowApp != null) popupWindowApp.dismiss();
                    }
                });
            }

            Drawable drawable2;
            final LinearLayout linearLayout2;

            // Each of these rows ends up in the menu exactly once: off the home page the first
            // addView attaches it and the parent check then skips, while on the home page only the
            // parent check adds it; the row order is the same in both cases.
            if (isApplocked) {
                drawable2 = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_unlock, null);
                linearLayout2 = addItemSettings(activitiy, drawable2, R.string.unlock_str);
                if (!isHomePage) {
                    llAddShort.addView(linearLayout2);
                }
                if (linearLayout2.getParent() == null) llAddShort.addView(linearLayout2);
            } else {
                drawable2 = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_lock, null);
                linearLayout2 = addItemSettings(activitiy, drawable2, R.string.lock_str);
                if (!isHomePage) {
                    llAddShort.addView(linearLayout2);
                }
                if (linearLayout2.getParent() == null) llAddShort.addView(linearLayout2);
            }

            final LinearLayout linearLayout3;
            Drawable drawable3 = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_hide, null);
            linearLayout3 = addItemSettings(activitiy, drawable3, R.string.hide_app_str);
            if (!isHomePage) {
                llAddShort.addView(linearLayout3);
            }
            if (linearLayout3.getParent() == null) llAddShort.addView(linearLayout3);

            Drawable drawable10 = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_pin_to_taskbar, null);
            final LinearLayout linearLayout10 = addItemSettings(activitiy, drawable10, R.string.pin_to_taskbar);
            if (!isHomePage) {
                llAddShort.addView(linearLayout10);
            }
            if (linearLayout10.getParent() == null) {
                llAddShort.addView(linearLayout10);
            }
            linearLayout10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The label lookup falls back to "(unknown)" when the package can no longer be
                    // found.
                    Context mContext = activitiy.getApplicationContext();
                    final PackageManager pm = mContext.getPackageManager();
                    ApplicationInfo ai;
                    try {
                        ai = pm.getApplicationInfo(pName, 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                        ai = null;
                    }
                    final String applicationName = (ai != null ? pm.getApplicationLabel(ai) : "(unknown)").toString();

                    // A dock entry is four "//"-separated fields; for pName "com.example", lName
                    // "com.example.Main" and user "10" it is
                    // TAG_APP//com.example//com.example.Main//10.
                    String addString = Constants.TAG_APP + "//" + pName + "//" + lName + "//" + userHandle;
                    ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                    ArrayList<String> stringArrayList = arrayHelper.getArray(DockFrag.DOCK_APPS_LIST);
                    // The entry is appended to the end of the dock list unless the app is
                    // already there, whatever user part its entry has.
                    boolean inDock = false;
                    for (String dockApp : stringArrayList) {
                        // Matching the prefix through the trailing "//" ignores the user field, so
                        // an existing entry ending in //0 still counts, while an lName that merely
                        // starts with "com.example.Main" does not.
                        inDock = inDock || dockApp.startsWith(Constants.TAG_APP + "//" + pName + "//" + lName + "//");
                    }
                    if (!inDock) {
                        stringArrayList.add(addString);
                    }
                    // The list is saved and the dock reloaded even when the app was already
                    // present.
                    arrayHelper.saveArray(DockFrag.DOCK_APPS_LIST, stringArrayList);
                    ApplyChanges.LOAD_DOCK_FRAG(activitiy);

                    if (popupWindowApp != null) popupWindowApp.dismiss();

                }
            });

            final LinearLayout linearLayout6;

            Drawable drawable6 = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_info_24, null);
            linearLayout6 = addItemSettings(activitiy, drawable6, R.string.app_info);
            if (!isHomePage) {
                llAddShort.addView(linearLayout6);
            }
            if (linearLayout6.getParent() == null) llAddShort.addView(linearLayout6);

            final LinearLayout linearLayout4;

            Drawable drawable4 = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_ic_baseline_remove_line, null);
            linearLayout4 = addItemSettings(activitiy, drawable4, R.string.remove_str);

            // The remove row's action depends on where the item lives: home page, open folder,
            // dock or category, each editing its own saved list.
            if (isHomePage) {
                llAddShort.addView(linearLayout4);
                linearLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                        ArrayList<String> stringArrayList = arrayHelper.getArray(MainActivity.CURRENT_HOME_PAGE);
                        stringArrayList.set(id, Constants.EMPTY_BOX);
                        arrayHelper.saveArray(MainActivity.CURRENT_HOME_PAGE, stringArrayList);
                        sendMessageHomeApp(activitiy);
                        popupWindowApp.dismiss();
                    }
                });
            }

            if (isFolderApp) {
                llAddShort.addView(linearLayout4);
                linearLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index of the currently open folder on the home page is read from
                        // HomeFragment at click time.
                        int folderPosition = HomeFragment.folderOpenPosition;
                        ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                        ArrayList<String> stringArrayList = arrayHelper.getArray(MainActivity.CURRENT_HOME_PAGE);
                        // The folder's home entry holds its name as the second "//" field, which
                        // is also the key of that folder's own saved list.
                        String folderName = stringArrayList.get(folderPosition).split("//")[1];
                        ArrayList<String> folderListString = arrayHelper.getArray(folderName);
                        // id is an int, so remove(int) deletes by index and later folder items
                        // shift down by one.
                        folderListString.remove(id);
                        arrayHelper.saveArray(folderName, folderListString);
                        ApplyChanges.LOAD_RELOAD_FOLDER(activitiy);
                        popupWindowApp.dismiss();
                    }
                });
            }

            if (isDockApp) {
                llAddShort.addView(linearLayout4);
                linearLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                        ArrayList<String> stringArrayList = arrayHelper.getArray(DockFrag.DOCK_APPS_LIST);
                        // Removing by index shifts every later dock entry down, unlike the home
                        // page, which keeps positions with an empty marker.
                        stringArrayList.remove(id);
                        arrayHelper.saveArray(DockFrag.DOCK_APPS_LIST, stringArrayList);
                        ApplyChanges.LOAD_DOCK_FRAG(activitiy);
                        popupWindowApp.dismiss();
                    }
                });
            }

            if (isCat) {
                llAddShort.addView(linearLayout4);
                linearLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                        // The category list is a static in-memory list edited directly and then
                        // saved whole under the main category key.
                        CategoryFragment.categoryApps.remove(id);
                        arrayHelper.saveArray(CategoryFragment.MAIN_CAT_LIST, CategoryFragment.categoryApps);
                        ApplyChanges.LOAD_CATEGORY_PAGE(activitiy);
                        popupWindowApp.dismiss();
                    }
                });
            }

            final LinearLayout linearLayout8;
            Drawable drawable8 = ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.pop_ic_baseline_delete_outline_24, null);
            linearLayout8 = addItemSettings(activitiy, drawable8, R.string.uninstall_str);
            if (!isHomePage) {
                llAddShort.addView(linearLayout8);
            }
            if (linearLayout8.getParent() == null) llAddShort.addView(linearLayout8);

            // Width is 54 percent of the short side, 583 px for 1080 (58320 / 100 rounded down),
            // or 34 percent, 367 px, on tablets.
            int width = screenWidthTemp * 54 / 100;
            if (MainActivity.isTab(activitiy)) {
                width = screenWidthTemp * 34 / 100;
            }
            // Must follow every addView; with six rows of 117 px on the example screen the popup
            // is 702 px high.
            final int height = (llAddShort.getChildCount()) * (box_height * screenHeightTemp / 100);
            llAddShort.setOrientation(LinearLayout.VERTICAL);
            llAddShort.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            llAddShort.setLayoutParams(layoutParams);

            // The lock action runs 200 ms after the click and checks isApplocked only then,
            // sending AppLockerPass the package and whether to lock or unlock it.
            linearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindowApp != null) popupWindowApp.dismiss();
                            if (isApplocked) {
                                Intent intent = new Intent(activitiy, AppLockerPass.class);
                                // The new-task flag lets the activity start independently of the
                                // caller's task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("package_name", pName);
                                intent.putExtra("to_do_lock", "unlock_app");
                                activitiy.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activitiy, AppLockerPass.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("package_name", pName);
                                intent.putExtra("to_do_lock", "lock_app");
                                activitiy.startActivity(intent);
                            }
                        }
                    }, 200);

                }
            });

            linearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu closes first; without a purchase only the upgrade dialog is shown,
                    // otherwise AppLockerPass receives package and launch name joined with "//" so
                    // the exact activity can be hidden.
                    if (popupWindowApp != null) popupWindowApp.dismiss();
                    if (!Constants.isItemPurchased(activitiy)) {
                        Constants.showPrimeDialog(activitiy);
                    } else {
                        Intent intent = new Intent(activitiy, AppLockerPass.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("package_name", pName + "//" + lName);
                        intent.putExtra("to_do_lock", "hide_app");
                        activitiy.startActivity(intent);
                    }
                }
            });

            linearLayout6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The row's background is cleared before the menu closes; if no app
                            // details screen exists, the general app management screen opens
                            // instead.
                            linearLayout6.setBackgroundColor(Color.TRANSPARENT);
                            if (popupWindowApp != null) popupWindowApp.dismiss();
                            try {
                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.parse("package:" + pName));
                                activitiy.startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                activitiy.startActivity(intent);
                            }
                        }
                    }, 200);
                }
            });

            linearLayout8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linearLayout8.setBackgroundColor(Color.TRANSPARENT);
                            if (popupWindowApp != null) popupWindowApp.dismiss();
                            // Uninstall is also delayed 200 ms after the click, like the other
                            // actions that leave the launcher.
                            Constants.uninstallApp(activitiy, pName);
                        }
                    }, 200);
                }
            });

            llAddShort.setPivotX(0);
            llAddShort.setPivotY(0);
            if (((x) + screenWidthTemp * 40 / 100) > screenWidthTemp) {
                llAddShort.setPivotX(screenWidthTemp);
            }
            if (((y) + height) > screenHeightTemp) {
                llAddShort.setPivotY(screenHeightTemp);
            }

            if (popupWindowApp != null && popupWindowApp.isShowing()) {
                popupWindowApp.dismiss();
            }

            // Menus for home, dock, folder and category items are non-focusable; only other
            // contexts get a focusable popup.
            boolean isFocus = true;
            if (isHomePage) isFocus = false;
            else if (isDockApp) isFocus = false;
            else if (isFolderApp) isFocus = false;
            else if (isCat) isFocus = false;

            // Here the popup content is the wrapper, which holds the menu column at its top-left.
            relativeLayout.addView(llAddShort);
            popupWindowApp = new PopupWindow(relativeLayout, width, height, isFocus);
            popupWindowApp.showAsDropDown(view);
            llAddShort.setScaleY(0.0f);
            llAddShort.setScaleX(0.0f);
            llAddShort.animate().scaleX(1.0f).setDuration(300);
            llAddShort.animate().scaleY(1.0f).setDuration(300);

        }

        // 300 ms later, matching the animation, the pressed view is made visible again unless a
        // home drag started; handler2 does the same for category items, and since the two tests on
        // isCat are opposite at most one of them acts.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!HomeFragment.drag_started && !isCat) view.setVisibility(View.VISIBLE);
            }
        }, 300);

        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CategoryFragment.drag_started && isCat) view.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    /**
     * Builds a shortcut row from plain text rather than a string resource; its width uses a local
     * 50 or 30 percent instead of the shared field, so it does not depend on showPopApp having set
     * it.
     */
    public static LinearLayout addItemSettings2(Context activitiy, Drawable drawable, String text) {
        int widhtr = 50;
        if (MainActivity.isTab(activitiy)) {
            widhtr = 30;
        }
        final int screenWidth = activitiy.getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = activitiy.getResources().getDisplayMetrics().heightPixels;

        int screenWidthTemp;
        int screenHeightTemp;
        if (activitiy.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidthTemp = activitiy.getResources().getDisplayMetrics().heightPixels;
            screenHeightTemp = activitiy.getResources().getDisplayMetrics().widthPixels;
        } else {
            screenWidthTemp = activitiy.getResources().getDisplayMetrics().widthPixels;
            screenHeightTemp = activitiy.getResources().getDisplayMetrics().heightPixels;
        }
        Typeface typeface = Constants.getTypeface(activitiy);

        LinearLayout linearLayout = new LinearLayout(activitiy);
        // For the example screen the row is 50 * 1080 / 100 = 540 px wide and 5 * 2340 / 100 = 117
        // px high, the same height as rows from addItemSettings, so popup sizing still fits.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(widhtr * screenWidthTemp / 100, 5 * screenHeightTemp / 100);
        linearLayout.setLayoutParams(linearParams);
        linearLayout.setPadding(3 * screenWidthTemp / 100, 0, 3 * screenWidthTemp / 100, 0);

        ImageView imageView = new ImageView(activitiy);
        if (MainActivity.isTab(activitiy)) {
            // Icons are square: 3 percent of the short side on tablets, 6 percent otherwise, 6 *
            // 1080 / 100 = 64 px on the example screen.
            LinearLayout.LayoutParams imageParams22 = new LinearLayout.LayoutParams(3 * screenWidthTemp / 100, 3 * screenWidthTemp / 100);
            imageView.setLayoutParams(imageParams22);
            imageView.setImageDrawable(drawable);
        } else {
            LinearLayout.LayoutParams imageParams22 = new LinearLayout.LayoutParams(6 * screenWidthTemp / 100, 6 * screenWidthTemp / 100);
            imageView.setLayoutParams(imageParams22);
            imageView.setImageDrawable(drawable);
        }
        linearLayout.setBackgroundResource(R.drawable.box_back);

        TextView textView = new TextView(activitiy);
        // The label fills the rest of the row and long shortcut names are cut to one line ending
        // in an ellipsis.
        LinearLayout.LayoutParams textViewParams22 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams22.setMargins(3 * screenWidthTemp / 100, 0, 0, 0);
        textView.setLayoutParams(textViewParams22);
        textView.setText(text);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(typeface);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        return linearLayout;
    }

    /**
     * Builds a fixed action row from a string resource; its width comes from the static widht set
     * by showPopApp, and its height uses box_height, the same formula that sizes the popup, so N
     * rows fill it exactly.
     */
    private static LinearLayout addItemSettings(Activity activitiy, Drawable drawable, int text) {
        final int screenWidth = activitiy.getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = activitiy.getResources().getDisplayMetrics().heightPixels;

        int screenWidthTemp;
        int screenHeightTemp;
        if (activitiy.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidthTemp = activitiy.getResources().getDisplayMetrics().heightPixels;
            screenHeightTemp = activitiy.getResources().getDisplayMetrics().widthPixels;
        } else {
            screenWidthTemp = activitiy.getResources().getDisplayMetrics().widthPixels;
            screenHeightTemp = activitiy.getResources().getDisplayMetrics().heightPixels;
        }
        Typeface typeface = Constants.getTypeface(activitiy);

        LinearLayout linearLayout = new LinearLayout(activitiy);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(widht * screenWidthTemp / 100, box_height * screenHeightTemp / 100);
        linearLayout.setLayoutParams(linearParams);
        linearLayout.setPadding(3 * screenWidthTemp / 100, 0, 3 * screenWidthTemp / 100, 0);
        linearLayout.setBackgroundResource(R.drawable.box_back);

        ImageView imageView = new ImageView(activitiy);
        if (MainActivity.isTab(activitiy)) {
            LinearLayout.LayoutParams imageParams22 = new LinearLayout.LayoutParams(3 * screenWidthTemp / 100, 3 * screenWidthTemp / 100);
            imageView.setLayoutParams(imageParams22);
            imageView.setImageDrawable(drawable);
        } else {
            LinearLayout.LayoutParams imageParams22 = new LinearLayout.LayoutParams(6 * screenWidthTemp / 100, 6 * screenWidthTemp / 100);
            imageView.setLayoutParams(imageParams22);
            imageView.setImageDrawable(drawable);
        }

        TextView textView = new TextView(activitiy);
        // Unlike shortcut labels, these labels wrap to their content and are not limited to one
        // line.
        LinearLayout.LayoutParams textViewParams22 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams22.setMargins(3 * screenWidthTemp / 100, 0, 0, 0);
        textView.setLayoutParams(textViewParams22);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#222222"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTypeface(typeface);
        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        return linearLayout;
    }

    /**
     * Tells the currently shown home page to reload through ApplyChanges after its saved list
     * changed.
     */
    private static void sendMessageHomeApp(Context activitiy) {
        ApplyChanges.sendMessageHomePage(activitiy, MainActivity.CURRENT_HOME_PAGE);
    }

}
