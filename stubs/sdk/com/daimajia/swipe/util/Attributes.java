// Stand-in for daimajia AndroidSwipeLayout's Attributes (not served by any registry): the adapter's open mode.
package com.daimajia.swipe.util;

public class Attributes {

    /**
     * Single: opening a row closes the others. Multiple: rows open independently.
     */
    public enum Mode {
        Single, Multiple
    }
}
