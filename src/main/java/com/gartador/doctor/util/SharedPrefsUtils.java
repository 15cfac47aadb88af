/*
 * Stores, reads and removes single values in the app-private SharedPreferences file "share_data".
 * Writes pick the typed putter from the value's runtime class, and reads pick the typed getter
 * from the default's class, so a value should be read back with a default of the type it was
 * stored as. Every write goes through EditorApplier, which uses apply() when reflection finds it
 * and commit() otherwise.
 */
package com.gartador.doctor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsUtils {

    /**
     * 按照不同的类型保存数据到SharedPreferences
     */
    public static void putSharedValue(Context context, String key, Object obj) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, ((Integer) obj).intValue());
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) obj).booleanValue());
        } else if (obj instanceof Float) {
            editor.putFloat(key, ((Float) obj).floatValue());
        } else if (obj instanceof Long) {
            editor.putLong(key, ((Long) obj).longValue());
        } else {
            // Any other type, such as Double, is stored as its toString() text and reads back only
            // with a String default. A null value fails here with NullPointerException.
            editor.putString(key, obj.toString());
        }
        EditorApplier.applyEditor(editor);
    }

    /**
     * 从SharedPreferences中读取数据
     */

    public static Object getSharedValue(Context context, String key, Object defaultObj) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // If the stored value's type differs from the default's, SharedPreferences throws
        // ClassCastException.
        if (defaultObj instanceof String) {
            return sp.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return sp.getInt(key, ((Integer) defaultObj).intValue());
        } else if (defaultObj instanceof Boolean) {
            return sp.getBoolean(key, ((Boolean) defaultObj).booleanValue());
        } else if (defaultObj instanceof Float) {
            return sp.getFloat(key, ((Float) defaultObj).floatValue());
        } else if (defaultObj instanceof Long) {
            return sp.getLong(key, ((Long) defaultObj).longValue());
        } else {
            // A null default, or a default of an unsupported type, returns null without reading
            // the key.
            return null;

        }

    }

    /**
     * 删除相关key
     */
    public static void removeSharedValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        EditorApplier.applyEditor(editor);
    }


    /**
     * Utility class that applies an editor either with commit or apply, depending on whether the
     * apply() method is available. It requires reflection.
     */
    private static class EditorApplier {

        /**
         * Looked up once when the class initializes; null means Editor has no apply().
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fell through
            }
            return null;
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            // apply() queues the disk write in the background and returns no result, while
            // commit() writes synchronously. Any reflection failure falls through to commit, so
            // the change is still written.
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException e) {
                    // fell through
                } catch (IllegalAccessException e) {
                    // fell through
                } catch (InvocationTargetException e) {
                    // fell through
                }
            }
            editor.commit();
        }
    }
}
