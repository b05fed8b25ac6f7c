/*
 * Drives the launcher's settings screen under Robolectric as a user would: tapping icons, rows,
 * dialog buttons and list items, then checking saved preferences, started intents and what views
 * show. Each test reaches settings by opening the launcher through Start.open and tapping the home
 * screen's settings icon, and the small helpers here are shared by several tests. Some state is
 * static and outlives a single test, so the code resets it: MainActivity's cached preferences
 * before every test, and the WallpaperManager service swapped by the accent test, which is
 * restored in a finally block. The live wallpaper test serves its catalogue from a local HTTP back
 * end built from stubs/backend/data and points Constants.BASE_URL at it.
 */
package zennotec.launcher.winlauncher11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import zennotec.launcher.winlauncher11.settings.LiveWallService;
import zennotec.launcher.winlauncher11.settings.LiveWallpaperActivity;
import zennotec.launcher.winlauncher11.settings.WallListSingle;
import zennotec.launcher.winlauncher11.settings.WallpaperActivity;

/** Issue 7, jobs 1-5: the settings screen, accent colour, wallpaper, live wallpapers, locked and hidden apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class SettingsTest {

    @Before
    public void freshPrefs() {
        // MainActivity caches the preferences statically; a new sandbox run needs its own.
        ReflectionHelpers.setStaticField(MainActivity.class, "sharedPreferences", null);
    }

    /**
     * Taps the home screen's settings icon and lets Device.next hand back the SettingsPage that
     * the tap started; a test that has seen settings finish calls this again on the same main
     * activity to reopen it.
     */
    static SettingsPage openSettings(MainActivity main) {
        main.findViewById(R.id.settings_icon).performClick();
        return Device.next(main, SettingsPage.class);
    }

    /**
     * Calls Device.waitFor with a condition that already holds, then runs every main-looper task
     * due within the next 500 ms of simulated time, so posted or delayed work such as dialog
     * dismissals and finish calls has happened before the test asserts.
     */
    static void idle() {
        Device.waitFor(() -> true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /**
     * Row 1 is child 2 and row 5 is child 10; odd children are the dividers.
     */
    static View row(SettingsPage settings, int index) {
        // Rows and their dividers alternate in the left column.
        return settings.left_container.getChildAt(index * 2);
    }

    @Test
    public void leftColumnSwitchesPanelsAndCloseLeaves() {
        SettingsPage settings = openSettings(Start.open());
        // Entries follow the rows top to bottom; the null at index 4 marks the row that starts
        // IconPackActivity instead of showing a panel.
        View[] panels = {settings.customisation_lay, settings.privacy_lay, settings.orientationLay, settings.search_box,
                null, settings.fontLay, settings.gestureLay};
        // Walking from the last row to the first means each click must hide the panel that the
        // previous click showed, not only the one visible at start.
        for (int i = panels.length - 1; i >= 0; i--) {
            row(settings, i).performClick();
            // A null entry has no panel to check, so the started activity's class name is checked
            // and the visibility loop is skipped.
            if (panels[i] == null) {
                assertEquals("zennotec.launcher.winlauncher11.settings.IconPackActivity",
                        shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
                continue;
            }
            for (View panel : panels) {
                if (panel != null) {
                    // Exactly the clicked row's panel is VISIBLE and every other panel is GONE.
                    assertEquals(panel == panels[i] ? View.VISIBLE : View.GONE, panel.getVisibility());
                }
            }
        }
        // Row 5 is the font panel, whose preview is checked for its sample text.
        row(settings, 5).performClick();
        assertTrue(Device.texts(settings.fontLay).contains("Lorem ipsum"));
        settings.closeButton.performClick();
        // Lets the close button's finish run before isFinishing is read.
        idle();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void accentColourPresetCustomAndWallpaperSync() throws Exception {
        MainActivity main = Start.open();
        SettingsPage settings = openSettings(main);
        settings.accent_color_lay.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing a fixed colour turns wallpaper sync off straight away, before any swatch is
        // picked.
        dialog.findViewById(R.id.rd_btn_choose).performClick();
        assertFalse(Constants.isAccentColorSync(main));
        ViewGroup swatches = dialog.findViewById(R.id.accent_color_flow);
        // The ninth swatch (index 8) must be saved as opaque blue under COLOR_1.
        swatches.getChildAt(8).performClick();
        idle();
        assertEquals(0xFF0000FF, MainActivity.getSharedPreferences(main).getInt("COLOR_1", 0));
        // Picking a swatch closes settings, which is why the test reopens settings before the next
        // step.
        assertTrue(settings.isFinishing());
        // The dock background must equal the accent colour that Constants gives for the argument
        // 0.3, so the saved colour has reached the home screen.
        assertEquals(Constants.getAccentColor(main, 0.3f), ((ColorDrawable) main.findViewById(R.id.dock_container).getBackground()).getColor());

        settings = openSettings(main);
        settings.accent_color_lay.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_your_own).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ColorPickerView wheel = picker.findViewById(R.id.color_picker_view);
        long now = SystemClock.uptimeMillis();
        // A tap at the wheel's right edge, at half its height, is expected to give a colour with
        // full red and blue below 40.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() - 2, wheel.getHeight() / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wheel.getWidth() - 2, wheel.getHeight() / 2f, 0));
        picker.findViewById(R.id.apply_button).performClick();
        idle();
        int custom = MainActivity.getSharedPreferences(main).getInt("COLOR_1", 0);
        assertTrue(Color.red(custom) == 255 && Color.blue(custom) < 40);

        // The system reports the wallpaper's main colour; choosing sync makes it the accent.
        Object service = systemWallpaperColour(0xFF2E7D32);
        // The proxy replaces a static field of WallpaperManager, so finally puts the real service
        // back even when a click throws; otherwise later tests would still see the fake colour.
        try {
            settings.accent_color_lay.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.rd_btn_sync).performClick();
            idle();
        } finally {
            ReflectionHelpers.setField(ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals"), "mService", service);
        }
        // Sync is on and the wallpaper's reported colour, not a swatch, is now COLOR_1 and the
        // dock colour.
        assertTrue(Constants.isAccentColorSync(main));
        assertEquals(0xFF2E7D32, MainActivity.getSharedPreferences(main).getInt("COLOR_1", 0));
        assertEquals(Constants.getAccentColor(main, 0.3f), ((ColorDrawable) main.findViewById(R.id.dock_container).getBackground()).getColor());
    }

    /** Stands in for the system's wallpaper service answering the wallpaper's colours. */
    static Object systemWallpaperColour(int colour) throws Exception {
        // sGlobals is WallpaperManager's static holder and mService its binder to the system
        // service; both are read reflectively because neither is public.
        Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
        Object service = ReflectionHelpers.getField(globals, "mService");
        Class<?> type = Class.forName("android.app.IWallpaperManager");
        // getWallpaperColors answers with the given colour as primary and no secondary or tertiary
        // colour; every other call is forwarded unchanged to the saved service.
        Object answer = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                method.getName().equals("getWallpaperColors") ? new WallpaperColors(Color.valueOf(colour), null, null)
                        : method.invoke(service, args));
        ReflectionHelpers.setField(globals, "mService", answer);
        // Returns the original service so that the caller can restore it.
        return service;
    }

    @Test
    public void wallpaperPickedImageBecomesTheWallpaper() throws Exception {
        MainActivity main = Start.open();
        SettingsPage settings = openSettings(main);
        settings.wallpaperText.performClick();
        WallpaperActivity wallpaper = Device.next(settings, WallpaperActivity.class);
        // Tapping the wallpaper text inside WallpaperActivity starts a chooser for a result; the
        // request is read from the shadow so that a result can be sent back to it.
        wallpaper.findViewById(R.id.wallpaper_text).performClick();
        Intent chooser = shadowOf(wallpaper).getNextStartedActivityForResult().intent;
        // The chooser wraps the real request in EXTRA_INTENT, and that request must be a
        // GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A 40 by 60 image filled with magenta, so that pixel (20, 30), its centre, must come back
        // magenta once it is set as the wallpaper.
        Bitmap image = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        File file = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK to the chooser request with the PNG's file Uri, as a picker app
        // would.
        shadowOf(wallpaper).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Device.waitFor(wallpaper::isFinishing);
        // Reads the bitmap that the shadow WallpaperManager stored for the home screen wallpaper.
        Bitmap set = shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(Color.MAGENTA, set.getPixel(20, 30));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveWallpaperUnlocksByAdDownloadsAndPlays() throws Exception {
        // The stand-in's wallpapers plus a third, so that the shown order tells reversed from scrambled.
        Path data = Files.createTempDirectory("backend");
        // Relative to the working directory, so the test must be run from the project root.
        Path given = Paths.get("stubs/backend/data");
        try (Stream<Path> files = Files.walk(given)) {
            // Files.walk yields the root first and each directory before its contents, so copying
            // a directory entry creates the empty folder before its files arrive; REPLACE_EXISTING
            // is needed because the root maps onto the temp directory that already exists.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(given.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.createDirectories(data.resolve("livewall/Space"));
        Files.copy(given.resolve("livewall/Premium/galaxy.png"), data.resolve("livewall/Space/nebula.png"));
        // A 1500-byte video, a size checked later against the downloaded file.
        Files.write(data.resolve("livewall/Space/nebula.mp4"), new byte[1500]);
        // The server is stopped in finally, even when an assertion fails.
        HttpServer server = Device.backend(data.toFile());
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The URL is set both as a system property and in Constants.BASE_URL before the
            // launcher opens, so each place that builds request URLs sees the local server.
            System.setProperty("launcher.base_url", base);
            Constants.BASE_URL = base;
            MainActivity main = Start.open();
            // Wi-Fi is faked before the wallpaper screen opens, since that screen makes network
            // requests.
            wifiConnected(main);
            SettingsPage settings = openSettings(main);
            settings.liveWallpaperText.performClick();
            LiveWallpaperActivity live = Device.next(settings, LiveWallpaperActivity.class);
            LinearLayout chips = live.findViewById(R.id.cat_lin);
            Device.waitFor(() -> chips.getChildCount() > 0);
            // Two fixed chips come first, then one chip per category folder in alphabetical order.
            assertEquals("#all\n#shuffle all\nNature\nPremium\nSpace\n", Device.texts(chips));
            RecyclerView grid = live.findViewById(R.id.recyler_view);
            idle();
            List<WallListSingle> shown = ReflectionHelpers.getField(grid.getAdapter(), "wallpaperLists");
            // The back end lists Nature, Premium and Space alphabetically; with three entries the
            // grid must show them fully reversed, an order that a shuffle could not be mistaken
            // for.
            assertEquals("[livewall/Space/nebula.mp4, livewall/Premium/galaxy.mp4, livewall/Nature/waterfall.mp4]",
                    shown.stream().map(WallListSingle::getWall_path).collect(Collectors.toList()).toString());
            View first = grid.findViewHolderForAdapterPosition(0).itemView;
            // The first wallpaper still shows its lock before any ad is watched.
            assertEquals(View.VISIBLE, first.findViewById(R.id.lock_text).getVisibility());
            RoundedImageView thumb = first.findViewById(R.id.imageView13);
            // Waits until the thumbnail has loaded and been scaled to the view's width, so the
            // download worked before the grid is used.
            Device.waitFor(() -> thumb.getDrawable() instanceof RoundedDrawable
                    && ((RoundedDrawable) thumb.getDrawable()).getSourceBitmap().getWidth() == thumb.getWidth());

            first.findViewById(R.id.imageView13).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.watch_button).performClick();
            // A one-element array, because the lambda below cannot assign a local variable.
            Intent[] change = new Intent[1];
            // Each check takes the next started activity and keeps it only when it asks to change
            // the live wallpaper, so other started intents are read and dropped.
            Device.waitFor(() -> {
                ShadowActivity.IntentForResult started = shadowOf(live).getNextStartedActivityForResult();
                if (started != null && WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(started.intent.getAction())) {
                    change[0] = started.intent;
                }
                return change[0] != null;
            });
            // Watching the ad records the wallpaper's path in the saved unlocked list.
            assertEquals("[livewall/Space/nebula.mp4]", new ArrayHelper(main).getArray("live_unlocked_wallpapers").toString());
            File video = new File(main.getCacheDir(), "win_11_zennotec_live.mp4");
            // The cached video must be exactly as long as the 1500-byte file served.
            assertEquals(1500, video.length());
            assertEquals(new ComponentName(main, LiveWallService.class),
                    change[0].getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
            assertEquals(video.getPath(), MainActivity.getSharedPreferences(main).getString("live_path", ""));

            // The system binds the chosen wallpaper service and shows its surface.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
            LiveWallService service = Robolectric.setupService(LiveWallService.class);
            // Calls the engine's callbacks in the order the system uses: create, surface created,
            // then visible.
            android.service.wallpaper.WallpaperService.Engine engine = service.onCreateEngine();
            engine.onCreate(surface());
            engine.onSurfaceCreated(surface());
            engine.onVisibilityChanged(true);
            // The engine's private player must be playing the same file path that was saved as
            // live_path.
            android.media.MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
            assertTrue(player.isPlaying());
            assertEquals(DataSource.toDataSource(video.getPath()), shadowOf(player).getDataSource());

            // A category chip filters the grid; a still locked wallpaper can also open the purchase.
            for (int i = 0; i < chips.getChildCount(); i++) {
                // Only TextView children are compared, so other children of the chip row are
                // skipped.
                if (chips.getChildAt(i) instanceof TextView && "Nature".contentEquals(((TextView) chips.getChildAt(i)).getText())) {
                    chips.getChildAt(i).performClick();
                }
            }
            idle();
            // The Nature chip leaves only its single wallpaper in the grid.
            assertEquals(1, grid.getAdapter().getItemCount());
            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView13).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.get_prime).performClick();
            Intent next;
            // Drains started activities until one names BillingActivity; intents with no component
            // give a null class name and are skipped, and an empty queue ends the loop with null.
            do {
                next = shadowOf(live).getNextStartedActivity();
            } while (next != null && !BillingActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
            assertNotNull(next);

            // With the back end down, a download applies nothing and the list shows its error.
            LiveWallpaperActivity again = Robolectric.buildActivity(LiveWallpaperActivity.class).setup().get();
            RecyclerView unlocked = again.findViewById(R.id.recyler_view);
            Device.waitFor(() -> unlocked.getAdapter() != null);
            idle();
            // Changed only after the list has loaded, so only the tap's download is sent to port 1
            // on the loopback address, where the test expects no server.
            Constants.BASE_URL = "http://127.0.0.1:1/";
            unlocked.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView13).performClick();
            // After the progress bar hides, two more simulated seconds let any delayed step run
            // before the started intents are checked.
            Device.waitFor(() -> again.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            // Every started activity is read, and none may be a request to change the live
            // wallpaper.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(again).getNextStartedActivityForResult()) != null; ) {
                assertFalse(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(started.intent.getAction()));
            }
            // Created while BASE_URL still points at port 1, so its list request is expected to
            // fail, showing the error text and hiding the loading bar.
            LiveWallpaperActivity down = Robolectric.buildActivity(LiveWallpaperActivity.class).setup().get();
            Device.waitFor(() -> down.findViewById(R.id.textView13).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, down.findViewById(R.id.progressBar2).getVisibility());
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** The stand-in phone is on Wi-Fi, and its networks carry their type names as a phone's do. */
    static void wifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected Wi-Fi network with the shadow connectivity manager.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // Every known network gets a type name, "WIFI" for the Wi-Fi type and "MOBILE" for all
            // others.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    static SurfaceHolder surface() {
        // Methods returning boolean answer false and all others answer null, so the engine
        // receives no real surface.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
    }

    static void enterPin(String pin) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The PIN field is the first EditText found in the latest alert dialog's view tree.
        EditText text = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
        text.setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work, such as toasts and started activities, run before the
        // caller checks it.
        idle();
    }

    static View find(View view, Class<?> type) {
        // Searches depth first, checking the view itself before its children, and returns null
        // when nothing matches.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AppLockerPass tapFirstRow(SettingsPage settings, View opener) {
        // The click's dialog only appears after idle, so it must run before the row list is looked
        // up.
        opener.performClick();
        idle();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.locked_list_container);
        rows.getChildAt(0).performClick();
        // Tapping a row starts AppLockerPass from settings, and that activity is returned.
        return Device.next(settings, AppLockerPass.class);
    }

    @Test
    public void hiddenAppUnhidesThroughNewPinAndReturnsToDrawer() {
        // Stored as package//activity before the launcher opens, so the drawer is built without
        // that app.
        Constants.addAppTohiddenList(org.robolectric.RuntimeEnvironment.getApplication(),
                "org.example.notes//org.example.notes.MainActivity");
        MainActivity main = Start.open();
        assertFalse(appsListed().contains("org.example.notes"));
        SettingsPage settings = openSettings(main);
        // Row 1 is the privacy panel, where the hidden and locked app lists open.
        row(settings, 1).performClick();
        tapFirstRow(settings, settings.hidden_apps_text);
        // No PIN has been saved yet, so the locker asks to create one.
        assertEquals("Create a PIN", titleOfLatest());
        // The new PIN is saved and, in the same step, the app leaves the hidden list and returns
        // to the drawer.
        enterPin("2468");
        assertEquals("2468", MainActivity.getSharedPreferences(main).getString("app_lock_pin", ""));
        assertTrue(Constants.getHiddenList(main).isEmpty());
        Device.waitFor(() -> appsListed().contains("org.example.notes"));
    }

    @Test
    public void lockedAppUnlocksOnlyWithTheSavedPin() {
        MainActivity main = Start.open();
        // A saved PIN means the locker asks for it instead of offering to create one.
        MainActivity.getSharedPreferences(main).edit().putString("app_lock_pin", "1357").apply();
        Constants.addToLockList(main, "com.android.chrome");
        // Opening the locked app asks for the PIN: a wrong one leaves it closed, the right one opens it.
        ArrayList<String> dockApps = new ArrayHelper(main).getArray(DockFrag.DOCK_APPS_LIST);
        int at = 0;
        // Finds Chrome's index in the saved dock list; the dock view's child at that same index is
        // taken as its icon.
        while (!dockApps.get(at).contains("com.android.chrome")) {
            at++;
        }
        View chrome = ((ViewGroup) main.findViewById(R.id.dock_lay)).getChildAt(at);
        chrome.performClick();
        AppLockerPass locker = Device.next(main, AppLockerPass.class);
        enterPin("0000");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the locker starts nothing.
        assertEquals(null, HomeScreenTest.started(locker));
        // A fresh tap is needed because the locker is opened anew for each try.
        chrome.performClick();
        locker = Device.next(main, AppLockerPass.class);
        enterPin("1357");
        assertEquals("com.android.chrome", HomeScreenTest.started(locker).getComponent().getPackageName());
        SettingsPage settings = openSettings(main);
        row(settings, 1).performClick();
        tapFirstRow(settings, settings.locked_apps_text);
        assertEquals("Enter the launcher PIN", titleOfLatest());
        enterPin("0000");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the lock list unchanged.
        assertEquals("[com.android.chrome]", Constants.getLockedList(main).toString());
        tapFirstRow(settings, settings.locked_apps_text);
        enterPin("1357");
        // The right PIN removes the app from the lock list.
        assertTrue(Constants.getLockedList(main).isEmpty());
    }

    static String titleOfLatest() {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    static String appsListed() {
        ArrayList<String> names = new ArrayList<>();
        // PInfo.apps stays null until the app list is loaded, and then this gives "[]".
        if (PInfo.apps != null) {
            for (PInfo app : new ArrayList<>(PInfo.apps)) {
                names.add(app.getPname());
            }
        }
        // Names are joined as one string, so callers test a package with a substring match.
        return names.toString();
    }
}
