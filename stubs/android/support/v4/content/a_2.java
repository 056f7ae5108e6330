package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for a shortened name the served support library does not hold: the app calls
 * ContextCompat under it. It hands on to the real ContextCompat.
 */
public class a_2 {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
