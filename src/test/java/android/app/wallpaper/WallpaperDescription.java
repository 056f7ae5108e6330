package android.app.wallpaper;

/**
 * Test-host stand-in: an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in
 * its method signatures. The SDK 35 android-all lacks it, and without it WallpaperManager cannot load
 * under Robolectric. Nothing calls it on SDK 35.
 */
public final class WallpaperDescription {
}
