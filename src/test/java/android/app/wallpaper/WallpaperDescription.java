package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method signature, and
 * the SDK 35 jar lacks it; this empty class lets the shadow load so WallpaperManager works in tests.
 */
public final class WallpaperDescription {
}
