// Stand-in for an internal (obfuscated) class of the GDT user-action SDK, which no registry serves.
// a() marks the reporting session and returns its running count; callers ignore the result.
package com.qq.gdt.action;

public class c {
    private static int calls;

    public static synchronized int a() {
        return ++calls;
    }
}
