package com.gartador.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

/**
 * Drives the app under Robolectric as a person would: launches an activity, follows the
 * activities that the app starts and finishes (handing results back), types, clicks, goes back
 * and waits, letting the app's requests to the stand-in server finish in between.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int shots;
    /** The last intent the app handed to another app (an installer, a dialer, a gallery). */
    public Intent outside;
    private Intent shownOutside;
    /** An activity the driver has started: its shadow reads the log of activities the app starts. */
    private Activity seen;

    /** The stand-in server that ServerRunner started, its state set back to the seed. */
    public static StubServer server() throws Exception {
        // a test is a new process: no receiver of an earlier test's screens stays registered
        java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
        StubServer server = StubServer.shared();
        server.reset();
        return server;
    }

    /**
     * The stored login that LoginActivity leaves when the seeded doctor logs in. The home's red packet is a job of its
     * own (HomeDashboardTest): the jobs that start from here have none on offer, so MainActivity opens no RedPackageActivity.
     */
    public static void signedIn() {
        StubServer server = StubServer.shared();
        for (com.google.gson.JsonObject k : server.store.where("mallCoupons", k -> k.get("getType").getAsInt() == 1
                && !stubserver.HomeApi.received(server.store, 1, k.get("couponId").getAsString()))) {
            server.store.list("mallCoupons").remove(k);
        }
        com.google.gson.JsonObject doctor = server.store.find("doctors", "doctorId", "1");
        android.content.Context c = RuntimeEnvironment.getApplication();
        com.gartador.doctor.util.SharedPrefsUtils.putSharedValue(c, "tokenId", server.store.login(doctor));
        com.gartador.doctor.util.SharedPrefsUtils.putSharedValue(c, "account", doctor.get("account").getAsString());
        com.gartador.doctor.util.SharedPrefsUtils.putSharedValue(c, "password", "123456");
        com.gartador.doctor.util.SharedPrefsUtils.putSharedValue(c, "name", doctor.get("name").getAsString());
        com.gartador.doctor.util.SharedPrefsUtils.putSharedValue(c, "doctorType", doctor.get("doctorType").getAsInt());
        com.gartador.doctor.util.SharedPrefsUtils.putSharedValue(c, "doctorId", doctor.get("doctorId").getAsInt());
        com.gartador.doctor.util.SharedPrefsUtils.putSharedValue(c, "instituteId", doctor.get("instituteId").getAsInt());
        com.gartador.doctor.util.SharedPrefsUtils.putSharedValue(c, "instituteName", "青山社区卫生室");
        com.gartador.doctor.util.SharedPrefsUtils.putSharedValue(c, "is_login", true);
        com.gartador.doctor.util.SharedPrefsUtils.putSharedValue(c, "has_guide", false);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Launches the manifest's launcher activity. */
    public Activity launcher() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Launches the activity, with the permissions the manifest asks for granted, as a person would. */
    public Activity launch(Intent intent) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // the phone plays any sound the app gives it (a scanner's beep) as a short one
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        if (stack.isEmpty()) {
            // a new start is a new process: the update checker holds no activity of an earlier test
            com.gartador.doctor.util.UpdateManager.instance = null;
        }
        push(intent, -1);
        settle();
        return current();
    }

    /** Starts the screen with its own copy of the intent; one of the manifest's singleTask (or singleTop, on top) screens gets it as a new intent instead. */
    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            for (int i = stack.size() - 1; i >= 0 && mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE; i--) {
                if (stack.get(i).get().getClass() == type) {
                    // the screens above it close; it gets the intent before it shows again
                    for (int above = stack.size() - 1; above > i; above--) {
                        stack.get(above).get().finish();
                    }
                    stack.get(i).newIntent(new Intent(intent));
                    return;
                }
                if (mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
                    break;
                }
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(type, new Intent(intent)).setup());
            requestCodes.add(requestCode);
            seen = current();
        } catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Background work (the app's requests, on Rx schedulers) not finished yet. */
    private static final java.util.concurrent.atomic.AtomicInteger BUSY = new java.util.concurrent.atomic.AtomicInteger();

    static {
        rx.plugins.RxJavaHooks.setOnScheduleAction(action -> {
            BUSY.incrementAndGet();
            return () -> {
                try {
                    action.call();
                } finally {
                    BUSY.decrementAndGet();
                }
            };
        });
    }

    /** Runs what is due on the main thread until the app is quiet (no request in flight either), following activity changes. */
    public void settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            main.idle();
            if (follow()) {
                quiet = 0;
            } else if (main.isIdle()) {
                quiet = BUSY.get() == 0 ? quiet + 1 : 0;
                sleep(25);
            }
        }
    }

    private boolean follow() {
        boolean moved = false;
        if (seen != null) {
            // the app's log of started activities, whichever screen (even one that has closed since) started them
            ShadowActivity.IntentForResult next = shadowOf(seen).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                push(next.intent, next.requestCode);
                return true;
            }
            if (next != null) {
                outside = next.intent;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                ActivityController<? extends Activity> done = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                if (!activity.isDestroyed()) {
                    done.pause().stop().destroy();
                }
                // the caller below gets the result with the code it asked with, even when the finished screen had started another on top
                if (i > 0 && requestCode >= 0) {
                    ShadowActivity child = shadowOf(activity);
                    shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, child.getResultCode(), child.getResultIntent());
                }
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).restart().resume();
                }
                moved = true;
            }
        }
        return moved;
    }

    /** Lets that time pass; the screen is drawn after it, which moves on what scrolls in the meantime (a pager's page). */
    public void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View decor = current() != null ? current().getWindow().getDecorView() : null;
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        settle();
    }

    /** Lets time pass until the condition holds (work on a thread of the app's own: uploads, a payment SDK), 10 s at most. */
    public void waitUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            wait(100);
        }
    }

    public void back() {
        // a dialog or popup showing over the screen takes the key first
        View top = root();
        if (top != current().getWindow().getDecorView()) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else {
            current().onBackPressed();
        }
        settle();
    }

    /** The app is closed (its screens end) and started again from the launcher, with what it stored and the server's state. */
    public void relaunch() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
        }
        settle();
        launcher();
    }

    /** The view with that id name in the topmost window that holds one (a dialog or popup over the screen first). */
    public View view(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return windows.get(i).findViewById(id);
            }
        }
        return null;
    }

    /** The screen's window, then the dialogs and popups of the screen that are showing, the topmost last. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(current().getWindow().getDecorView());
        for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            android.content.Context owner = w.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (owner == current() && w != windows.get(0) && w.isAttachedToWindow() && w.getVisibility() == View.VISIBLE) {
                windows.add(w);
            }
        }
        return windows;
    }

    /**
     * Swipes the pager with that id name to its next page, the list with that id name to its end,
     * or another scrolling view up by its height; with no id name, the screen's main scroll view.
     */
    public void swipe(String idName) {
        View v = idName.isEmpty() ? scroller(root()) : view(idName);
        if (v == null) {
            throw new IllegalStateException("no view " + (idName.isEmpty() ? "that scrolls" : idName) + " on " + current().getClass().getSimpleName());
        }
        if (v instanceof android.support.v4.view.ViewPager) {
            ((android.support.v4.view.ViewPager) v).setCurrentItem(((android.support.v4.view.ViewPager) v).getCurrentItem() + 1);
        } else if (v instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) v;
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        } else {
            v.scrollBy(0, v.getHeight());
        }
        settle();
    }

    /** The first scroll view shown in that window. */
    private static View scroller(View v) {
        if (v.isShown() && (v instanceof android.widget.ScrollView || v instanceof android.support.v4.widget.NestedScrollView)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = scroller(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows the QR scanner on top a code with that text: the camera's part; the scanner decodes it. */
    public void scan(String text) {
        ((aio.yftx.library.qrcode.a.CapturePage) current()).handleDecode(new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE), null);
        settle();
    }

    /**
     * The phone's download service: fetches each download the app queued (GET), saves it where the app
     * asked and announces it done (or failed).
     */
    public void download() throws java.io.IOException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.DownloadManager manager = app.getSystemService(android.app.DownloadManager.class);
        android.database.Cursor queued = manager.query(new android.app.DownloadManager.Query());
        for (boolean more = queued.moveToFirst(); more; more = queued.moveToNext()) {
            long id = queued.getLong(queued.getColumnIndex(android.app.DownloadManager.COLUMN_ID));
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest r = org.robolectric.shadow.api.Shadow.extract(shadowOf(manager).getRequest(id));
            if (r.getStatus() == android.app.DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == android.app.DownloadManager.STATUS_FAILED) {
                continue;
            }
            try (java.io.InputStream in = new java.net.URL(r.getUri().toString()).openStream()) {
                byte[] bytes = in.readAllBytes();
                java.nio.file.Files.write(new File(r.getDestination().getPath()).toPath(), bytes);
                r.setTotalSize(bytes.length);
                r.setBytesSoFar(bytes.length);
                r.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            } catch (java.io.IOException e) {
                r.setStatus(android.app.DownloadManager.STATUS_FAILED);
            }
            app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        queued.close();
        settle();
    }

    /** The phone's gallery hands back the picture the app asked for: a photo of a QR code with that text. */
    public void album(String text) throws Exception {
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("album", ".png");
        javax.imageio.ImageIO.write(image, "png", file);
        shadowOf(current()).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        settle();
    }

    /** Turns the wheel of the picker on screen that holds this entry to it, as a person's scroll ends on it. */
    public void pick(String text) {
        android.widget.NumberPicker wheel = wheel(root(), text);
        if (wheel == null) {
            throw new IllegalStateException("no wheel with " + text);
        }
        int old = wheel.getValue();
        wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(text));
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, wheel.getValue());
        settle();
    }

    private static android.widget.NumberPicker wheel(View v, String text) {
        if (v instanceof android.widget.NumberPicker) {
            String[] values = ((android.widget.NumberPicker) v).getDisplayedValues();
            return values != null && java.util.Arrays.asList(values).contains(text) ? (android.widget.NumberPicker) v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.NumberPicker found = wheel(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Calls the app's JavaScript bridge of the web page on screen ("android", or the name before a dot:
     * "jsObj.getSignData"), as the page's script would (no page runs on the host); returns what the bridge answers.
     */
    public Object js(String method, String... args) {
        String name = method.contains(".") ? method.substring(0, method.indexOf('.')) : "android";
        method = method.substring(method.indexOf('.') + 1);
        android.webkit.WebView page = webView(current().getWindow().getDecorView());
        Object bridge = page != null ? shadowOf(page).getJavascriptInterface(name) : null;
        if (bridge == null) {
            throw new IllegalStateException("no bridge " + name + " on " + current().getClass().getSimpleName());
        }
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                try {
                    // the page reaches the bridge's methods whatever the class's own access
                    m.setAccessible(true);
                    Object answer = m.invoke(bridge, values);
                    settle();
                    return answer;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no bridge method " + method);
    }

    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger drawn across the view with that id name through the points ({x, y} in its pixels): down, moves, up. */
    public void drag(String idName, int[]... points) {
        View v = view(idName);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == points.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 50, action, points[i][0], points[i][1], 0));
        }
        settle();
    }

    /** The phone's gallery gets a picture (as its camera leaves one: the host's part); returns its path. */
    public static String photo(String name) throws java.io.IOException {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        android.net.Uri uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF000000 | name.hashCode());
        try (java.io.OutputStream out = resolver.openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String path;
        try (android.database.Cursor c = resolver.query(uri, new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // the size and time the media scanner adds
        values.clear();
        values.put(android.provider.MediaStore.Images.Media.SIZE, new File(path).length());
        values.put(android.provider.MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        resolver.update(uri, values, null, null);
        return path;
    }

    /** A long press on the view on screen with that text, taken by its first parent that takes long presses (a list row). */
    public void longPress(String text) {
        View v = byText(root(), text);
        if (v == null) {
            throw new IllegalStateException("no view " + text + " on " + current().getClass().getSimpleName());
        }
        reachable(v, text);
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        settle();
    }

    /** Answers the image picker on top as it does when a person has chosen that picture: result 1004 with the item. */
    public void choose(File picture) {
        aio.yftx.library.imagepicker.bean.ImageItem item = new aio.yftx.library.imagepicker.bean.ImageItem();
        item.path = item.uri = picture.getPath();
        ArrayList<aio.yftx.library.imagepicker.bean.ImageItem> items = new ArrayList<>();
        items.add(item);
        current().setResult(1004, new Intent().putExtra("extra_result_items", items));
        current().finish();
        settle();
    }

    /** Clicks the n-th action of the title bar on screen (its icons have no id or text). */
    public void action(int n) {
        tap(((ViewGroup) ((ViewGroup) view("title_bar")).getChildAt(2)).getChildAt(n - 1), "action " + n);
    }

    /** Presses the keyboard's Enter key in the view with that id name. */
    public void enter(String idName) {
        View v = view(idName);
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** Types the text into the view with that id name, key by key, as a person would (the window's focus is on it). */
    public void type(String idName, String text) {
        View v = view(idName);
        if (v == null) {
            throw new IllegalStateException("no view " + idName + " on " + current().getClass().getSimpleName());
        }
        // a field that wraps its edit box (with a counter beside it) takes the text in that box
        EditText edit = v instanceof EditText ? (EditText) v : (EditText) ((ViewGroup) v).getChildAt(0);
        reachable(edit, idName);
        if (!edit.isFocusable()) {
            throw new IllegalStateException(idName + " takes no typing on " + current().getClass().getSimpleName());
        }
        shadowOf(current()).setCurrentFocus(edit);
        // a field with text is cleared first, and what the clearing starts (a search) ends before the typing
        if (edit.length() > 0) {
            edit.setText("");
            settle();
        }
        for (char c : text.toCharArray()) {
            edit.getText().append(c);
        }
        settle();
    }

    /**
     * Clicks the view with that id name, else the view on screen with that text (or its clickable parent);
     * "name#n" clicks the n-th shown view with that id name or text (rows of a list), which must be on screen,
     * or the n-th row shown of the list or grid with that id name.
     */
    public void click(String idOrText) {
        if (idOrText.matches(".+#\\d+")) {
            String name = idOrText.substring(0, idOrText.lastIndexOf('#'));
            int n = Integer.parseInt(idOrText.substring(idOrText.lastIndexOf('#') + 1));
            View list = name.matches("[A-Za-z_0-9]+") ? view(name) : null;
            List<View> found = new ArrayList<>();
            if (list instanceof android.widget.AdapterView) {
                for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                    found.add(((ViewGroup) list).getChildAt(i));
                }
            } else {
                all(root(), root().getResources().getIdentifier(name, "id", current().getPackageName()), name, found);
            }
            if (found.size() < n) {
                throw new IllegalStateException("no view " + idOrText + " on " + current().getClass().getSimpleName());
            }
            tap(found.get(n - 1), idOrText);
            return;
        }
        View v = idOrText.matches("[A-Za-z_0-9]+") ? view(idOrText) : null;
        if (v != null) {
            reachable(v, idOrText);
            // a tap on an edit box also gives it the focus
            if (v instanceof EditText) {
                v.requestFocus();
            }
            v.performClick();
            settle();
            return;
        }
        v = byText(root(), idOrText);
        if (v == null) {
            throw new IllegalStateException("no view " + idOrText + " on " + current().getClass().getSimpleName());
        }
        tap(v, idOrText);
    }

    /**
     * Refuses a tap or typing that a person couldn't make: on a view that is not shown, disabled, of no size,
     * or off screen where no scrolling of its parents brings it (a person scrolls to it first).
     */
    private void reachable(View v, String name) {
        android.graphics.Rect shown = new android.graphics.Rect();
        String why = !v.isShown() ? "not shown" : !v.isEnabled() ? "disabled" : v.getWidth() == 0 || v.getHeight() == 0 ? "of no size" : null;
        if (why == null && !v.getGlobalVisibleRect(shown)) {
            v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
            why = v.getGlobalVisibleRect(shown) ? null : "off screen";
        }
        if (why != null) {
            throw new IllegalStateException(name + " is " + why + " on " + current().getClass().getSimpleName());
        }
    }

    /** Clicks the view, else its first parent that takes clicks; a row of a list or grid is clicked through the list. */
    private void tap(View v, String name) {
        reachable(v, name);
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            v = (View) v.getParent();
        }
        if (!v.isEnabled()) {
            throw new IllegalStateException(name + " is disabled on " + current().getClass().getSimpleName());
        }
        v.performClick();
        settle();
    }

    /** The topmost window showing. */
    private View root() {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    private static void all(View v, int id, String text, List<View> found) {
        if (v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()) && ((id != 0 && v.getId() == id) || (v instanceof TextView && text.equals(((TextView) v).getText().toString())))) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), id, text, found);
            }
        }
    }

    private static View byText(View v, String text) {
        View found = byText(v, text, true);
        return found != null ? found : byText(v, text, false);
    }

    /** The first view with that text that takes clicks, on screen or (not onScreen) scrolled off it. */
    private static View byText(View v, String text, boolean onScreen) {
        if (v instanceof TextView && v.isShown() && (!onScreen || v.getGlobalVisibleRect(new android.graphics.Rect()))
                && text.equals(((TextView) v).getText().toString()) && takesClick(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a tap on the view reaches a listener: it or a parent takes clicks, or it is a list row. */
    private static boolean takesClick(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.getParent() instanceof android.widget.AdapterView) {
                return true;
            }
        }
        return false;
    }

    /** The texts a person sees on the screen (and its dialogs and popups), in order. */
    public String texts() {
        Set<String> texts = new LinkedHashSet<>();
        for (View w : windows()) {
            collect(w, texts, true);
        }
        return String.join(" | ", texts);
    }

    /** The texts of the view that are shown (in a window: on screen). */
    private static void collect(View v, Set<String> texts, boolean inWindow) {
        if (v.getVisibility() != View.VISIBLE || inWindow && (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                texts.add(t.toString().trim());
            } else if (v instanceof EditText && hint != null) {
                texts.add("[" + hint + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, inWindow);
            }
        }
    }

    /** A second on, the push service delivers a custom message (title, message, extra JSON) to the app's receiver. */
    public void push(String title, String message, String extra) {
        wait(1000);
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("title", title).putExtra("message", message).putExtra("extra", extra));
        settle();
    }

    /** Taps the latest notification shown with that title (its content intent). */
    public void tapNotification(String title) throws android.app.PendingIntent.CanceledException {
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        android.app.Notification found = null;
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(android.app.Notification.EXTRA_TITLE)) && (found == null || n.when >= found.when)) {
                found = n;
            }
        }
        if (found == null) {
            throw new IllegalStateException("no notification " + title);
        }
        found.contentIntent.send();
        settle();
    }

    /** Runs a step with the app's requests sent to another address (one the server doesn't serve, or none), then points them back. */
    public void via(String baseUrl, Runnable step) {
        String served = AppPaths.apiBaseUrl;
        AppPaths.apiBaseUrl = baseUrl;
        ShadowToast.reset();
        try {
            step.run();
        } finally {
            AppPaths.apiBaseUrl = served;
        }
    }

    /** Runs a step (until its toast) with the app's requests sent to an address that no server answers. */
    public void unreachable(Runnable step) {
        via("http://127.0.0.1:1/api/", () -> {
            step.run();
            waitUntil(() -> toast() != null);
        });
    }

    /** Runs a step (until its toast) against a server that refuses with the message: at once, or after taking one upload. */
    public void refused(String message, boolean afterUpload, Runnable step) throws java.io.IOException {
        okhttp3.mockwebserver.MockWebServer refusing = new okhttp3.mockwebserver.MockWebServer();
        if (afterUpload) {
            refusing.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"code\":\"000\",\"data\":\"" + refusing.url("/files/old.jpg") + "\"}"));
        }
        refusing.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"code\":\"005\",\"errorMessage\":\"" + message + "\"}"));
        via(refusing.url("/api/").toString(), () -> {
            step.run();
            waitUntil(() -> toast() != null);
        });
        refusing.shutdown();
    }

    /** Whether an upload's callback thread sits in a Looper.loop of its own, which never returns. */
    public boolean uploadThreadParked() {
        wait(200);
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().startsWith("OkHttp")
                && java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().contains("loop")));
    }

    /** The latest toast's text, or the texts of its own layout. */
    public String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (t == null && toast != null && toast.getView() != null) {
            Set<String> texts = new LinkedHashSet<>();
            collect(toast.getView(), texts, false);
            return String.join(" ", texts);
        }
        return t == null ? null : t.toString();
    }

    /** Prints the screen's class and texts and writes its picture under target/screens. */
    public void show() {
        Activity a = current();
        if (a == null) {
            System.out.println("== the app was closed");
            return;
        }
        System.out.println("== " + a.getClass().getName() + (toast() != null ? "  (toast: " + toast() + ")" : ""));
        System.out.println("   " + texts());
        if (outside != shownOutside) {
            System.out.println("   (to another app: " + outside + ")");
            shownOutside = outside;
        }
        View decor = a.getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/screens", String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.out.println("   " + file);
        }
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
