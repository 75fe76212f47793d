/*
 * Wraps android.util.Log. Each line is tagged with the calling class, and each message is prefixed
 * with the calling method and line number, both read from the current stack. The no-argument calls
 * and every d variant print only after setDebug(true); the other i and e variants always print.
 * Messages of 4000 or more characters go through log(), which prints them in 3000-character
 * pieces. The flags are plain statics, so a setter call affects every later call.
 */
package com.miralio.project.girlchat.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

@SuppressLint("LogNotTimber")
public class LogUtil {

    /**
     * Chunk size for long messages, kept below the 4000 threshold that decides whether to split.
     */
    private static final int MAX_LOG_LENGTH = 3000;
    private static boolean IS_DEBUG;
    /**
     * Only read and written through isLogDb and setLogDb here.
     */
    private static boolean IS_LOG_DB = true;
    private static final String mTag = "[ALog]";
    private static boolean IS_MINIFY_ENABLED = false;

    /**
     * 是否IS_DEBUG狀態，好決定要不要顯示訊息
     */
    public static boolean isDebug() {
        return IS_DEBUG;
    }

    public static void setDebug(boolean debug) {
        IS_DEBUG = debug;
    }

    public static boolean isLogDb() {
        return IS_LOG_DB;
    }

    public static void setLogDb(boolean logDb) {
        IS_LOG_DB = logDb;
    }

    public static void setIsMinifyEnabled(boolean isMinifyEnabled) {
        IS_MINIFY_ENABLED = isMinifyEnabled;
    }

    public static void i() {
        if (IS_DEBUG) Log.i(getClassName(), getMethodName());
    }

    public static void d() {
        if (IS_DEBUG) Log.d(getClassName(), getMethodName());
    }

    /**
     * msg must not be null, since its length is read first. The threshold counts msg alone, while
     * the printed text also carries the method prefix.
     */
    public static void d(String msg) {
        if (IS_DEBUG) {
            if (msg.length() < 4000) {
                Log.d(getClassName(), getMethodName() + msg);
            } else {
                log(getClassName(), getMethodName() + msg, new LogPrinter() {
                    @Override
                    public void print(String tag, String msg) {
                        Log.d(tag, msg);
                    }
                });
            }
        }
    }

    /**
     * Unlike d(String), this is not gated by IS_DEBUG.
     */
    public static void i(String msg) {
        if (msg.length() < 4000) {
            Log.i(getClassName(), getMethodName() + msg);
        } else {
            log(getClassName(), getMethodName() + msg, new LogPrinter() {
                @Override
                public void print(String tag, String msg) {
                    Log.i(tag, msg);
                }
            });
        }
    }

    public static void e(String msg) {
        if (msg.length() < 4000) {
            Log.e(getClassName(), getMethodName() + msg);
        } else {
            log(getClassName(), getMethodName() + msg, new LogPrinter() {
                @Override
                public void print(String tag, String msg) {
                    Log.e(tag, msg);
                }
            });
        }
    }

    /**
     * The tag argument never becomes the Android log tag, which is always the caller's class. It
     * appears only as a message prefix when minify is enabled. Short messages pass through log()
     * unsplit.
     */
    public static void i(String tag, String msg) {
        if (IS_MINIFY_ENABLED) {
            msg = "[" + tag + "] " + msg;
        }
        log(getClassName(), getMethodName() + msg, new LogPrinter() {
            @Override
            public void print(String tag, String msg) {
                Log.i(tag, msg);
            }
        });
    }

    public static void d(String tag, String msg) {
        if (IS_MINIFY_ENABLED) {
            msg = "[" + tag + "] " + msg;
        }
        if (IS_DEBUG) {
            log(getClassName(), getMethodName() + msg, new LogPrinter() {
                @Override
                public void print(String tag, String msg) {
                    Log.d(tag, msg);
                }
            });
        }
    }

    public static void e(String tag, String msg) {
        if (IS_MINIFY_ENABLED) {
            msg = "[" + tag + "] " + msg;
        }
        log(getClassName(), getMethodName() + msg, new LogPrinter() {
            @Override
            public void print(String tag, String msg) {
                Log.e(tag, msg);
            }
        });
    }

    public interface LogPrinter {
        void print(String tag, String msg);
    }

    /**
     * Splits long text into MAX_LOG_LENGTH pieces. For 7000 characters the loop runs i=0..2 and
     * prints [0,3000), [3000,6000) and [6000,7000), with the last end clamped to the length.
     */
    private static void log(String tag, String msg, LogPrinter printer) {
        if (msg == null) {
            printer.print(tag, "");
        } else if (msg.length() < 4000) {
            printer.print(tag, msg);
        } else {
            for (int i = 0; i <= msg.length() / MAX_LOG_LENGTH; i++) {
                int start = i * MAX_LOG_LENGTH;
                int end = (i + 1) * MAX_LOG_LENGTH;
                end = end > msg.length() ? msg.length() : end;
                printer.print(tag, msg.substring(start, end));
            }
        }
    }

    private static void deviceInfo() {
        String deviceInfo = "[" + Build.BRAND +
                "],[" + Build.DEVICE +
                "],[" + Build.CPU_ABI +
                "],[" + Build.DISPLAY +
                "],[" + Build.FINGERPRINT +
                "]";
        i("info", deviceInfo);
    }

    private static String getMethodName() {
        // Index 4 assumes a fixed call depth between the caller of the public logging method and
        // this frame. Adding a wrapper layer shifts which method and line are reported.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        return "[" + ste.getMethodName() +
                "][" + ste.getLineNumber() + "]";
    }

    private static String getClassName() {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        String className = ste.getClassName();
        // Keeps only the simple name, so com.example.Foo becomes Foo and a nested class stays as
        // Outer$Inner.
        className = className.substring(className.lastIndexOf(".") + 1);
        if (IS_MINIFY_ENABLED) {
            return "[ALog][" + className + "]";
        }
        return "[ALog][" + className + "]";
    }

}
