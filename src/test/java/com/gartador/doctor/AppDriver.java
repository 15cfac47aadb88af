package com.gartador.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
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

    /** The stand-in server that ServerRunner started, its state set back to the seed. */
    public static StubServer server() throws Exception {
        StubServer server = StubServer.shared();
        server.reset();
        return server;
    }

    /** The stored login that LoginActivity leaves when the seeded doctor logs in. */
    public static void signedIn() {
        StubServer server = StubServer.shared();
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
        push(intent, -1);
        settle();
        return current();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main thread until the app is quiet, following activity changes. */
    public void settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            main.idle();
            if (follow()) {
                quiet = 0;
            } else if (main.isIdle()) {
                quiet++;
                sleep(25);
            }
        }
    }

    private boolean follow() {
        boolean moved = false;
        Activity top = current();
        if (top != null) {
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                push(next.intent, next.requestCode);
                return true;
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
                if (i > 0 && i == stack.size() && requestCode >= 0) {
                    ShadowActivity child = shadowOf(activity);
                    shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(), child.getResultCode(), child.getResultIntent());
                }
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).restart().resume();
                }
                moved = true;
            }
        }
        return moved;
    }

    public void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    public View view(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = popup() != null ? popup().getContentView().findViewById(id) : null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        v = v == null && dialog != null && dialog.isShowing() ? dialog.findViewById(id) : v;
        return v != null ? v : a.findViewById(id);
    }

    /** The popup window on show, or null. */
    public android.widget.PopupWindow popup() {
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** Presses the keyboard's Enter key in the view with that id name. */
    public void enter(String idName) {
        view(idName).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** Swipes the pager with that id name to its next page. */
    public void swipe(String idName) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view(idName);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        settle();
    }

    /** Types the text into the view with that id name, key by key, as a person would. */
    public void type(String idName, String text) {
        EditText edit = (EditText) view(idName);
        edit.setText("");
        for (char c : text.toCharArray()) {
            edit.getText().append(c);
        }
        settle();
    }

    /** Clicks the view with that id name, else the shown view with that text (or its clickable parent). */
    public void click(String idOrText) {
        View v = idOrText.matches("[a-z_0-9]+") ? view(idOrText) : null;
        if (v == null) {
            v = byText(root(), idOrText);
            while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                if (v.getParent() instanceof android.widget.AdapterView) {
                    // a row of a list: the list takes the click
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    settle();
                    return;
                }
                v = (View) v.getParent();
            }
        }
        if (v == null) {
            throw new IllegalStateException("no view " + idOrText + " on " + current().getClass().getSimpleName());
        }
        v.performClick();
        settle();
    }

    private View root() {
        if (popup() != null) {
            return popup().getContentView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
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

    /** The texts a person sees on the screen (and its dialog), in order. */
    public String texts() {
        Set<String> texts = new LinkedHashSet<>();
        collect(current().getWindow().getDecorView(), texts);
        if (popup() != null) {
            collect(popup().getContentView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return String.join(" | ", texts);
    }

    private static void collect(View v, Set<String> texts) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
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
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    public String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** Prints the screen's class and texts and writes its picture under target/screens. */
    public void show() {
        Activity a = current();
        System.out.println("== " + a.getClass().getName() + (toast() != null ? "  (toast: " + toast() + ")" : ""));
        System.out.println("   " + texts());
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
