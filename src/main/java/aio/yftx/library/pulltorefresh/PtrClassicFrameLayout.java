package aio.yftx.library.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.AttributeSet;

/**
 * A {@link PtrFrameLayout} whose header also tells when the list was last refreshed.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private final SharedPreferences prefs;
    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = context.getSharedPreferences("ptr_last_update", Context.MODE_PRIVATE);
    }

    /** The last refresh time is kept per class of this object, so it outlives the screen. */
    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object.getClass().getName();
    }

    @Override
    protected String headerText(String state) {
        long time = lastUpdateKey == null ? 0 : prefs.getLong(lastUpdateKey, 0);
        return time == 0 ? state : state + "\n上次更新: " + DateFormat.format("MM-dd HH:mm", time);
    }

    @Override
    protected void onRefreshComplete() {
        if (lastUpdateKey != null) {
            prefs.edit().putLong(lastUpdateKey, System.currentTimeMillis()).apply();
        }
    }
}
