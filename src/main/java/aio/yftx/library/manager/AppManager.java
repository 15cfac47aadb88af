package aio.yftx.library.manager;

import android.app.Activity;

/**
 * Closes the app's activities, e.g. when the login has expired.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        ActivityStack.getInstance().addActivity(activity);
    }

    public void finishAllActivities() {
        ActivityStack.getInstance().finishAll();
    }
}
