package dorreren.dot;

import android.content.Context;

public class DeviceUtil {

    /** The theme resource id in force: the one the manifest gives the application. */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
