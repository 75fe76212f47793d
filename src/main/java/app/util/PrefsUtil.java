package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

  /**
   * Looks up apply() by reflection once, at class load. Falls back to commit() when apply() is
   * missing or the call throws.
   */
  public static class EditorCompat {
    public static final Method applyMethod = findApplyMethod();

    public static Method findApplyMethod() {
      try {
        Class cls = SharedPreferences.Editor.class;
        return cls.getMethod("apply");
      } catch (NoSuchMethodException e) {
        return null;
      }
    }

    /**
     * apply() writes to disk asynchronously; commit() writes synchronously.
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

  /**
   * The same file name the default shared preferences use, e.g. "com.example" gives
   * "com.example_preferences".
   */
  public static String prefsName(Context context) {
    return context.getPackageName() + "_preferences";
  }

  public static void clear(Context context) {
    // Mode 0 is MODE_PRIVATE.
    SharedPreferences.Editor edit = context.getSharedPreferences(prefsName(context), 0).edit();
    edit.clear();
    EditorCompat.applyOrCommit(edit);
  }

  public static boolean contains2(Context context, String str) {
    return context.getSharedPreferences(prefsName(context), 0).contains(str);
  }

  /**
   * The default's type picks both the getter and the return type. A null default, or any other
   * type, returns null. A stored value of a different type makes the getter throw
   * ClassCastException.
   */
  public static Object get(Context context, String str, Object obj) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName(context), 0);
    if (obj instanceof String) {
      return sharedPreferences.getString(str, (String) obj);
    }
    if (obj instanceof Integer) {
      return Integer.valueOf(sharedPreferences.getInt(str, ((Integer) obj).intValue()));
    }
    if (obj instanceof Boolean) {
      return Boolean.valueOf(sharedPreferences.getBoolean(str, ((Boolean) obj).booleanValue()));
    }
    if (obj instanceof Float) {
      return Float.valueOf(sharedPreferences.getFloat(str, ((Float) obj).floatValue()));
    }
    if (obj instanceof Long) {
      return Long.valueOf(sharedPreferences.getLong(str, ((Long) obj).longValue()));
    }
    return null;
  }

  /**
   * Anything other than a String or the four boxed types is stored as its toString() text. A null
   * value throws NullPointerException.
   */
  public static void put(Context context, String str, Object obj) {
    SharedPreferences.Editor edit = context.getSharedPreferences(prefsName(context), 0).edit();
    if (obj instanceof String) {
      edit.putString(str, (String) obj);
    } else if (obj instanceof Integer) {
      edit.putInt(str, ((Integer) obj).intValue());
    } else if (obj instanceof Boolean) {
      edit.putBoolean(str, ((Boolean) obj).booleanValue());
    } else if (obj instanceof Float) {
      edit.putFloat(str, ((Float) obj).floatValue());
    } else if (obj instanceof Long) {
      edit.putLong(str, ((Long) obj).longValue());
    } else {
      edit.putString(str, obj.toString());
    }
    EditorCompat.applyOrCommit(edit);
  }

  public static void remove(Context context, String str) {
    SharedPreferences.Editor edit = context.getSharedPreferences(prefsName(context), 0).edit();
    edit.remove(str);
    EditorCompat.applyOrCommit(edit);
  }
}
