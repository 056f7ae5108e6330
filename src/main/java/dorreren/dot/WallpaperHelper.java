package dorreren.dot;

import android.app.Activity;
import android.content.Intent;

/**
 * The chooser step of Gallery179087.setAsWallpaper. Below API level 9 the chooser is not used, and
 * where no app takes the chooser there is no fallback screen: the asset goes straight to
 * WallpaperManager.setStream.
 */
public class WallpaperHelper {

    public static boolean supportsChooser() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    /** Opens the system's own wallpaper picker. */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
