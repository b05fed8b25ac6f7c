/*
 * Robolectric tests that open MainActivity with Start.open and drive the parts reachable from its
 * icons: the news panel, calendar, control centre, global search and first-run tour, plus the
 * purchase and rating checks, the drawer blur permission and the wallpaper accent colour. setUp
 * clears MainActivity's cached preferences and the billing store, so preferences a test commits
 * before Start.open are the ones read. tearDown runs only when a test started the local HTTP
 * server: it stops the server and restores FeederBigMinimal's static HTTP client. nextStarted
 * skips the MainActivity restarts, so assertions see the intent a tap produced.
 */
package zennotec.launcher.winlauncher11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import zennotec.launcher.winlauncher11.mywidgets.CalendarWidget;
import zennotec.launcher.winlauncher11.mywidgets.ControlCenterFragment;
import zennotec.launcher.winlauncher11.mywidgets.MyAccService;
import zennotec.launcher.winlauncher11.mywidgets.FeederBigMinimal;
import zennotec.launcher.winlauncher11.search.GlobalSearch;

/** The side panels, search and what MainActivity shows by itself, run from the start as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class PanelsTest {

    Application app;
    /**
     * The HTTP server is set only by the news test, and tearDown checks it for null.
     */
    com.sun.net.httpserver.HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The prefs and the intro's state are cached in statics that outlive one test's application.
        ReflectionHelpers.setStaticField(MainActivity.class, "sharedPreferences", null);
        // The billing store holds Purchase objects that tests add. Clearing it keeps one test's
        // purchase from making the next one prime.
        BillingClient.store.clear();
        // The log is cleared so that the ad-log checks see only this test's lines.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
            // The news test swaps the static client for one that rewrites every URL. A plain
            // client is put back so that later tests do not keep reaching the local feed.
            ReflectionHelpers.setStaticField(FeederBigMinimal.class, "okHttpClient", new okhttp3.OkHttpClient());
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Writes go to the same preferences MainActivity.getSharedPreferences returns. Tests commit
     * them before Start.open so that the start reads them.
     */
    SharedPreferences.Editor prefs() {
        return MainActivity.getSharedPreferences(app).edit();
    }

    /** The next activity started, past the MainActivity that the finished splash's animation starts again. */
    Intent nextStarted(android.app.Activity activity) {
        // Pulls started intents until one is null or is not a MainActivity start. An intent with
        // no component, such as ACTION_VIEW, is returned at once. The result is null when nothing
        // else was started.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(MainActivity.class.getName()));
        return intent;
    }

    /**
     * The news source is stored as name, "---", URL. The panel loads the local feed, opens an
     * item's link, ignores an item with no link, and after a new source is chosen replaces its
     * fragment and shows the new source's items.
     */
    @Test
    public void newsPanelListsTheFeedOpensAnItemAndChangesSource() throws Exception {
        server = Device.backend(new java.io.File("stubs/backend/data"));
        String feed = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
        prefs().putString("news_source", "Local---" + feed).commit();
        MainActivity main = Start.open();
        main.findViewById(R.id.news_icon).performClick();
        View panel = main.findViewById(R.id.news_frag);
        Device.waitFor(() -> Device.texts(panel).contains("City opens new riverside park"));
        assertTrue(Device.texts(panel).contains("Local"));
        Device.screenshot(main, "panels-news");

        RecyclerView list = panel.findViewById(R.id.recyclerView);
        list.getChildAt(1).performClick();
        Intent open = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The link text comes from the feed and carries no port. The intent is only checked, never
        // fetched.
        assertEquals("http://127.0.0.1/news/rail.html", open.getDataString());
        list.getChildAt(3).performClick(); // an item with no link has nothing to open
        // Row 3 is an item with no link, so nothing at all is started.
        assertEquals(null, nextStarted(main));

        // The chooser's sources are on the internet: here every request goes to the stand-in's feed.
        ReflectionHelpers.setStaticField(FeederBigMinimal.class, "okHttpClient", new okhttp3.OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(feed).build())).build());
        Fragment before = main.getSupportFragmentManager().findFragmentByTag("news_frag");
        panel.findViewById(R.id.source_text).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ViewGroup rows = chooser.findViewById(R.id.news_dialog_container);
        rows.getChildAt(1).performClick();
        idle(100);
        // Choosing row 1 stores that source's name and URL in the same "---" form, and the
        // fragment under "news_frag" is replaced.
        assertEquals("BBC News---https://feeds.bbci.co.uk/news/rss.xml", Constants.getNewsSource(main));
        assertNotSame(before, main.getSupportFragmentManager().findFragmentByTag("news_frag"));
        Device.waitFor(() -> Device.texts(panel).contains("BBC News") && Device.texts(panel).contains("Weekend weather"));
    }

    /**
     * A click on calendarLay makes calendar_frag visible, holding a CalendarWidget tagged
     * "cal_frag" whose CalendarView is laid out with a height above zero.
     */
    @Test
    public void calendarPanelShowsTheMonth() throws Exception {
        MainActivity main = Start.open();
        main.findViewById(R.id.calendarLay).performClick();
        idle(500);
        View panel = main.findViewById(R.id.calendar_frag);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("cal_frag") instanceof CalendarWidget);
        CalendarView calendar = findFirst(panel, CalendarView.class);
        assertTrue(calendar.isShown() && calendar.getHeight() > 0);
        Device.screenshot(main, "panels-calendar");
    }

    /**
     * Depth-first search that returns the view itself or its first descendant of the given type,
     * or null when there is none.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void controlCenterTilesRingerAndTorch() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        MainActivity main = Start.open();
        main.findViewById(R.id.arrow_icon).performClick();
        idle(500);
        View panel = main.findViewById(R.id.control_frag);
        Device.screenshot(main, "panels-control");

        // tiles and actions are index-aligned: the i-th tile must start the i-th settings action.
        int[] tiles = {R.id.top_box_1, R.id.top_box_3, R.id.box_wifi_icon, R.id.box_bluetooth_icon, R.id.box_phone_settings_icon};
        String[] actions = {"android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS", Settings.ACTION_AIRPLANE_MODE_SETTINGS,
                Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_SETTINGS};
        for (int i = 0; i < tiles.length; i++) {
            panel.findViewById(tiles[i]).performClick();
            idle(300);
            assertEquals(actions[i], nextStarted(main).getAction());
        }
        panel.findViewById(R.id.box_win_settings).performClick();
        idle(300);
        assertEquals(SettingsPage.class.getName(), nextStarted(main).getComponent().getClassName());

        // The accessibility service is off: lock asks for it.
        panel.findViewById(R.id.box_lock_btn).performClick();
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button8) != null);
        // Once the user turns it on, the system connects it and the buttons reach it.
        MyAccService service = Robolectric.setupService(MyAccService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = app.getPackageName();
        resolve.serviceInfo.name = MyAccService.class.getName();
        // Here the resolve info is set straight into the field, which makes the enabled list
        // report MyAccService.
        ReflectionHelpers.setField(info, "mResolveInfo", resolve);
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(java.util.Collections.singletonList(info));
        for (int id : new int[]{R.id.box_lock_btn, R.id.box_power_btn, R.id.box_notification_btn}) {
            panel.findViewById(id).performClick();
            idle(300);
        }
        // Lock, power and notifications must reach the connected service as three global actions,
        // in this order.
        assertEquals(java.util.Arrays.asList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS), shadowOf(service).getGlobalActionsPerformed());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        View indicator = panel.findViewById(R.id.box_sound_indicator);
        View track = panel.findViewById(R.id.box_sound_rel);
        panel.findViewById(R.id.box_silent).performClick();
        idle(500);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Silent puts the indicator at the bottom of its track. With a 300 px track and a 100 px
        // indicator, that is 200.
        assertEquals(track.getHeight() - indicator.getHeight(), indicator.getTranslationY(), 0.5f);
        panel.findViewById(R.id.box_vibrate).performClick();
        idle(500);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Vibrate centres it, using integer halves: a 301 px track and a 100 px indicator give 150
        // - 50 = 100.
        assertEquals(track.getHeight() / 2 - indicator.getHeight() / 2, indicator.getTranslationY(), 0.5f);
        panel.findViewById(R.id.box_volume).performClick();
        idle(500);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(0, indicator.getTranslationY(), 0.5f);

        View torch = panel.findViewById(R.id.box_flash_indicator);
        panel.findViewById(R.id.flashlight_box).performClick();
        idle(500);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The torch on sets the indicator's translation to 0, and off moves it down.
        assertEquals(0, torch.getTranslationY(), 0.5f);
        panel.findViewById(R.id.flashlight_box).performClick();
        idle(500);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertTrue(torch.getTranslationY() > 0);

        // A touch outside closes the panel and drops its fragment.
        View block = main.findViewById(R.id.block_lay);
        // A touch at (5, 5) on the blocking layer outside the panel hides both and removes the
        // ControlCenterFragment.
        block.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(500);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, block.getVisibility());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("control_frag") instanceof ControlCenterFragment);
        // The closed panel no longer listens to the torch.
        assertTrue(((java.util.Set<?>) ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowCameraManager.class, "torchCallbacks")).isEmpty());
    }

    /**
     * Without notification-policy access, the silent tile leaves the ringer at normal and opens
     * the access settings. With no camera registered, the flashlight only shows a toast.
     */
    @Test
    public void controlCenterWithoutRingerAccessOrFlashAsksAndChangesNothing() {
        MainActivity main = Start.open();
        main.findViewById(R.id.arrow_icon).performClick();
        idle(500);
        View panel = main.findViewById(R.id.control_frag);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        panel.findViewById(R.id.box_silent).performClick();
        idle(500);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextStarted(main).getAction());
        panel.findViewById(R.id.flashlight_box).performClick();
        assertEquals(main.getString(R.string.unable_to_detect), ShadowToast.getTextOfLatestToast());
    }

    /** A contacts provider with two people, answering the queries the search makes. */
    public static class ContactsStandIn extends ContentProvider {
        /**
         * Each row follows the column order in query: id, display name, a null thumbnail, lookup
         * key.
         */
        static final Object[][] PEOPLE = {{7L, "Anna Berg", null, "anna"}, {8L, "Bob Stone", null, "bob"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] columns = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.LOOKUP_KEY};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] person : PEOPLE) {
                // query reads args[0] and selection without null checks, so a query without them
                // would throw.
                String arg = args[0];
                // A LIKE selection matches names case-insensitively once the % signs are removed:
                // "%an%" matches "Anna Berg" but not "Bob Stone". Any other selection matches the
                // id as a string, so "7" returns Anna.
                boolean match = selection.contains("LIKE")
                        ? ((String) person[1]).toLowerCase().contains(arg.replace("%", "").toLowerCase())
                        : String.valueOf(person[0]).equals(arg);
                if (match) {
                    cursor.addRow(person);
                }
            }
            return cursor;
        }

        /**
         * Only query returns data. The other methods return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The contacts provider is registered under the contacts authority with READ_CONTACTS granted,
     * and both contact search and recent contacts are switched on with "yes". The test searches,
     * opens a contact and an app, then checks that the next search screen lists both as recent.
     */
    @Test
    public void searchFindsAppsAndContactsLaunchesThemAndShowsThemAsRecent() throws Exception {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        prefs().putString("isContactSearchEnabled", "yes").putString("isContactRecentSearchEnabled", "yes").commit();
        MainActivity main = Start.open();
        main.findViewById(R.id.search_icon).performClick();
        GlobalSearch search = Device.next(main, GlobalSearch.class);
        EditText box = search.findViewById(R.id.search_edit);

        box.setText("an");
        idle(100);
        View results = search.findViewById(R.id.search_container);
        String shown = Device.texts(results);
        // "an" occurs in "Anna Berg" but in no app label shown, so only the contact appears.
        assertTrue(shown, shown.contains("Anna Berg") && !shown.contains("Bob Stone") && !shown.contains("Chrome"));
        RecyclerView contacts = search.findViewById(R.id.contacts_recyler_view);
        contacts.getChildAt(0).performClick();
        // Opening a contact saves its id, 7, to RECENT_CONTACTS before the contact is viewed.
        assertEquals("[7]", new ArrayHelper(search).getArray("RECENT_CONTACTS").toString());
        assertEquals(Intent.ACTION_VIEW, nextStarted(search).getAction());

        box.setText("chr");
        idle(100);
        shown = Device.texts(results);
        assertTrue(shown, shown.contains("Chrome") && !shown.contains("Clock") && !shown.contains("Anna"));
        RecyclerView apps = search.findViewById(R.id.apps_recyler_view);
        apps.getChildAt(0).performClick();
        idle(100);
        // Opening an app saves an entry that starts with its package and "//", and the search
        // screen closes.
        assertTrue(String.join(" ", new ArrayHelper(search).getArray("RECENT_APPS")).startsWith("com.android.chrome//"));
        assertTrue(search.isFinishing());

        main.findViewById(R.id.search_icon).performClick();
        GlobalSearch again = Device.next(main, GlobalSearch.class);
        idle(100);
        String recent = Device.texts(again.findViewById(R.id.recent_search_container));
        // The second search screen lists both the app and the contact opened before.
        assertTrue(recent, recent.contains("Chrome") && recent.contains("Anna Berg"));
        Device.screenshot(again, "panels-search-recent");
    }

    /**
     * Five seconds let the tour start. Each of three guides is dismissed with an ACTION_UP,
     * app_intro_done stays false until the last one, and then the settings page opens.
     */
    @Test
    public void firstRunTourPointsAtThreeIconsThenOpensSettings() throws Exception {
        MainActivity main = Start.open();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        idle(5000);
        for (int i = 0; i < 3; i++) {
            GuideView guide = findFirst(decor, GuideView.class);
            assertTrue("guide " + i, guide != null);
            if (i == 0) {
                Device.screenshot(main, "panels-tour");
            }
            assertFalse(MainActivity.getSharedPreferences(main).getBoolean("app_intro_done", false));
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // After the third touch no GuideView is left in the window.
        assertNull(findFirst(decor, GuideView.class));
        assertTrue(MainActivity.getSharedPreferences(main).getBoolean("app_intro_done", false));
        idle(1000);
        assertEquals(SettingsPage.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * The prime flag is set but the billing store is empty, so the start's purchase check clears
     * it. rate_ask_int at 30 makes the rating dialog show. After 2.5 s the orientation-ad flag is
     * cleared and "The ad was shown." is logged under "TAG".
     */
    @Test
    public void startChecksThePurchaseAndShowsRateDialogAndOrientationAd() {
        prefs().putBoolean("win_prime", true).putInt("rate_ask_int", 30).putBoolean("window_oreintation_changed", true).commit();
        MainActivity main = Start.open();
        idle(100);
        assertFalse(Constants.isItemPurchased(main));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar) != null);
        idle(2500);
        assertFalse(Constants.showAdOrientationChanged(main));
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("The ad was shown.")));
    }

    /**
     * A PURCHASED entry makes the start set prime and show no ad. Replacing it with state 2 and
     * running checkInapp again clears prime.
     */
    @Test
    public void aPaidOrPendingPurchaseDecidesPrimeAndTheAd() {
        BillingClient.store.add(new Purchase(java.util.Collections.singletonList(Constants.SKU_INAPP), Purchase.PurchaseState.PURCHASED));
        prefs().putBoolean("window_oreintation_changed", true).commit();
        MainActivity main = Start.open();
        idle(2500);
        assertTrue(Constants.isItemPurchased(main));
        assertFalse(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("The ad was shown.")));

        BillingClient.store.set(0, new Purchase(java.util.Collections.singletonList(Constants.SKU_INAPP), 2 /* pending */));
        // checkInapp is private and is called by reflection to re-run the check against the
        // changed store.
        ReflectionHelpers.callInstanceMethod(main, "checkInapp");
        idle(100);
        assertFalse(Constants.isItemPurchased(main));
    }

    /**
     * The first open of the drawer shows the blur prompt, and its okay button requests
     * READ_MEDIA_IMAGES. A denied answer keeps the blur off and explains why in a toast; a granted
     * answer turns it on.
     */
    @Test
    public void drawerBlurPromptAsksForImagesAndFollowsTheAnswer() {
        MainActivity main = Start.open();
        main.findViewById(R.id.all_apps_icon).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.okay_btn).performClick();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        String[] perms = {Manifest.permission.READ_MEDIA_IMAGES};

        // The result is delivered by hand, with request code 101 and the same permission array.
        main.onRequestPermissionsResult(101, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(Constants.isBlurrEffectOn(main));
        assertEquals(main.getString(R.string.read_permission_blurr_effect), ShadowToast.getTextOfLatestToast());

        main.onRequestPermissionsResult(101, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Constants.isBlurrEffectOn(main));
        assertEquals(main.getString(R.string.permission_given), ShadowToast.getTextOfLatestToast());
    }

    /**
     * WallpaperManager's hidden global callback is fired for the system wallpaper with blue as the
     * primary colour. The accent follows it, and the dock is redrawn with the accent at 0.3.
     */
    @Test
    public void accentColourFollowsTheWallpaperAndMainRethemes() {
        MainActivity main = Start.open();
        int blue = Color.rgb(20, 60, 200);
        Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
        ReflectionHelpers.callInstanceMethod(globals, "onWallpaperColorsChanged",
                ClassParameter.from(WallpaperColors.class, new WallpaperColors(Color.valueOf(blue), null, null)),
                ClassParameter.from(int.class, WallpaperManager.FLAG_SYSTEM), ClassParameter.from(int.class, 0));
        idle(100);
        assertEquals(blue, Constants.getAccentColor(main, 1));
        int dock = ((ColorDrawable) main.findViewById(R.id.dock_container).getBackground()).getColor();
        // getAccentColor's second argument is the alpha fraction. The dock background must equal
        // the accent at 0.3.
        assertEquals(Constants.getAccentColor(main, 0.3f), dock);

        // With sync off, a new wallpaper leaves the chosen colour alone.
        Constants.setAccentColorSync(main, false);
        // With sync off, red wallpaper colours leave the stored blue accent unchanged.
        ReflectionHelpers.callInstanceMethod(globals, "onWallpaperColorsChanged",
                ClassParameter.from(WallpaperColors.class, new WallpaperColors(Color.valueOf(Color.RED), null, null)),
                ClassParameter.from(int.class, WallpaperManager.FLAG_SYSTEM), ClassParameter.from(int.class, 0));
        idle(100);
        assertEquals(blue, Constants.getAccentColor(main, 1));
    }
}
