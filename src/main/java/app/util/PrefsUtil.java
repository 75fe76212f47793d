/*
 * Stores and reads typed values in one private SharedPreferences file named after the package plus
 * "_preferences". get() chooses the getter from the runtime type of the default value, and put()
 * chooses the setter from the value's type, saving any other type as its toString() text. Every
 * write goes through EditorCompat, which calls apply() via reflection when Editor has it and
 * otherwise falls back to commit().
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

  public static class EditorCompat {
    /**
     * Looked up once when EditorCompat is first used; null means no apply() method was found.
     */
    public static final Method applyMethod = findApplyMethod();

    public static Method findApplyMethod() {
      try {
        return SharedPreferences.Editor.class.getMethod("apply");
      } catch (NoSuchMethodException e) {
        return null;
      }
    }

    /**
     * A reflection failure falls through to commit(), so the write is still saved, though
     * synchronously.
     */
    public static void applyOrCommit(SharedPreferences.Editor editor) {
      try {
        if (applyMethod != null) {
          applyMethod.invoke(editor);
          return;
        }
      } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException unused) {
      }
      editor.commit();
    }
  }

  public static String prefsName(Context context) {
    return context.getPackageName() + "_preferences";
  }

  public static void clear(Context context) {
    SharedPreferences.Editor edit = context.getSharedPreferences(prefsName(context), Context.MODE_PRIVATE).edit();
    // Removes every key in the file, including login state and the popup flags HomeDialogs relies
    // on.
    edit.clear();
    EditorCompat.applyOrCommit(edit);
  }

  public static boolean contains(Context context, String key) {
    return context.getSharedPreferences(prefsName(context), Context.MODE_PRIVATE).contains(key);
  }

  /**
   * A null default, or one of a type other than the five handled, returns null. If the stored
   * value has another type, the getter throws ClassCastException; for example, get(c, "age", "")
   * after put(c, "age", 30).
   */
  public static Object get(Context context, String key, Object defaultValue) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName(context), Context.MODE_PRIVATE);
    if (defaultValue instanceof String) {
      return sharedPreferences.getString(key, (String) defaultValue);
    }
    if (defaultValue instanceof Integer) {
      return Integer.valueOf(sharedPreferences.getInt(key, ((Integer) defaultValue).intValue()));
    }
    if (defaultValue instanceof Boolean) {
      return Boolean.valueOf(sharedPreferences.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
    }
    if (defaultValue instanceof Float) {
      return Float.valueOf(sharedPreferences.getFloat(key, ((Float) defaultValue).floatValue()));
    }
    if (defaultValue instanceof Long) {
      return Long.valueOf(sharedPreferences.getLong(key, ((Long) defaultValue).longValue()));
    }
    return null;
  }

  public static void put(Context context, String key, Object value) {
    SharedPreferences.Editor edit = context.getSharedPreferences(prefsName(context), Context.MODE_PRIVATE).edit();
    if (value instanceof String) {
      edit.putString(key, (String) value);
    } else if (value instanceof Integer) {
      edit.putInt(key, ((Integer) value).intValue());
    } else if (value instanceof Boolean) {
      edit.putBoolean(key, ((Boolean) value).booleanValue());
    } else if (value instanceof Float) {
      edit.putFloat(key, ((Float) value).floatValue());
    } else if (value instanceof Long) {
      edit.putLong(key, ((Long) value).longValue());
    } else {
      // Such values read back only with a String default; a null value throws NullPointerException
      // here.
      edit.putString(key, value.toString());
    }
    EditorCompat.applyOrCommit(edit);
  }

  public static void remove(Context context, String key) {
    SharedPreferences.Editor edit = context.getSharedPreferences(prefsName(context), Context.MODE_PRIVATE).edit();
    edit.remove(key);
    EditorCompat.applyOrCommit(edit);
  }
}
