// Stand-in for an internal (obfuscated) class of the GDT user-action SDK, which no registry serves.
// a() marks the reporting session; callers ignore the result. Tests can read how often it was called.
package com.qq.gdt.action;

public class c {
    public static int calls;

    public static synchronized int a() {
        return ++calls;
    }
}
