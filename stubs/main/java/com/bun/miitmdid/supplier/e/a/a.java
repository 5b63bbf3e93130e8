// Stand-in for an internal (obfuscated) class of the MSA device-id SDK (com.bun.miitmdid), which no registry serves.
// Type only: the in-tree fragment b.java names it as a field and return type and uses no member of it.
package com.bun.miitmdid.supplier.e.a;

public class a {
}
