/*
 * Robolectric tests that drive the launcher's settings screens through taps and check what each
 * choice saves or starts: orientation and restart, search switches, the double-tap gesture, icon
 * size and shape, icon packs, fonts, the outside-link rows and the in-app purchase. Most tests
 * start from Start.open(), reach a screen through the helpers openSettings, row and openIconPacks,
 * then read results through Constants, dialogView, nextIntent and the view tree. Purchases live in
 * the shared BillingClient.store list, which the @After method empties, and restarts are caught by
 * restarted, which blocks System.exit while the restart alarm is set.
 */
package zennotec.launcher.winlauncher11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.imageview.ShapeableImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import zennotec.launcher.winlauncher11.mywidgets.MyAccService;
import zennotec.launcher.winlauncher11.settings.IconPackActivity;

/** Settings (issue 7, jobs 6-10): orientation, search, gestures, restart, icon packs, fonts, outside intents, purchase. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class SettingsScreensTest {

    /**
     * Package name of the icon pack that installPack registers; a buyer's test expects
     * getIconPackStr to return it once the pack is chosen.
     */
    static final String PACK = "org.example.iconpack";
    /**
     * Colour of every drawable the fake pack hands out, so packIcons can tell pack icons from the
     * launcher's own icons.
     */
    static final int PACK_COLOR = 0xff13a2b4;

    /**
     * Runs before each test, so no test reads preferences that an earlier test wrote.
     */
    @Before
    public void freshPreferences() {
        // MainActivity keeps the first test's preferences in a static field.
        ReflectionHelpers.setStaticField(MainActivity.class, "sharedPreferences", null);
    }

    @After
    public void unpaid() {
        // Purchases added by a test must not carry over, or later tests would find the item
        // already bought.
        BillingClient.store.clear();
    }

    @Test
    public void orientationIsSavedAndTheLauncherRestartsInIt() {
        SettingsPage settings = openSettings(Start.open());
        // Row 2 shows the orientation choices; ori_rb_2 saves landscape, which the next assertion
        // reads back.
        row(settings, 2).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.orientation_lay).getVisibility());
        settings.findViewById(R.id.ori_rb_2).performClick();
        assertFalse(Constants.isPortrait(settings));
        // The radio tap has already scheduled the restart, so the action is empty; the intent the
        // alarm would fire builds a fresh MainActivity, which must ask for landscape.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restarted(settings, () -> { })).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());

        SettingsPage settings2 = openSettings(again);
        // Row 12 is the plain restart row; its alarm must target MainActivity again.
        Intent restart = restarted(settings2, () -> row(settings2, 12).performClick());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void contactSearchAsksForThePermissionAndTheSwitchesSave() {
        SettingsPage settings = openSettings(Start.open());
        // Row 3 holds the search switches; the contact switch shows but stays disabled until the
        // contacts permission is granted.
        row(settings, 3).performClick();
        Switch contacts = settings.findViewById(R.id.enable_contact_search);
        assertTrue(contacts.isShown() && !contacts.isEnabled());
        settings.findViewById(R.id.contact_search_permission).performClick();
        String[] asked = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        shadowOf(settings.getApplication()).grantPermissions(asked);
        // Request code 112 with result 0 (PERMISSION_GRANTED) stands for the user allowing access,
        // which must switch both contact search and contact recent search on.
        settings.onRequestPermissionsResult(112, asked, new int[]{0});
        assertTrue(contacts.isChecked() && Constants.isContactSearchEnabled(settings) && Constants.isContactRecentSearchEnabled(settings));

        // With the permission already held, tapping the switch now turns contact search off, and
        // the recent-apps switch turns off recent app search.
        contacts.performClick();
        settings.findViewById(R.id.recent_search_apps).performClick();
        assertFalse(Constants.isContactSearchEnabled(settings) || Constants.isRecentAppSearchEnabled(settings));
    }

    @Test
    public void doubleTapIsOfferedWhileTheServiceIsOn() {
        MainActivity main = Start.open();
        SettingsPage settings = openSettings(main);
        // Row 6 holds the gestures; the double-tap switch is hidden while the accessibility
        // service is off, and the permission text opens a dialog with button8 instead.
        row(settings, 6).performClick();
        assertFalse(settings.findViewById(R.id.double_tap_switch).isShown());
        settings.findViewById(R.id.acc_permission_text).performClick();
        assertNotNull(dialogView(R.id.button8));

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = main.getPackageName();
        resolve.serviceInfo.name = MyAccService.class.getName();
        // The ResolveInfo is set through reflection on the private field so the info names this
        // package's MyAccService, which is how the settings page finds its service enabled.
        ReflectionHelpers.setField(info, "mResolveInfo", resolve);
        ShadowAccessibilityManager services = shadowOf((AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE));
        services.setEnabledAccessibilityServiceList(Collections.singletonList(info));
        try {
            // Settings is opened again because the switch's visibility is read when the page is
            // shown.
            settings = openSettings(main);
            row(settings, 6).performClick();
            settings.findViewById(R.id.double_tap_switch).performClick();
            assertTrue(Constants.isDoubleTapOn(main));
        } finally {
            // The enabled list is emptied even when an assertion fails, so no later step sees the
            // service as on.
            services.setEnabledAccessibilityServiceList(Collections.emptyList());
        }
    }

    @Test
    public void iconSizeShapesAndAdaptiveSwitchApplyWhenLeaving() {
        MainActivity main = Start.open();
        // adaptive icons on: an icon that is no bitmap, adaptive or vector icon is shown as it is
        shadowOf(main.getPackageManager()).setApplicationIcon("org.example.notes", new ColorDrawable(PACK_COLOR));
        assertTrue(Constants.getAppIcon(main, "org.example.notes", "org.example.notes.MainActivity", "") instanceof ColorDrawable);
        installPack(main);
        IconPackActivity icons = openIconPacks(main);
        ((SeekBar) icons.findViewById(R.id.seek_bar)).setProgress(16);
        ViewGroup shapes = icons.findViewById(R.id.adaptive_icon_box);
        shapes.getChildAt(0).performClick();
        // For a non-buyer the fifth shape brings up the purchase dialog, and the saved shape
        // string still reads 0//80//80//80//80.
        shapes.getChildAt(4).performClick();
        assertNotNull(dialogView(R.id.purchase_btn));
        assertEquals("0//80//80//80//80", Constants.getAdaptiveShapeString(main));
        // The custom shape and the packs are for buyers.
        icons.findViewById(R.id.create_icon_shape).performClick();
        // One second of looper time lets the shape editor dialog come up before its save button is
        // looked up.
        idle(1);
        dialogView(R.id.save_change).performClick();
        assertNotNull(dialogView(R.id.purchase_btn));
        icons.findViewById(R.id.icon_pack_box).performClick();
        ((ViewGroup) dialogView(R.id.flow_lay)).getChildAt(1).performClick();
        idle(1);
        assertNotNull(dialogView(R.id.purchase_btn));
        // textView15 turns adaptive icons off; the home icons at the end are checked against this.
        icons.findViewById(R.id.textView15).performClick();
        assertFalse(Constants.isAdaptiveIcon(main));

        icons.findViewById(R.id.back_arrow).performClick();
        // The changes are applied when the screen stops, so the back tap alone is not enough; the
        // unpaid pick leaves the pack at default_app.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(icons);
        assertEquals("default_app", Constants.getIconPackStr(main));
        // Dock: size 16 less 4 %, shape 80 less 20 at size 16; the home icons, no longer adaptive, are square.
        Device.waitFor(() -> dockIcon(main).getLayoutParams().width == MainActivity.w * 12 / 100);
        assertEquals(60f, corner(dockIcon(main)), 0);
        // Every ShapeableImageView in the home pages must report a top-left corner of 0.
        assertEquals(Collections.singleton(0f), homeCorners(main.findViewById(R.id.view_pager), new HashSet<>()));
    }

    @Test
    public void aBuyerChoosesAnIconPackAndTheLauncherDrawsItsIcons() {
        // The purchase is stored before the launcher starts, and the wait covers the launcher
        // reading it back.
        BillingClient.store.add(new Purchase(Collections.singletonList(Constants.SKU_INAPP), Purchase.PurchaseState.PURCHASED));
        MainActivity main = Start.open();
        Device.waitFor(() -> Constants.isItemPurchased(main));
        installPack(main);
        IconPackActivity icons = openIconPacks(main);
        icons.findViewById(R.id.icon_pack_box).performClick();
        ((ViewGroup) dialogView(R.id.flow_lay)).getChildAt(1).performClick();
        idle(1);
        // The selector shows the pack's label, which installPack registered as "Pack".
        assertEquals("Pack", ((TextView) icons.findViewById(R.id.select_text)).getText().toString());

        // A buyer's custom shape is saved with the pack and applied at once.
        icons.findViewById(R.id.create_icon_shape).performClick();
        idle(1);
        // radio_2 with seek1 at 30 saves the custom shape as 1//30//0//0//0; saving also keeps
        // PACK as the chosen pack and starts MainActivity.
        dialogView(R.id.radio_2).performClick();
        ((SeekBar) dialogView(R.id.seek1)).setProgress(30);
        dialogView(R.id.save_change).performClick();
        assertEquals("1//30//0//0//0", Constants.getAdaptiveShapeString(main));
        assertEquals(PACK, Constants.getIconPackStr(main));
        assertEquals(MainActivity.class.getName(), nextIntent(icons).getComponent().getClassName());
        // The wait ends only once pack icons appear in the dock (four of them), on the home pages
        // and in the app list.
        Device.waitFor(() -> packIcons(main.findViewById(R.id.dock_lay)) == 4
                && packIcons(main.findViewById(R.id.view_pager)) > 0 && packIcons(main.findViewById(R.id.all_apps_container)) > 0);
    }

    @Test
    public void aFontIsShownInItsFaceAndATapThemesTheLauncher() {
        MainActivity main = Start.open();
        SettingsPage settings = openSettings(main);
        row(settings, 5).performClick();
        // The samples sit two levels below fontLay; the test expects 20 of them.
        ViewGroup fonts = (ViewGroup) ((ViewGroup) ((ViewGroup) settings.findViewById(R.id.fontLay)).getChildAt(0)).getChildAt(0);
        assertEquals(20, fonts.getChildCount());
        TextView sample = (TextView) fonts.getChildAt(4);
        // Each sample is drawn in its own face, so the fifth must differ from the first.
        assertNotEquals(((TextView) fonts.getChildAt(0)).getTypeface(), sample.getTypeface());
        sample.performClick();
        // The tap saves the font file under my_typeface in the Mypref preferences and closes
        // settings.
        assertEquals("fut_1.otf", main.getSharedPreferences("Mypref", 0).getString("my_typeface", ""));
        assertTrue(settings.isFinishing());
        idle(1);
        // After a second of looper time the clock and the app-list search box use the chosen face.
        assertEquals(sample.getTypeface(), ((TextView) main.findViewById(R.id.timeText)).getTypeface());
        assertEquals(sample.getTypeface(), AllAppsWrapper.search_box.getTypeface());
    }

    @Test
    public void theOutsideRowsSendTheirIntents() {
        SettingsPage settings = openSettings(Start.open());
        // Rows 7 to 11 each start an outside intent, read in order through nextIntent.
        row(settings, 7).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), nextIntent(settings).getDataString());
        row(settings, 8).performClick();
        // Row 8 wraps a SENDTO mail intent in a chooser, so the mail intent is read from
        // EXTRA_INTENT.
        Intent mail = nextIntent(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@launcher-support.example", mail.getData().getSchemeSpecificPart());
        row(settings, 9).performClick();
        Intent share = nextIntent(settings);
        assertTrue(share.getAction().equals(Intent.ACTION_SEND) && share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
        row(settings, 10).performClick();
        assertEquals("market://details?id=com.zennotec.launcher", nextIntent(settings).getDataString());
        row(settings, 11).performClick();
        assertEquals(Constants.BASE_URL + "privacypolicy.html", nextIntent(settings).getDataString());
    }

    @Test
    public void billingStaysUnpaidUntilTheStandInIsPaidThenPrimeOwnShows() {
        MainActivity main = Start.open();
        SettingsPage settings = openSettings(main);
        Constants.showPrimeDialog(settings);
        dialogView(R.id.purchase_btn).performClick();
        // The first BillingActivity start, from the prime dialog, is taken off the queue so the
        // next call sees the one started by the prime row.
        Device.next(settings, BillingActivity.class);
        settings.findViewById(R.id.prime_version_text).performClick();
        BillingActivity billing = Device.next(settings, BillingActivity.class);
        idle(1);
        billing.findViewById(R.id.purchase_btn).performClick();
        idle(1);
        // With no purchase in the store the buy fails, the item stays unbought and a toast reports
        // something_went_wrong.
        assertFalse(Constants.isItemPurchased(main));
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

        BillingClient.store.add(new Purchase(Collections.singletonList(Constants.SKU_INAPP), Purchase.PurchaseState.PURCHASED));
        billing.findViewById(R.id.purchase_btn).performClick();
        idle(1);
        // Once the store holds a purchase, the second tap records it and closes the billing
        // screen; resuming MainActivity then shows the congratulation dialog.
        assertTrue(Constants.isItemPurchased(main) && billing.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Dialog own = ShadowDialog.getLatestDialog();
        assertTrue(own.isShowing() && Device.texts(own.getWindow().getDecorView()).contains(main.getString(R.string.congratulation_prime_user_ads_are)));
    }

    /**
     * Taps the home settings icon and hands over to Device.next for the SettingsPage it started.
     */
    static SettingsPage openSettings(MainActivity main) {
        main.findViewById(R.id.settings_icon).performClick();
        return Device.next(main, SettingsPage.class);
    }

    /**
     * Rows sit at even child positions of left_container, so row 4 is child 8; the odd children
     * are never returned.
     */
    static View row(SettingsPage settings, int index) {
        return ((ViewGroup) settings.findViewById(R.id.left_container)).getChildAt(index * 2);
    }

    /**
     * Row 4 of settings leads to the icon pack screen.
     */
    static IconPackActivity openIconPacks(MainActivity main) {
        SettingsPage settings = openSettings(main);
        row(settings, 4).performClick();
        return Device.next(settings, IconPackActivity.class);
    }

    /**
     * Looks the id up in the most recent dialog of any screen; it throws if no dialog has been
     * shown yet.
     */
    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static ImageView dockIcon(MainActivity main) {
        return (ImageView) ((ViewGroup) main.findViewById(R.id.dock_lay)).getChildAt(0);
    }

    /**
     * The corner is read against an empty RectF, so an absolute corner size comes back as it is
     * set.
     */
    static float corner(View icon) {
        return ((ShapeableImageView) icon).getShapeAppearanceModel().getTopLeftCornerSize().getCornerSize(new RectF());
    }

    /**
     * Walks the whole tree depth first and gathers the top-left corner of each ShapeableImageView;
     * equal corners collapse in the set.
     */
    static Set<Float> homeCorners(View view, Set<Float> corners) {
        if (view instanceof ShapeableImageView) {
            corners.add(corner(view));
        }
        // The instanceof test in the loop condition keeps plain views out of the cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            homeCorners(((ViewGroup) view).getChildAt(i), corners);
        }
        return corners;
    }

    /**
     * Counts, depth first, the ImageViews whose drawable is a ColorDrawable in PACK_COLOR, which
     * is only what the fake pack returns.
     */
    static int packIcons(View view) {
        Drawable d = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        int n = d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == PACK_COLOR ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += packIcons(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    /**
     * Takes the next started intent off the shadow's queue, so successive calls return successive
     * starts.
     */
    static Intent nextIntent(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Moves the main looper's clock forward and runs whatever falls due in that time.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the action and 2 s of the looper with System.exit stopped; returns what the restart alarm starts. */
    static Intent restarted(Activity activity, Runnable action) {
        // The old manager is kept so it can be put back in the finally block, even when the action
        // throws.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // A System.exit call raises this instead of ending the test run.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            idle(2);
        } finally {
            System.setSecurityManager(old);
        }
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The restart is read from the next scheduled alarm's PendingIntent rather than from
        // started activities.
        return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
    }

    /** An icon pack app: answers org.adw.launcher.THEMES; its appfilter maps each app of Device.APPS to one drawable. */
    static void installPack(Context context) {
        // Registers the pack as an installed app with the label "Pack" and makes it answer the
        // THEMES intent, which is how the launcher lists icon packs.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(Device.installApp(context, PACK, "Pack"), new IntentFilter("org.adw.launcher.THEMES"));
        StringBuilder xml = new StringBuilder("<resources>");
        for (String[] app : Device.APPS) {
            // Each entry maps the app's main activity component to the single drawable named
            // pack_icon.
            xml.append("<item component=\"ComponentInfo{").append(app[0]).append('/').append(app[0]).append(".MainActivity}\" drawable=\"pack_icon\"/>");
        }
        xml.append("</resources>");
        Resources own = context.getResources();
        // Resources kept under PACK are what the launcher gets when it loads the pack's resources.
        ShadowPackageManager.resources.put(PACK, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Only appfilter as xml (1) and pack_icon as drawable (2) resolve; every other
                // lookup returns 0.
                return (name + "/" + type).equals("appfilter/xml") ? 1 : (name + "/" + type).equals("pack_icon/drawable") ? 2 : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                // A new parser is built on each call, so each read of appfilter starts from the
                // first item, whatever id is asked for.
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(new StringReader(xml.toString()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // The proxy forwards XmlPullParser methods to the parser; every other
                // XmlResourceParser method returns null.
                return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                        (proxy, method, args) -> method.getDeclaringClass() == XmlPullParser.class ? method.invoke(parser, args) : null);
            }

            @Override
            public Drawable getDrawable(int id, Theme theme) {
                // Every pack drawable is a fresh ColorDrawable in PACK_COLOR, whatever id is asked
                // for.
                return new ColorDrawable(PACK_COLOR);
            }
        });
    }
}
