package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its method signatures;
 * on SDK 35 it is absent, so looking up any WallpaperManager shadow method fails. This empty
 * class lets the shadow load; nothing uses it.
 */
public final class WallpaperDescription {
}
