package aio.yftx.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** The versionCode of the installed app, or 0 if the package cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
