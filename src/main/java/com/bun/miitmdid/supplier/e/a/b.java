/*
 * Declares static state and native entry points only: every method body is native, so behaviour
 * can't be read from the Java side. The private constructor stops Java code outside this class
 * from creating instances. An instance of this type comes from the static native method that takes
 * a Context and returns it.
 */
package com.bun.miitmdid.supplier.e.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class b {
    private static Context a;
    private static boolean b = false;
    private static b c = null;
    private static a d = null;
    private static c e = null;
    private static c f = null;
    private static c g = null;
    private static Object h = new Object();
    private static HandlerThread i = null;
    private static Handler j = null;
    private static String k = null;
    private static String l = null;
    private static String m = null;
    private static String n = null;

    /**
     * Keeps construction inside this class, which includes its native methods.
     */
    private b() {
    }

    private static native void a(Context context, int code, String message);

    public static native void c();

    public static native b a(Context context);

    private static native void f();

    public native boolean a();

    public native String b();

    public native String b(String key);

    public static native String a(String name, String value);

    public native String a(String key);

    public native void a(int code, String message);

    private native void b(int code, String message);

    static native String access$5400(String value);

    static native a access$5500();

    static native Object access$5600();
}
