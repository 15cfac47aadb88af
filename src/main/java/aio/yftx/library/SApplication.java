package aio.yftx.library;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the library: keeps the application context for code that has none.
 */
public class SApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
