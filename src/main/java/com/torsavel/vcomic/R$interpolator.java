/*
 * The single interpolator resource ID, and the only entry under 0x7f05.
 */
package com.torsavel.vcomic;

public final class R$interpolator {
    public static final int linear=0x7f050000;
}
