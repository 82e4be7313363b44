/*
 * Empty final class; it declares no constants or other members.
 */
package com.evbeto.android.corecamera.common;

public final class Constants {
}
