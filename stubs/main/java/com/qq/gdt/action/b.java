// Stand-in for an internal (obfuscated) class of the GDT user-action SDK, which no registry serves.
// a() gives the SDK's per-process value that callers put into JSON "gdtvalue": here an id made once per process.
package com.qq.gdt.action;

import java.util.UUID;

public class b {
    private static final String ID = UUID.randomUUID().toString();

    public static String a() {
        return ID;
    }
}
