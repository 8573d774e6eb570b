/*
 * Pairs a map with a Vector named order, both created empty; nothing here keeps the two in step.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;
import java.util.Vector;

public class ResultCache {
        public HashMap map;
        public Vector order;
        public ResultCache() {
                map = new HashMap();
                order = new Vector();
        }
}
