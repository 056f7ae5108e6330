package dorreren.dot;

import android.app.Application;

/**
 * The app's Application. It keeps the running instance so that code without a Context of its own,
 * such as FileAssetProvider's error messages, can reach the app's resources.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
