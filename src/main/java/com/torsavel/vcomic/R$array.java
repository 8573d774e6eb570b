/*
 * IDs of three array resources, 0x7f060000 through 0x7f060002, one per line.
 */
package com.torsavel.vcomic;

public final class R$array {
    public static final int list_array=0x7f060000;
    public static final int vailable_charset=0x7f060001;
    public static final int share_access_text=0x7f060002;
}
