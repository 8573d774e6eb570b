/*
 * Load-more modes; XListView auto-loads at the list's end only in AUTOMATIC.
 */
package com.torsavel.vcomic.view.xlview;

public enum LoadMode
{
    AUTOMATIC,
    MANUAL
}
