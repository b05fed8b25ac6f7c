/*
 * Robolectric tests that drive the launcher's home screen the way a user would. A long press on
 * the home grid opens a settings sheet, and each test taps one of its tiles, then checks what the
 * launcher stored through ArrayHelper, which activity it started, or what the page now shows. The
 * static helpers at the end turn gestures into MotionEvents dispatched on real views and advance
 * the main looper between steps. Each test starts with open(), which clears MainActivity's cached
 * preferences and discards the intents queued during start-up. Tests that restart MainActivity
 * read statics such as viewPager and CURRENT_HOME_PAGE only after restarted(), so the order of
 * steps matters.
 */
package zennotec.launcher.winlauncher11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import zennotec.launcher.winlauncher11.mywidgets.MyAccService;
import zennotec.launcher.winlauncher11.settings.AddAppsWrapper;
import zennotec.launcher.winlauncher11.settings.LiveWallpaperActivity;
import zennotec.launcher.winlauncher11.settings.WallpaperActivity;

/** The launcher-settings sheet that a long press on the home background opens (issue 5). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class HomeSheetTest {

    /**
     * Checks the set-as-default prompt: hidden while this launcher is the only home activity,
     * shown once another activity declares a MAIN/HOME/DEFAULT filter with priority 100.
     */
    @Test
    public void setAsDefaultPromptShowsWhileAnotherHomeAppIsDefault() {
        MainActivity main = open();
        // This sheet is opened before the second home activity exists, so it is the baseline for
        // the GONE state.
        assertEquals(View.GONE, sheet(main).findViewById(R.id.textView3).getVisibility());
        ComponentName other = new ComponentName("org.example.home", "org.example.home.Home");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(100);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(other, filter);
        // A second long press opens a new sheet, read after the package manager gained the other
        // home activity.
        View prompt = sheet(main).findViewById(R.id.textView3);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        // The click may open the home settings screen, the app details screen or a home chooser,
        // and the assertion accepts any of the three.
        assertTrue(asked.toString(), Settings.ACTION_HOME_SETTINGS.equals(asked.getAction())
                || Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(asked.getAction()) || asked.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Adding a page makes MainActivity finish and start again, so each page count is checked on
     * the restarted instance. Removing is refused with a toast once one page is left.
     */
    @Test
    public void addPageThenRemovePagesDownToTheLast() {
        MainActivity main = open();
        tap(sheet(main), main.getString(R.string.add_new_page));
        assertEquals(2, Constants.getHomePagesList(main).size());
        MainActivity two = restarted(main);
        assertTrue(main.isFinishing());
        // MainActivity.viewPager is a static field, read after restarted() so that it reflects the
        // new instance.
        assertEquals(2, MainActivity.viewPager.getAdapter().getCount());
        tap(sheet(two), two.getString(R.string.remove_page));
        assertEquals(1, Constants.getHomePagesList(two).size());
        MainActivity one = restarted(two);
        assertEquals(1, MainActivity.viewPager.getAdapter().getCount());
        tap(sheet(one), one.getString(R.string.remove_page));
        assertEquals("Unable to remove page.", ShadowToast.getTextOfLatestToast());
        // The refused removal leaves the stored list at one page.
        assertEquals(1, Constants.getHomePagesList(one).size());
    }

    /**
     * In landscape the sheet is a plain Dialog, not a BottomSheetDialog, and its add-page tile
     * still stores a second page.
     */
    @Test
    @Config(qualifiers = "w760dp-h360dp-land-xhdpi")
    public void landscapeSheetAddsAPageToo() {
        MainActivity main = open();
        Dialog sheet = sheet(main);
        assertFalse(sheet instanceof BottomSheetDialog);
        tap(sheet, main.getString(R.string.add_new_page));
        assertEquals(2, Constants.getHomePagesList(main).size());
        restarted(main);
        assertEquals(2, MainActivity.viewPager.getAdapter().getCount());
    }

    @Test
    public void addFolderByNameAndOpenIt() {
        MainActivity main = open();
        // The index of the first empty box is taken before the folder is added, so the later check
        // proves that the folder took that slot.
        int free = new ArrayHelper(main).getArray(MainActivity.CURRENT_HOME_PAGE).indexOf(Constants.EMPTY_BOX);
        tap(sheet(main), main.getString(R.string.add_folder));
        Dialog name = ShadowDialog.getLatestDialog();
        // Saving with an empty name only shows a toast. The same dialog is then reused for the
        // real name.
        name.findViewById(R.id.save_button).performClick();
        assertEquals("Please Enter a folder name to save", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.editText)).setText("Games");
        name.findViewById(R.id.save_button).performClick();
        idle();
        // A folder entry is stored as the folder tag followed by "//" and its array name.
        assertTrue(new ArrayHelper(main).getArray(MainActivity.CURRENT_HOME_PAGE).get(free).startsWith(Constants.TAG_FOLDER + "//"));
        // The label's parent is the cell that receives the touch. A tap on it opens FolderActivity
        // showing the folder name.
        View cell = (View) find(main.getWindow().getDecorView(), "Games").getParent();
        press(cell, 0);
        FolderActivity folder = Device.next(main, FolderActivity.class);
        assertEquals("Games", ((EditText) folder.findViewById(R.id.folder_name_text)).getText().toString());
    }

    @Test
    public void folderAddsLaunchesReordersRemovesAndRenames() throws Exception {
        // the folder is on the second page, whose neighbour resumes first
        new ArrayHelper(RuntimeEnvironment.getApplication()).saveArray("HOME_PAGES_LIST",
                new ArrayList<>(Arrays.asList("HOME_APPS_PAGE_1", "HOME_APPS_PAGE_2")));
        MainActivity main = open();
        MainActivity.viewPager.setCurrentItem(1);
        idle();
        // Device.backend serves the files under stubs/backend/data. Its bound port is read back
        // through getAddress() to build the category URL.
        HttpServer server = Device.backend(new File("stubs/backend/data"));
        System.setProperty("launcher.category_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/index.php/app/social_pk");
        try {
            Constants.addFolderToHome(main, "Box");
            idle();
            press((View) find(main.getWindow().getDecorView(), "Box").getParent(), 0);
            FolderActivity folder = Device.next(main, FolderActivity.class);
            // The key names the folder's own array in ArrayHelper. Every size check below reads
            // that array.
            String key = folder.folder_array_name;
            // The picker lists the drawer's apps, so they must be loaded before the add button is
            // pressed.
            drawerLoaded(main);
            // add apps
            folder.findViewById(R.id.addBtn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.add_apps).performClick();
            AddAppsWrapper picker = Device.next(folder, AddAppsWrapper.class);
            tap(picker.getWindow().getDecorView(), "Phone");
            tap(picker.getWindow().getDecorView(), "Messages");
            picker.findViewById(R.id.save_button).performClick();
            idle();
            assertTrue(picker.isFinishing());
            // Labels are joined with newlines, so "Phone" followed by "Messages" also checks the
            // order in which they were chosen.
            assertTrue(Device.texts(folder.flow_lay).contains("Phone\nMessages\n"));
            // a category's apps from the back end
            folder.findViewById(R.id.addBtn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.add_category).performClick();
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), folder.getString(R.string.category_tools));
            // waitFor polls until the category's apps have been added after Phone and Messages,
            // for four entries in all.
            Device.waitFor(() -> new ArrayHelper(folder).getArray(key).size() == 4);
            assertTrue(Device.texts(folder.flow_lay).contains("Calculator"));
            // the same category again adds none of its apps twice
            int fetched = folder.categoryFetchesDone;
            folder.findViewById(R.id.addBtn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.add_category).performClick();
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), folder.getString(R.string.category_tools));
            Device.waitFor(() -> folder.categoryFetchesDone > fetched);
            assertEquals(4, new ArrayHelper(folder).getArray(key).size());
            // launch
            press(folder.flow_lay.getChildAt(0), 0);
            // Child 0 is Phone, so the launch goes to the dialer package.
            assertEquals("com.android.dialer", shadowOf(folder).getNextStartedActivity().getComponent().getPackageName());
            // reorder by drag: Messages dropped on Phone
            View phone = folder.flow_lay.getChildAt(0);
            View messages = folder.flow_lay.getChildAt(1);
            // The dragged view is given the tag that an app cell carries while it is dragged,
            // since no real drag set it.
            messages.setTag(Constants.DRAG_VIEW_APP_TAG);
            // the platform hands a drop to the cell's drag listener, the activity
            folder.onDrag(phone, drag(DragEvent.ACTION_DROP, messages));
            // After the drop, Messages is stored first.
            assertTrue(new ArrayHelper(folder).getArray(key).get(0).contains("com.google.android.apps.messaging"));
            // remove by the long-press menu
            press(folder.flow_lay.getChildAt(0), -1);
            tap(MyPopUpWindow.popupWindowApp.getContentView(), folder.getString(R.string.remove_str));
            assertEquals(3, new ArrayHelper(folder).getArray(key).size());
            assertFalse(Device.texts(folder.flow_lay).contains("Messages"));
            // rename: the home page shows the new name when it comes back
            ((EditText) folder.findViewById(R.id.folder_name_text)).setText("Tools");
            backTo(main);
            assertTrue(Device.texts(main.getWindow().getDecorView()).contains("Tools"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Checks the add-apps picker. Chosen apps land in empty home slots, a second picker lists no
     * app twice, and an unsaved choice is not carried into a later picker.
     */
    @Test
    public void addAppsFillsEmptySlotsAndListsEachAppOnce() {
        MainActivity main = open();
        drawerLoaded(main);
        tap(sheet(main), main.getString(R.string.add_apps));
        ShadowDialog.getLatestDialog().findViewById(R.id.addApps).performClick();
        AddAppsWrapper picker = Device.next(main, AddAppsWrapper.class);
        int listed = AddAppsFragment.allAppsAdapter.getItemCount();
        tap(picker.getWindow().getDecorView(), "Camera");
        tap(picker.getWindow().getDecorView(), "Notes");
        picker.findViewById(R.id.save_button).performClick();
        idle();
        String page = String.join(" ", new ArrayHelper(main).getArray(MainActivity.CURRENT_HOME_PAGE));
        assertTrue(page.contains("com.android.camera2") && page.contains("org.example.notes"));
        assertTrue(Device.texts(main.getWindow().getDecorView()).contains("Notes"));
        // This picker is built directly rather than through the sheet. AddAppsFragment's static
        // adapter and search field are read after each build, so they refer to this picker.
        AddAppsWrapper again = Robolectric.buildActivity(AddAppsWrapper.class).setup().get();
        assertEquals(listed, AddAppsFragment.allAppsAdapter.getItemCount());
        // a choice closed without saving is not saved by a later picker
        tap(again.getWindow().getDecorView(), "Calculator");
        again.findViewById(R.id.close_button).performClick();
        AddAppsWrapper third = Robolectric.buildActivity(AddAppsWrapper.class).setup().get();
        tap(third.getWindow().getDecorView(), "Phone");
        // the highlight follows the chosen app through a search; a search that matches nothing shows nothing
        AddAppsFragment.search_text.setText("ph");
        Device.waitFor(() -> AddAppsFragment.allAppsAdapter.getItemCount() == 1);
        idle();
        assertTrue(((View) find(third.getWindow().getDecorView(), "Phone").getParent()).getBackground() instanceof android.graphics.drawable.GradientDrawable);
        AddAppsFragment.search_text.setText("zzz");
        // "zzz" matches nothing, so both the adapter and the RecyclerView are left empty.
        Device.waitFor(() -> AddAppsFragment.allAppsAdapter.getItemCount() == 0);
        idle();
        assertEquals(0, AddAppsFragment.allAppsRecyclerview.getChildCount());
        third.findViewById(R.id.save_button).performClick();
        idle();
        page = String.join(" ", new ArrayHelper(main).getArray(MainActivity.CURRENT_HOME_PAGE));
        assertTrue(page, page.contains("com.android.dialer") && !page.contains("com.android.calculator2"));
        // an app added from code is stored with its user's hash code
        PInfo messages = AllAppsFragment.allAppsList.stream().filter(p -> p.getPname().equals("com.google.android.apps.messaging")).findFirst().get();
        AddAppsFragment.addAppToHome(main, messages);
        assertTrue(new ArrayHelper(main).getArray(MainActivity.CURRENT_HOME_PAGE).contains(Constants.TAG_APP
                + "//com.google.android.apps.messaging//" + messages.getLaunchName() + "//" + messages.getUser_hash_code()));
    }

    /**
     * With usage access at MODE_DEFAULT, the most-used button opens the usage-access settings.
     * Once access is ALLOWED, resuming fills the page in order of foreground time.
     */
    @Test
    public void mostUsedAppsAskForUsageAccessThenFillThePage() {
        MainActivity main = open();
        AppOpsManager appOps = (AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set for this app's own uid and package, which is the pair a usage-access
        // check looks up.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, main.getApplicationInfo().uid, main.getPackageName(), AppOpsManager.MODE_DEFAULT);
        tap(sheet(main), main.getString(R.string.add_apps));
        ShadowDialog.getLatestDialog().findViewById(R.id.mostUsedApps).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                main.getApplicationInfo().uid, main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) main.getSystemService(Context.USAGE_STATS_SERVICE);
        // Camera has 600000 ms (10 minutes) in the foreground and Calculator 20000 ms (20
        // seconds). Both records cover one to two hours ago, inside the daily interval.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName("com.android.calculator2")
                .setFirstTimeStamp(now - 7200000).setLastTimeStamp(now - 3600000).setTotalTimeInForeground(20000).build());
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName("com.android.camera2")
                .setFirstTimeStamp(now - 7200000).setLastTimeStamp(now - 3600000).setTotalTimeInForeground(600000).build());
        // back from the settings screen with access granted
        backTo(main);
        // indexOf > 0 also requires camera2 to appear after the start of the joined page, and the
        // second comparison requires it to come before calculator2.
        String page = String.join(" ", new ArrayHelper(main).getArray(MainActivity.CURRENT_HOME_PAGE));
        assertTrue(page, page.indexOf("com.android.camera2") > 0 && page.indexOf("com.android.camera2") < page.indexOf("com.android.calculator2"));
        assertTrue(Device.texts(main.getWindow().getDecorView()).contains("Calculator"));
    }

    /**
     * Checks the widget path. Binding is allowed, so choosing the clock places it at once. It is
     * then moved, resized, kept across a rebuild of the home page, and finally removed along with
     * its stored entry.
     */
    @Test
    public void widgetIsPlacedMovedResizedKeptAndRemoved() {
        MainActivity main = open();
        clockWidget(main, true);
        tap(sheet(main), main.getString(R.string.new_widgets));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Analog clock");
        HomeFragment page = page(main);
        // Widgets are stored per home page, under a key that ends with the current page's name.
        String key = "TAG_WIDGETS_ARRAY_" + MainActivity.CURRENT_HOME_PAGE;
        assertEquals(1, page.home_widget_lay.getChildCount());
        ViewGroup widget = (ViewGroup) page.home_widget_lay.getChildAt(0);
        assertTrue(widget.getChildAt(0) instanceof WidgetView);
        idle();
        float x = widget.getX();
        int width = widget.getLayoutParams().width;
        // The long click shows the REMOVEVIEW handles. The drag on REMOVEVIEW2 shifts x by -50,
        // and the drag on REMOVEVIEW shrinks the size.
        widget.performLongClick();
        drag(Constants.REMOVEVIEW2, 300, 300, -50, 100);
        drag(Constants.REMOVEVIEW, 600, 400, -100, 60);
        String stored = new ArrayHelper(main).getArray(key).get(0);
        // The float is concatenated as is: x = 120.0 gives "LOC_X_70.0", so the stored text must
        // use the same float formatting.
        assertTrue(stored, stored.contains("LOC_X_" + (x - 50)) && stored.contains("SIZE_X_"));
        // kept when the home page is built again
        ApplyChanges.LOAD_MAIN_ACTIVITY(main);
        idle();
        MainActivity again = restarted(main);
        ViewGroup kept = (ViewGroup) page(again).home_widget_lay.getChildAt(0);
        // After the rebuild and restart, x must match within 0.5 px, and the width must be the
        // shrunk one, smaller than at placement.
        assertEquals(x - 50, kept.getX(), 0.5f);
        assertEquals(widget.getLayoutParams().width, kept.getLayoutParams().width);
        assertTrue(kept.getLayoutParams().width < width);
        // A second long click brings the handles back. Here the first child of REMOVEVIEW2 is
        // clicked to delete the widget.
        kept.performLongClick();
        ((ViewGroup) Constants.REMOVEVIEW2).getChildAt(0).performClick();
        assertEquals(0, page(again).home_widget_lay.getChildCount());
        assertEquals(Collections.emptyList(), new ArrayHelper(again).getArray(key));
    }

    /**
     * When binding is not allowed, choosing the widget starts ACTION_APPWIDGET_BIND for a result.
     * Only after the system binds the id and answers RESULT_OK is the widget placed and stored.
     */
    @Test
    public void widgetBindIsAskedOfTheSystemWhenNotAllowed() {
        MainActivity main = open();
        AppWidgetProviderInfo info = clockWidget(main, false);
        tap(sheet(main), main.getString(R.string.new_widgets));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Analog clock");
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.getAction());
        // The default of -1 would show up if the bind intent carried no widget id.
        int id = ask.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // the user allows it: the system binds the widget and answers
        shadowOf(AppWidgetManager.getInstance(main)).bindAppWidgetId(id, info.provider);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertEquals(1, page(main).home_widget_lay.getChildCount());
        // The page stores nothing but the widget tag and the bound id.
        assertEquals(Collections.singletonList(Constants.TAG_WIDGET + "//" + id),
                new ArrayHelper(main).getArray("TAG_WIDGETS_ARRAY_" + MainActivity.CURRENT_HOME_PAGE));
    }

    /**
     * Each row pairs a tile's label with the activity its tap must start. The add-contact tile
     * only shows a coming-soon toast.
     */
    @Test
    public void settingsWallpaperAndLiveWallpaperTilesOpenTheirScreens() {
        MainActivity main = open();
        Object[][] tiles = {{R.string.settings_str, SettingsPage.class}, {R.string.wallpaper_str, WallpaperActivity.class},
                {R.string.live_wallpaper, LiveWallpaperActivity.class}};
        for (Object[] tile : tiles) {
            // sheet() is called again for each tile, so every tap starts from a new long press.
            tap(sheet(main), main.getString((Integer) tile[0]));
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        tap(sheet(main), main.getString(R.string.add_contact));
        assertEquals(main.getString(R.string.adding_this_feature_soon), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With double tap on and no accessibility service enabled, a double tap shows a dialog whose
     * button8 opens the accessibility settings. Once MyAccService is enabled and connected, a
     * double tap performs exactly one lock-screen action.
     */
    @Test
    public void doubleTapLocksThroughTheAccessibilityServiceOrAsksToEnableIt() {
        MainActivity main = open();
        Constants.setDoubleTapOn(main, true);
        doubleTap(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.button8).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // the user enables the service
        AccessibilityServiceInfo enabled = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = main.getPackageName();
        resolve.serviceInfo.name = MyAccService.class.getName();
        // setResolveInfo is hidden API, so it is called by reflection. It makes the enabled entry
        // name this app's MyAccService.
        ReflectionHelpers.callInstanceMethod(enabled, "setResolveInfo", ClassParameter.from(ResolveInfo.class, resolve));
        shadowOf((AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabledAccessibilityServiceList(
                Collections.singletonList(enabled));
        MyAccService service = Robolectric.setupService(MyAccService.class);
        // onServiceConnected is called by hand, since nothing in the test connects the service.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        doubleTap(main);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).getGlobalActionsPerformed());
    }

    // --- helpers: the user's touches on this screen

    /** The start, then the splash's animation runs out (it starts MainActivity once more). */
    static MainActivity open() {
        // MainActivity keeps the preferences it read first in a static; a new app starts without them
        ReflectionHelpers.setStaticField(MainActivity.class, "sharedPreferences", null);
        // Start.open launches the app from its first screen.
        MainActivity main = Start.open();
        // Ten seconds of looper time let the splash animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The empty loop discards every queued start, so later getNextStartedActivity calls see
        // only what the test itself triggers.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** MainActivity as it starts itself again, once its catalogue load has filled the page. */
    static MainActivity restarted(MainActivity from) {
        MainActivity main = Device.next(from, MainActivity.class);
        // The wait ends when the page shows an app label. That happens only after the catalogue
        // load, so calls made earlier would see an empty page.
        Device.waitFor(() -> Device.texts(main.getWindow().getDecorView()).contains("Chrome"));
        return main;
    }

    /** The user comes back to the home screen from another screen. */
    static void backTo(MainActivity main) {
        // Hidden Activity lifecycle methods are called on the same instance. The resume runs
        // MainActivity's resume code without building a new activity.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
        idle();
    }

    /** A clock widget provider installed on the phone; binding it may need the user's consent. */
    static AppWidgetProviderInfo clockWidget(Context context, boolean bindAllowed) {
        // The provider's label "Analog clock" is the text that tests tap in the widget list.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.google.android.deskclock", "com.google.android.deskclock.ClockWidget");
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = info.provider.getPackageName();
        info.providerInfo.name = info.provider.getClassName();
        info.providerInfo.nonLocalizedLabel = "Analog clock";
        info.providerInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = info.provider.getPackageName();
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(info);
        // This flag decides whether the launcher can bind directly or must ask the system with
        // ACTION_APPWIDGET_BIND.
        shadowOf(AppWidgetManager.getInstance(context)).setAllowedToBindAppWidgets(bindAllowed);
        return info;
    }

    /** Waits for the drawer's app list, which the picker copies; a catalogue load (as on a package change) fills it. */
    static void drawerLoaded(MainActivity main) {
        // loadPackages starts the load. The wait ends once the drawer list holds at least as many
        // apps as Device.APPS.
        MainActivity.loadPackages(main);
        Device.waitFor(() -> AllAppsFragment.allAppsList != null && AllAppsFragment.allAppsList.size() >= Device.APPS.length);
    }

    /**
     * Finds the HomeFragment whose parameter equals the current page name. If none matches, it
     * throws an AssertionError naming that page.
     */
    static HomeFragment page(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && MainActivity.CURRENT_HOME_PAGE.equals(((HomeFragment) f).parameter)) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home page " + MainActivity.CURRENT_HOME_PAGE);
    }

    /** A long press on the home background; returns the sheet it opens. */
    static Dialog sheet(MainActivity main) {
        // The press lands at (60, 1000) on the page's flexbox grid.
        View grid = page(main).flexboxLayout;
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t, so they form one gesture. The one-second idle in between
        // passes the long-press timeout before the finger lifts.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 1000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 60, 1000, 0));
        idle();
        // If the press opened nothing, this returns whichever dialog opened last.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Two taps of 50 ms each start 150 ms apart, inside the platform's default double-tap timeout
     * of 300 ms.
     */
    static void doubleTap(MainActivity main) {
        View grid = page(main).flexboxLayout;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 1000, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 1000, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 60, 1000, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 60, 1000, 0));
        idle();
    }

    /**
     * Taps a label inside the dialog's window.
     */
    static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the view that shows the text (or its nearest clickable parent). */
    static void tap(View root, String text) {
        // The looper is idled first so that views created by the previous step are laid out before
        // the search.
        idle();
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in\n" + Device.texts(root));
        }
        // Climbs to the nearest ancestor with a click listener. If none has one, the climb passes
        // the decor view to a parent that is not a View, and the cast throws.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given string, or null. contentEquals compares the characters of any CharSequence, styled
     * text included.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches a cell: a tap (holdMs 0) or a long press that is not released (holdMs -1). */
    static void press(View cell, int holdMs) {
        // The touch lands at (10, 10) in the cell's own coordinates.
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Only the sign of holdMs matters: any negative value holds 700 ms, past the default 500
        // ms long-press timeout, and returns with the finger still down. Any other value taps for
        // 50 ms.
        if (holdMs < 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            return;
        }
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** A finger drag on the view from (x, y) by (dx, dy), in screen pixels. */
    static void drag(View view, float x, float y, float dx, float dy) {
        // Events fall at t, t+100 and t+200. Idling after the move lets it be handled before the
        // finger lifts at the same end point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        idle();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /**
     * DragEvent has no public constructor, so the hidden obtain() is called and the action and
     * local state are set by reflection. Every other field keeps obtain's defaults.
     */
    static DragEvent drag(int action, View dragged) {
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", dragged);
        return event;
    }

    /**
     * Runs every main-looper task due within the next 500 ms of virtual time.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
