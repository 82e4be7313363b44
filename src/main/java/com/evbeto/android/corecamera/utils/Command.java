/*
 * A plain mutable pair with public fields and no checks; either field stays null until it is set.
 */
package com.evbeto.android.corecamera.utils;

/**
 * One assignment of a {@link CommandSequence}: the camera parameter and the value written to it,
 * or a placeholder of the form {@code [?keyword]}.
 */
public final class Command {
    public String parameter;
    public String value;
}
