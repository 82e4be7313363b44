/*
 * An empty final class with no fields or methods.
 */
package com.evbeto.android.corecamera.accessories;

public final class Accessories {
}
