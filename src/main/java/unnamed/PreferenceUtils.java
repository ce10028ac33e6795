/*
 * Stores and reads single values in the private "share_data" SharedPreferences file. The typed put
 * or get call is chosen from the runtime class of the value or of the default. Writes go through
 * EditorCompat, which looks up Editor.apply by reflection once, when the class loads. It falls
 * back to the synchronous commit when that method is missing or calling it fails.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {
    /**
     * Types other than String, Integer, Boolean, Float and Long are stored through toString and
     * can then be read back only as a String. A null value reaches value.toString(), which throws
     * NullPointerException.
     */
    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor sharededitor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        if (value instanceof String) sharededitor.putString(key, (String) value);
        else if (value instanceof Integer) sharededitor.putInt(key, (int) value);
        else if (value instanceof Boolean) sharededitor.putBoolean(key, (boolean) value);
        else if (value instanceof Float) sharededitor.putFloat(key, (float) value);
        else if (value instanceof Long) sharededitor.putLong(key, (long) value);
        else sharededitor.putString(key, value.toString());

        EditorCompat.applyEditor(sharededitor);
    }

    /**
     * The class of defValue picks the getter, so it must match the stored type. A mismatch makes
     * SharedPreferences throw ClassCastException. A null or unsupported default returns null
     * without reading anything.
     */
    public static Object getPreference(Context context, String key, Object defValue) {
        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (defValue instanceof String) return preferences.getString(key, (String) defValue);
        else if (defValue instanceof Integer) return preferences.getInt(key, (Integer) defValue);
        else if (defValue instanceof Boolean) return preferences.getBoolean(key, (Boolean) defValue);
        else if (defValue instanceof Float) return preferences.getFloat(key, (Float) defValue);
        else if (defValue instanceof Long) return preferences.getLong(key, (Long) defValue);
        else return null;
    }

    static class EditorCompat {
        /**
         * This is resolved once during class initialization; null means apply was not found.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         *  版本兼容的apply
         */
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * commit runs only when apply is unavailable or invoking it threw one of the caught
         * exceptions.
         */
        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
            }
            editor.commit();
        }
    }
}
