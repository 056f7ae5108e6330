package dorreren.dot;

import android.os.Build;

public class WallpaperSupport {

    /** WallpaperManager, and with it setting a wallpaper, came with API level 5. */
    public static boolean isUnavailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
