/*
 * Icon lookups go through a static per-pack cache. The first call for a pack parses its appfilter
 * into a map from component string to drawable name, and later calls reuse that map. The drawable
 * name is then resolved against the pack's own resources. Both public methods are synchronized on
 * the class, so a lookup and a clear never run at the same time.
 */
package zennotec.launcher.winlauncher11;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * Finds app icons in an icon pack. The pack's appfilter (res/xml/appfilter, else
 * assets/appfilter.xml) maps "ComponentInfo{package/class}" to a drawable name; it is read once
 * per pack and kept until clearIconPackStuff.
 */
public class MyIconManager {

    /**
     * Keyed by icon-pack package name. A load that throws still caches whatever map it built, even
     * an empty one, so that pack is not re-read until clearIconPackStuff runs.
     */
    private static HashMap<String, HashMap<String, String>> appFilters = new HashMap<>();

    /**
     * Returns the pack's drawable for the component, or null when the pack is not installed or
     * has no icon for it.
     */
    public static synchronized Drawable getDrawableIconForPackage2(Context context, String iconPackPkg, String pkg, String activityClass, Drawable appIcon) {
        HashMap<String, String> appFilter = appFilters.get(iconPackPkg);
        if (appFilter == null) {
            appFilter = loadAppFilter(context, iconPackPkg);
            appFilters.put(iconPackPkg, appFilter);
        }
        // The key is built exactly as appfilter entries spell it, with no normalising. For
        // example, pkg "com.a" and class "com.a.Main" give "ComponentInfo{com.a/com.a.Main}".
        String drawableName = appFilter.get("ComponentInfo{" + pkg + "/" + activityClass + "}");
        if (drawableName == null) {
            return null;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(iconPackPkg);
            // getIdentifier returns 0 when the pack has no drawable by that name, and the method
            // then falls through to null.
            int id = res.getIdentifier(drawableName, "drawable", iconPackPkg);
            if (id != 0) {
                return res.getDrawable(id, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized void clearIconPackStuff() {
        appFilters.clear();
    }

    /**
     * Entries read before any exception are kept, because the catch only logs and the partly
     * filled map is still returned.
     */
    private static HashMap<String, String> loadAppFilter(Context context, String iconPackPkg) {
        HashMap<String, String> appFilter = new HashMap<>();
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(iconPackPkg);
            XmlPullParser parser;
            int xmlId = res.getIdentifier("appfilter", "xml", iconPackPkg);
            // The compiled res/xml resource is preferred, and the raw asset file is opened only
            // when no such resource exists.
            if (xmlId != 0) {
                parser = res.getXml(xmlId);
            } else {
                parser = Xml.newPullParser();
                parser.setInput(res.getAssets().open("appfilter.xml"), "UTF-8");
            }
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");
                    // Items missing either attribute are skipped. A component listed twice keeps
                    // the later drawable.
                    if (component != null && drawable != null) {
                        appFilter.put(component, drawable);
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appFilter;
    }
}
