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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

import zennotec.launcher.winlauncher11.mywidgets.MyAccService;
import zennotec.launcher.winlauncher11.settings.IconPackActivity;

/** Settings: orientation, search, gestures, restart, icon packs, fonts, the outside intents and the purchase. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class SettingsScreensTest {

    static final String PACK = "org.example.iconpack";
    static final int PACK_COLOR = 0xff13a2b4;

    @Before
    public void freshPreferences() {
        // MainActivity keeps the preferences of the first test's application in a static field.
        ReflectionHelpers.setStaticField(MainActivity.class, "sharedPreferences", null);
    }

    @After
    public void unpaid() {
        BillingClient.store.clear();
    }

    // ---- job 6: orientation, search switches, double tap, restart

    @Test
    public void orientationIsSavedAndTheLauncherRestartsInIt() {
        SettingsPage settings = openSettings(Start.open());
        row(settings, 2).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.orientation_lay).getVisibility());
        settings.findViewById(R.id.ori_rb_2).performClick();
        assertFalse(Constants.isPortrait(settings));

        Intent restart = restarted(settings, () -> { });
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());

        // The "restart launcher" row restarts at once.
        SettingsPage settings2 = openSettings(again);
        assertEquals(MainActivity.class.getName(), restarted(settings2, () -> row(settings2, 12).performClick()).getComponent().getClassName());
    }

    @Test
    public void contactSearchAsksForThePermissionAndTheSwitchesSave() {
        SettingsPage settings = openSettings(Start.open());
        row(settings, 3).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.search_box).getVisibility());
        Switch contacts = settings.findViewById(R.id.enable_contact_search);
        assertFalse(contacts.isEnabled());

        settings.findViewById(R.id.contact_search_permission).performClick();
        String[] asked = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        settings.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(contacts.isChecked() && contacts.isEnabled());
        assertTrue(Constants.isContactSearchEnabled(settings) && Constants.isContactRecentSearchEnabled(settings));

        contacts.performClick();
        settings.findViewById(R.id.recent_search_apps).performClick();
        assertFalse(Constants.isContactSearchEnabled(settings));
        assertFalse(Constants.isRecentAppSearchEnabled(settings));
    }

    @Test
    public void doubleTapIsOfferedWhileTheServiceIsOn() {
        MainActivity main = Start.open();
        SettingsPage settings = openSettings(main);
        row(settings, 6).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.double_tap_switch).getVisibility());
        settings.findViewById(R.id.acc_permission_text).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button8));

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = main.getPackageName();
        resolve.serviceInfo.name = MyAccService.class.getName();
        ReflectionHelpers.setField(info, "mResolveInfo", resolve);
        shadowOf((AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
        try {
            settings = openSettings(main);
            row(settings, 6).performClick();
            Switch doubleTap = settings.findViewById(R.id.double_tap_switch);
            assertEquals(View.VISIBLE, doubleTap.getVisibility());
            doubleTap.performClick();
            assertTrue(Constants.isDoubleTapOn(main));
        } finally {
            shadowOf((AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE))
                    .setEnabledAccessibilityServiceList(Collections.emptyList());
        }
    }

    // ---- job 7: icon packs

    @Test
    public void iconSizeShapesAndAdaptiveSwitchApplyWhenLeaving() {
        MainActivity main = Start.open();
        installPack(main);
        IconPackActivity icons = openIconPacks(main);
        ((SeekBar) icons.findViewById(R.id.seek_bar)).setProgress(16);
        ViewGroup shapes = icons.findViewById(R.id.adaptive_icon_box);
        shapes.getChildAt(0).performClick();
        assertEquals("0//80//80//80//80", Constants.getAdaptiveShapeString(main));
        shapes.getChildAt(4).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn));
        assertEquals("0//80//80//80//80", Constants.getAdaptiveShapeString(main));

        // The custom shape is for buyers only.
        icons.findViewById(R.id.create_icon_shape).performClick();
        idle(1);
        Dialog custom = ShadowDialog.getLatestDialog();
        custom.findViewById(R.id.save_change).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn));

        // An unpaid user cannot choose a pack.
        icons.findViewById(R.id.icon_pack_box).performClick();
        LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.flow_lay);
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        idle(1);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn));
        ShadowDialog.getLatestDialog().dismiss();

        ((SwitchCompat) icons.findViewById(R.id.textView15)).performClick();
        assertFalse(Constants.isAdaptiveIcon(main));

        icons.findViewById(R.id.back_arrow).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(icons);
        assertEquals("default_app", Constants.getIconPackStr(main));
        Device.waitFor(() -> dockIcon(main).getLayoutParams().width == MainActivity.w * 12 / 100);
    }

    @Test
    public void aBuyerChoosesAnIconPackAndTheLauncherDrawsItsIcons() {
        BillingClient.store.add(new Purchase(Collections.singletonList(Constants.SKU_INAPP), Purchase.PurchaseState.PURCHASED));
        MainActivity main = Start.open();
        Device.waitFor(() -> Constants.isItemPurchased(main));
        installPack(main);
        IconPackActivity icons = openIconPacks(main);
        icons.findViewById(R.id.icon_pack_box).performClick();
        LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.flow_lay);
        list.getChildAt(1).performClick();
        idle(1);
        assertEquals("Pack", ((TextView) icons.findViewById(R.id.select_text)).getText().toString());

        InstrumentationRegistry.getInstrumentation().callActivityOnStop(icons);
        assertEquals(PACK, Constants.getIconPackStr(main));
        Device.waitFor(() -> dockIcon(main).getDrawable() instanceof ColorDrawable
                && ((ColorDrawable) dockIcon(main).getDrawable()).getColor() == PACK_COLOR);
    }

    // ---- job 8: fonts

    @Test
    public void aFontIsShownInItsFaceAndATapThemesTheLauncher() {
        MainActivity main = Start.open();
        SettingsPage settings = openSettings(main);
        row(settings, 5).performClick();
        ViewGroup fonts = (ViewGroup) ((ScrollView) ((ViewGroup) settings.findViewById(R.id.fontLay)).getChildAt(0)).getChildAt(0);
        assertEquals(20, fonts.getChildCount());
        TextView sample = (TextView) fonts.getChildAt(4);
        assertNotEquals(((TextView) fonts.getChildAt(0)).getTypeface(), sample.getTypeface());
        sample.performClick();
        assertEquals("fut_1.otf", main.getSharedPreferences("Mypref", 0).getString("my_typeface", ""));
        assertTrue(settings.isFinishing());
        idle(1);
        assertEquals(sample.getTypeface(), ((TextView) main.findViewById(R.id.timeText)).getTypeface());
    }

    // ---- job 9: review, feedback, share, more creations, privacy policy

    @Test
    public void theOutsideRowsSendTheirIntents() {
        SettingsPage settings = openSettings(Start.open());
        row(settings, 7).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), nextIntent(settings).getDataString());
        row(settings, 8).performClick();
        Intent mail = nextIntent(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@launcher-support.example", mail.getData().getSchemeSpecificPart());
        row(settings, 9).performClick();
        Intent share = nextIntent(settings);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
        row(settings, 10).performClick();
        assertEquals("market://details?id=com.zennotec.launcher", nextIntent(settings).getDataString());
        row(settings, 11).performClick();
        assertEquals(Constants.BASE_URL + "privacypolicy.html", nextIntent(settings).getDataString());
    }

    // ---- job 10: purchase

    @Test
    public void thePrimeBannerAndDialogsOpenBillingWhichStaysUnpaid() {
        MainActivity main = Start.open();
        SettingsPage settings = openSettings(main);
        settings.findViewById(R.id.prime_version_text).performClick();
        BillingActivity billing = Device.next(settings, BillingActivity.class);
        idle(1);
        billing.findViewById(R.id.purchase_btn).performClick();
        idle(1);
        assertFalse(Constants.isItemPurchased(main));
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

        Constants.showPrimeDialog(settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn).performClick();
        Device.next(settings, BillingActivity.class);
    }

    @Test
    public void aPurchaseIsRecordedAndPrimeOwnShows() {
        MainActivity main = Start.open();
        SettingsPage settings = openSettings(main);
        settings.findViewById(R.id.prime_version_text).performClick();
        BillingActivity billing = Device.next(settings, BillingActivity.class);
        idle(1);
        BillingClient.store.add(new Purchase(Collections.singletonList(Constants.SKU_INAPP), Purchase.PurchaseState.PURCHASED));
        billing.findViewById(R.id.purchase_btn).performClick();
        idle(1);
        assertTrue(Constants.isItemPurchased(main));
        assertTrue(billing.isFinishing());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Dialog own = ShadowDialog.getLatestDialog();
        assertTrue(own.isShowing());
        assertTrue(Device.texts(own.getWindow().getDecorView()).contains(main.getString(R.string.congratulation_prime_user_ads_are)));
    }

    // ---- helpers

    static SettingsPage openSettings(MainActivity main) {
        main.findViewById(R.id.settings_icon).performClick();
        return Device.next(main, SettingsPage.class);
    }

    static View row(SettingsPage settings, int index) {
        return ((ViewGroup) settings.findViewById(R.id.left_container)).getChildAt(index * 2);
    }

    static IconPackActivity openIconPacks(MainActivity main) {
        SettingsPage settings = openSettings(main);
        row(settings, 4).performClick();
        return Device.next(settings, IconPackActivity.class);
    }

    static ImageView dockIcon(MainActivity main) {
        return (ImageView) ((ViewGroup) main.findViewById(R.id.dock_lay)).getChildAt(0);
    }

    static Intent nextIntent(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the action and the next seconds of the looper with System.exit stopped; returns what the restart alarm starts. */
    static Intent restarted(Activity activity, Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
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
        return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
    }

    /** An icon pack app: answers org.adw.launcher.THEMES and maps every app of Device.APPS to one drawable. */
    static void installPack(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addIntentFilterForActivity(Device.installApp(context, PACK, "Pack"), new IntentFilter("org.adw.launcher.THEMES"));
        StringBuilder filter = new StringBuilder("<resources>");
        for (String[] app : Device.APPS) {
            filter.append("<item component=\"ComponentInfo{").append(app[0]).append('/').append(app[0]).append(".MainActivity}\" drawable=\"pack_icon\"/>");
        }
        String xml = filter.append("</resources>").toString();
        Resources own = context.getResources();
        ShadowPackageManager.resources.put(PACK, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return (name + "/" + type).equals("appfilter/xml") ? 1 : (name + "/" + type).equals("pack_icon/drawable") ? 2 : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(new StringReader(xml));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                        (proxy, method, args) -> method.getDeclaringClass() == XmlPullParser.class ? method.invoke(parser, args) : null);
            }

            @Override
            public Drawable getDrawable(int id, Theme theme) {
                return new ColorDrawable(PACK_COLOR);
            }
        });
    }
}
