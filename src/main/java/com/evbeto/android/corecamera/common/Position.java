/*
 * Holds one public mutable int index, which starts at zero.
 */
package com.evbeto.android.corecamera.common;

public class Position {
    public int index;
}
