package dorreren.dot;

import android.app.Activity;

public class ActivityHelper {

    /**
     * Whether the activity has a parent screen of this app to go up to, as the manifest's
     * parentActivityName gives it. The style names the look of the Up button and changes nothing here.
     */
    public boolean isParentReachable(Activity activity, String style) {
        return activity.getParentActivityIntent() != null;
    }
}
