package com.evbeto.android.corecamera.common;

/**
 * Mutable int holder written directly; value starts at 0.
 */
public class IntValue {
    /**
     * The value wrapped by this class
     */
    public int value;
}
