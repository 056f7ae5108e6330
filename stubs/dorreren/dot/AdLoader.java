package dorreren.dot;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's loader, which is not rebuilt here: it shows no ad and leaves the
 * ad layout empty, so that the screen runs as it does without ads.
 */
public class AdLoader {

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
