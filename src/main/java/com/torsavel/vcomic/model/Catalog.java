/*
 * Holds one Vector and two lookup maps, by id and by name. All three are created empty at
 * construction, so none start null.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;
import java.util.Vector;

public class Catalog {
        public Vector list;
        public HashMap byId;
        public HashMap byName;
        public Catalog() {
                list = new Vector();
                byId = new HashMap();
                byName = new HashMap();
        }
}
