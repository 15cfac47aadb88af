/*
 * Keeps weak references to registered activities in one process-wide list, so that finishAll can
 * close each one still alive. Both methods are synchronized on the single instance.
 */
package aio.yftx.library.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The open activities, so that they can all be closed at once.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    /**
     * Weak references let a destroyed activity be collected even though its entry stays in this
     * list.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Entries whose activity has been collected are pruned on each add, so dead references do
        // not pile up.
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    /** Finishes every activity still open and forgets them all. */
    public synchronized void finishAll() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
