/*
 * Enum of two item modes, NORMAL and DELETE.
 */
package com.torsavel.vcomic.adapter;

public enum ItemMode {
  /**
   * Declaration order sets ordinals: NORMAL is 0, DELETE is 1.
   */
  NORMAL, DELETE
}
