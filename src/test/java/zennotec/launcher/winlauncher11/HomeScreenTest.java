/*
 * Drives the launcher's main screen end to end under Robolectric on a fixed 360×760 dp xhdpi
 * screen. Each test opens MainActivity through Start.open, then acts through simulated touches,
 * long-presses, drag events and menu-row clicks found by their visible labels. It checks both the
 * views and the string lists that ArrayHelper stores. The activity and its fragments are read
 * through static fields that outlive a test, so fresh resets them first, and started reads
 * launched intents off the shadow's queue, consuming each one it looks at.
 */
package zennotec.launcher.winlauncher11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leondzn.simpleanalogclock.SimpleAnalogClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * NATIVE graphics mode makes bitmaps and drawing real, and the qualifiers fix the screen at 720 by
 * 1520 pixels (360 and 760 dp times xhdpi's factor of 2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class HomeScreenTest {

    @Before
    public void fresh() {
        // statics that outlive a test in the shared sandbox
        ReflectionHelpers.setStaticField(MainActivity.class, "sharedPreferences", null);
        // The app list and sections are cleared and the drawer is marked closed, so each test
        // starts with them unset.
        PInfo.apps = null;
        PInfo.sections.clear();
        MainActivity.allAppsShowing = false;
    }

    /** Job 1: one page per key with its dots, a swipe turns the page, the clock and date tick. */
    @Test
    public void pagesSwipeAndClock() {
        // Saved before Start.open, so the activity builds its pager from these two page keys.
        ArrayList<String> pages = new ArrayList<>(Arrays.asList("HOME_APPS_PAGE_1", "HOME_APPS_PAGE_2"));
        new ArrayHelper(RuntimeEnvironment.getApplication()).saveArray("HOME_PAGES_LIST", pages);
        MainActivity main = Start.open();
        assertEquals(2, MainActivity.viewPager.getAdapter().getCount());
        // The indicator's first child holds one dot per page, two here.
        assertEquals(2, ((ViewGroup) MainActivity.dots_indicator.getChildAt(0)).getChildCount());
        MainActivity.viewPager.beginFakeDrag();
        // A 500-pixel drag to the left moves toward the second page; idling 500 ms lets the pager
        // settle before CURRENT_HOME_PAGE is read.
        MainActivity.viewPager.fakeDragBy(-500);
        MainActivity.viewPager.endFakeDrag();
        idle(500);
        assertEquals("HOME_APPS_PAGE_2", MainActivity.CURRENT_HOME_PAGE);
        TextView time = main.findViewById(R.id.timeText);
        TextView date = main.findViewById(R.id.dateText);
        String first = time.getText().toString();
        // The wait ends only once the time text differs from its first reading, which shows that
        // the clock keeps updating; waitFor fails after 20 seconds.
        Device.waitFor(() -> !time.getText().toString().equals(first));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), date.getText().toString());
    }

    /** Job 2: icons with names, a tap launches, the Clock app is a live clock, drops swap or file. */
    @Test
    public void homeGrid() {
        MainActivity main = Start.open();
        HomeFragment home = homePage(main);
        ArrayHelper lists = new ArrayHelper(main);
        tap(cell(home.getView(), "Chrome"));
        assertEquals("com.android.chrome", started(main).getComponent().getPackageName());
        ViewGroup clock = (ViewGroup) cell(home.getView(), "Clock");
        // In the clock cell, the second child is an analog clock view.
        assertTrue(clock.getChildAt(1) instanceof SimpleAnalogClock);

        ArrayList<String> before = lists.getArray("HOME_APPS_PAGE_1");
        View chrome = cell(home.getView(), "Chrome");
        View youtube = cell(home.getView(), "YouTube");
        // The long-press starts the gesture; the drop event carries the dragged cell as local
        // state, and the target cell is the view handed to onDrag.
        longPress(chrome);
        home.onDrag(youtube, drag(DragEvent.ACTION_DROP, chrome));
        ArrayList<String> after = lists.getArray("HOME_APPS_PAGE_1");
        // Each cell's view id is its slot index in the saved page list, so after the drop the two
        // slots must hold each other's former entries.
        assertEquals(before.get(chrome.getId()), after.get(youtube.getId()));
        assertEquals(before.get(youtube.getId()), after.get(chrome.getId()));

        // Slot 10 becomes a folder entry in the TAG_FOLDER//list key//label form, and the page is
        // reloaded so a "Work" cell appears.
        after.set(10, "TAG_FOLDER//FOLDER_WORK//Work");
        lists.saveArray("HOME_APPS_PAGE_1", after);
        ApplyChanges.sendMessageHomePage(main, "HOME_APPS_PAGE_1");
        idle(100);
        // The cell is looked up again after the reload.
        chrome = cell(home.getView(), "Chrome");
        longPress(chrome);
        // Dropping on the folder cell files the app entry as the first item of the FOLDER_WORK
        // list and leaves EMPTY_BOX in its old slot.
        home.onDrag(cell(home.getView(), "Work"), drag(DragEvent.ACTION_DROP, chrome));
        assertEquals(after.get(chrome.getId()), lists.getArray("FOLDER_WORK").get(0));
        assertEquals(Constants.EMPTY_BOX, lists.getArray("HOME_APPS_PAGE_1").get(chrome.getId()));
        assertFalse(Device.texts(home.getView()).contains("Chrome"));

        // reloads keep one clock timer; a page that is gone rebuilds nothing
        long timers = timerThreads();
        for (int i = 0; i < 3; i++) {
            ApplyChanges.sendMessageHomePage(main, "HOME_APPS_PAGE_1");
            idle(100);
        }
        // Threads named Timer-N are what java.util.Timer creates by default; after three reloads,
        // waiting until the count is back to at most its earlier value shows that old clock timers
        // end.
        Device.waitFor(() -> timerThreads() <= timers);
        // The fragment is detached and its grid emptied by hand; a reload message after that must
        // leave the grid empty.
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        home.flexboxLayout.removeAllViews();
        ApplyChanges.sendMessageHomePage(main, "HOME_APPS_PAGE_1");
        idle(100);
        assertEquals(0, home.flexboxLayout.getChildCount());
    }

    static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Job 3: the drawer slides, shows categories and sections, launches, counts, searches, sorts, toggles. */
    @Test
    public void drawer() {
        MainActivity main = Start.open();
        View icon = main.findViewById(R.id.all_apps_icon);
        // A tap on the icon slides the drawer in; a translationY of 0 means it is fully in place.
        icon.performClick();
        Device.waitFor(() -> MainActivity.all_apps_container.getTranslationY() == 0);
        assertEquals(2, AllAppsWrapper.view_pager.getAdapter().getCount());
        assertTrue(category(main) != null);
        RecyclerView list = AllAppsFragment.allAppsRecyclerview;
        // Sections come in label order, each after a header letter, and the #Settings entry sits
        // under the # header.
        assertTrue(Device.texts(list).startsWith("#\n#Settings\nC\nCalculator\nCamera\nChrome\nClock\nM\n"));
        text(list, "C").performClick();
        idle(100);
        // Nine is the eight installed apps plus the #Settings entry, and four is the number of
        // labels that start with C.
        assertTrue(Device.texts(main.getWindow().getDecorView()).contains("all apps - 9  apps in c - 4"));
        tap(cell(list, "Camera"));
        assertEquals("com.android.camera2", started(main).getComponent().getPackageName());

        AllAppsWrapper.search_box.setText("cal");
        idle(100);
        // Only the Calculator label matches "cal".
        assertEquals("Calculator\n", Device.texts(list));
        AllAppsWrapper.search_box.setText("");
        idle(100);
        // a row list's own search that matches nothing shows no rows
        RecyclerView rows = list.getChildAt(0).findViewById(R.id.child_recyclerview);
        ((AllAppsFragment.ChildRecyclerAdapter) rows.getAdapter()).getFilter().filter("zzz");
        // The filter's result arrives asynchronously, so the adapter count is polled until it
        // reaches 0, then idling lets the list drop its child views.
        Device.waitFor(() -> rows.getAdapter().getItemCount() == 0);
        idle(100);
        assertEquals(0, rows.getChildCount());

        main.findViewById(R.id.filterIcon).performClick();
        // After the filter icon the drawer holds one section, so the last rows end with the apps
        // and then #Settings.
        Device.waitFor(() -> AllAppsFragment.sectionArrayList.size() == 1);
        idle(100);
        assertTrue(Device.texts(list).endsWith("Messages\nPhone\n#Settings\n"));

        boolean grid = Constants.isAllAppsGrid(main);
        main.findViewById(R.id.gridListIcon).performClick();
        idle(300);
        // The grid/list icon flips the stored setting, and the first section's inner list uses a
        // GridLayoutManager exactly when the new setting is grid.
        assertNotEquals(grid, Constants.isAllAppsGrid(main));
        RecyclerView child = list.getChildAt(0).findViewById(R.id.child_recyclerview);
        assertEquals(!grid, child.getLayoutManager() instanceof GridLayoutManager);

        icon.performClick();
        // A second tap slides the drawer out until its translationY equals MainActivity.h.
        Device.waitFor(() -> MainActivity.all_apps_container.getTranslationY() == MainActivity.h);
    }

    /** Job 4: the dock shows its list, a tap launches, a change of the list reloads it. */
    @Test
    public void dock() {
        MainActivity main = Start.open();
        ViewGroup dock = main.findViewById(R.id.dock_lay);
        ArrayHelper lists = new ArrayHelper(main);
        ArrayList<String> apps = lists.getArray(DockFrag.DOCK_APPS_LIST);
        // The dock starts with four icons from DOCK_APPS_LIST.
        assertEquals(4, dock.getChildCount());
        // the row is wider than the dock area: scrolled fully left, its first icon shows whole
        assertTrue(dock.getWidth() > ((View) dock.getParent()).getWidth() && dock.getLeft() == 0);
        dock.getChildAt(3).performClick();
        // Dock entries are "//"-separated with the package as the second field, so the fourth icon
        // must launch the fourth entry's package.
        assertEquals(apps.get(3).split("//")[1], started(main).getComponent().getPackageName());
        apps.remove(0);
        lists.saveArray(DockFrag.DOCK_APPS_LIST, apps);
        // After the first entry is removed, reloading the dock fragment leaves three icons.
        ApplyChanges.LOAD_DOCK_FRAG(main);
        idle(100);
        assertEquals(3, dock.getChildCount());
    }

    /** Job 5: the home page menu: its rows, lock, uninstall and remove. */
    @Test
    public void homeMenu() {
        MainActivity main = Start.open();
        HomeFragment home = homePage(main);
        View chrome = cell(home.getView(), "Chrome");
        longPress(chrome);
        // menu() joins the row labels with commas, so the expected string ends with a comma.
        assertEquals("Lock,Hide app,Pin to taskbar,App info,Remove,Uninstall,", menu());
        row("Lock");
        Intent lock = started(main);
        assertEquals(AppLockerPass.class.getName(), lock.getComponent().getClassName());
        // The lock screen is asked to lock, and the package is passed as an extra.
        assertEquals("lock_app", lock.getStringExtra("to_do_lock"));
        assertEquals("com.android.chrome", lock.getStringExtra("package_name"));

        longPress(cell(home.getView(), "Chrome"));
        row("Uninstall");
        Intent toUninstall = started(main);
        assertEquals(UninstallActivity.class.getName(), toUninstall.getComponent().getClassName());
        // UninstallActivity is actually started, to check that it forwards an ACTION_DELETE for
        // the package URI.
        UninstallActivity uninstall = Robolectric.buildActivity(UninstallActivity.class, toUninstall).setup().get();
        Intent delete = started(uninstall);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.android.chrome", delete.getDataString());

        longPress(cell(home.getView(), "Chrome"));
        row("Remove");
        // Remove writes EMPTY_BOX into the cell's slot and takes the label off the page.
        assertEquals(Constants.EMPTY_BOX, new ArrayHelper(main).getArray("HOME_APPS_PAGE_1").get(chrome.getId()));
        assertFalse(Device.texts(home.getView()).contains("Chrome"));
    }

    /** Job 5: the drawer's menu (add to home, pin, hide unpaid, info), the dock's and the category page's remove. */
    @Test
    public void otherMenus() {
        MainActivity main = Start.open();
        ArrayHelper lists = new ArrayHelper(main);
        ViewGroup dock = main.findViewById(R.id.dock_lay);
        RecyclerView list = AllAppsFragment.allAppsRecyclerview;
        longPress(cell(list, "Camera"));
        // The drawer's menu starts with Add to home and has no Remove row.
        assertEquals("Add to home,Lock,Hide app,Pin to taskbar,App info,Uninstall,", menu());
        row("Add to home");
        assertTrue(Device.texts(homePage(main).getView()).contains("Camera"));
        longPress(cell(list, "Camera"));
        row("Pin to taskbar");
        // Pin to taskbar adds a fifth dock icon and puts the app at index 4 of the dock list.
        assertEquals(5, dock.getChildCount());
        assertTrue(lists.getArray(DockFrag.DOCK_APPS_LIST).get(4).contains("com.android.camera2"));
        longPress(cell(list, "Camera"));
        row("Hide app");
        // Hide app only opens a dialog offering premium; the hidden list still lacks the app.
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Purchase premium"));
        assertFalse(Constants.getHiddenList(main).toString().contains("camera2"));
        longPress(cell(list, "Camera"));
        row("App info");
        Intent info = started(main);
        assertEquals("package:com.android.camera2", info.getDataString());

        // The dock icon gets performLongClick instead of a touch-based long-press.
        dock.getChildAt(0).performLongClick();
        assertEquals("Add to home,Lock,Hide app,Pin to taskbar,App info,Remove,Uninstall,", menu());
        row("Remove");
        assertEquals(4, dock.getChildCount());

        CategoryFragment cat = category(main);
        cell(cat.getView(), "#Settings").performLongClick();
        assertTrue(menu().contains("Remove"));
        row("Remove");
        // Removing the only entry of the category page empties MAIN_CAT_LIST.
        assertEquals(0, lists.getArray(CategoryFragment.MAIN_CAT_LIST).size());
        assertFalse(Device.texts(cat.getView()).contains("#Settings"));
    }

    /** Job 5: while this launcher is the default home app, the menu lists the app's shortcuts. */
    @Test
    public void shortcutsInMenu() throws Exception {
        MainActivity main = Start.open();
        // Shortcuts are expected only while the launcher is the default home app, so that is
        // checked first.
        assertTrue(LauncherUtils.isLauncherDefault(main));
        ShortcutInfo shortcut = new ShortcutInfo.Builder(main.createPackageContext("com.android.chrome", 0), "tab")
                .setShortLabel("New tab").setIntent(new Intent(Intent.ACTION_VIEW)).build();
        shadowOf((LauncherApps) main.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addDynamicShortcut(shortcut);
        longPress(cell(homePage(main).getView(), "Chrome"));
        // The dynamic shortcut's short label becomes the first menu row, ahead of the fixed rows.
        assertEquals("New tab,Lock,Hide app,Pin to taskbar,App info,Remove,Uninstall,", menu());
    }

    /** Job 5: a folder's menu removes the app from that folder. */
    @Test
    public void folderMenu() {
        ArrayHelper lists = new ArrayHelper(RuntimeEnvironment.getApplication());
        // A page of 24 empty slots with a folder in slot 10 and a folder list holding one camera
        // entry, all saved before the activity opens.
        ArrayList<String> page = new ArrayList<>(Collections.nCopies(24, Constants.EMPTY_BOX));
        page.set(10, "TAG_FOLDER//FOLDER_WORK//Work");
        lists.saveArray("HOME_APPS_PAGE_1", page);
        lists.saveArray("FOLDER_WORK", new ArrayList<>(Arrays.asList("TAG_APP//com.android.camera2//com.android.camera2.MainActivity//0")));
        MainActivity main = Start.open();
        tap(cell(homePage(main).getView(), "Work"));
        // The tap on the folder cell asks for FolderActivity, which is then built from that
        // intent.
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, started(main)).setup().get();
        longPress(cell(folder.getWindow().getDecorView(), "Camera"));
        assertEquals("Add to home,Lock,Hide app,Pin to taskbar,App info,Remove,Uninstall,", menu());
        row("Remove");
        assertEquals(0, lists.getArray("FOLDER_WORK").size());
        assertFalse(Device.texts(folder.getWindow().getDecorView()).contains("Camera"));
    }

    /** Job 6: an installed app joins the drawer; a removed one leaves the dock and the pages. */
    @Test
    public void packageChanges() {
        MainActivity main = Start.open();
        HomeFragment home = homePage(main);
        ViewGroup dock = main.findViewById(R.id.dock_lay);
        Device.installApp(main, "org.example.maps", "Maps");
        // The test sends the broadcast itself, after installing the app, so the launcher can find
        // the app when it reacts.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.maps")));
        Device.waitFor(() -> Device.texts(AllAppsFragment.allAppsRecyclerview).contains("Maps"));
        shadowOf(main.getPackageManager()).deletePackage("com.android.chrome");
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.chrome")));
        idle(500);
        // Removing the package drops its dock icon, from four to three, and its home cell.
        assertEquals(3, dock.getChildCount());
        assertFalse(Device.texts(home.getView()).contains("Chrome"));
    }

    static String menu() {
        // Reads every visible row label of the open app popup.
        return Device.texts(MyPopUpWindow.popupWindowApp.getContentView()).replace('\n', ',');
    }

    static void row(String label) {
        cell(MyPopUpWindow.popupWindowApp.getContentView(), label).performClick();
        // Idles 300 ms so the click's follow-up work runs before the test checks it.
        idle(300);
    }

    // ---- helpers ----

    static View cell(View root, String label) {
        // Returns the label's parent view, the cell that taps, long-presses and clicks are sent
        // to.
        return (View) text(root, label).getParent();
    }

    static TextView text(View root, String label) {
        for (TextView t : textViews(root, new ArrayList<>())) {
            // Matches the whole label exactly; unlike Device.texts, this walk includes hidden
            // views, and the first match in depth-first order wins.
            if (label.contentEquals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no " + label);
    }

    static ArrayList<TextView> textViews(View v, ArrayList<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    static CategoryFragment category(MainActivity main) {
        // Category pages are children of the fragment tagged all_apps_frag; the method returns
        // null when none is attached.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("all_apps_frag").getChildFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment) {
                return (CategoryFragment) f;
            }
        }
        return null;
    }

    /** The next activity asked for, skipping the splash's late second start of MainActivity. */
    static Intent started(Activity activity) {
        // Each loop consumes one intent; an intent with no component is returned as it is, and
        // null means the queue is empty.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() == null || !i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    static HomeFragment homePage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home page");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        // With no ACTION_UP, 550 ms of looper time outlasts the platform's long-press timeout, so
        // the view's long-press fires.
        idle(550);
    }

    static void touch(View v, int action) {
        // Touches at (5, 5), inside the view, with the same down time and event time.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
        v.dispatchTouchEvent(e);
    }

    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
    }

    static DragEvent drag(int action, Object localState) {
        // DragEvent.obtain is called by reflection; the point is (1, 1), and localState carries
        // the dragged view for onDrag.
        return ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, action), ClassParameter.from(float.class, 1f), ClassParameter.from(float.class, 1f),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, localState),
                ClassParameter.from(android.content.ClipDescription.class, null), ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(android.view.SurfaceControl.class, null),
                ClassParameter.from(com.android.internal.view.IDragAndDropPermissions.class, null), ClassParameter.from(boolean.class, false));
    }
}
