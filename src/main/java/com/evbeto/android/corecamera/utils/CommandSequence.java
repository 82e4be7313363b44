package com.evbeto.android.corecamera.utils;

import android.util.Log;

import com.evbeto.android.camera.controller.CameraParameters;

import java.util.ArrayList;
import java.util.Map;

/**
 * A command sequence is a list of parameter/value assignments that can be applied to a
 * {@link CameraParameters} object.
 */
public final class CommandSequence extends ArrayList<Command> {

    private static final String TAG = "CommandSequence";

    /**
     * Creates an instance with no predefined commands
     */
    public CommandSequence() {
        super();
    }

    /**
     * Creates a command sequence given a string. This string contains a list of commands in the form {@code parameter1=value1;parameter2=value2;}
     *
     * @param commandSequence A formatted String that contains parameter assignment rules
     */
    public CommandSequence(String commandSequence) {
        super();
        // Entries without exactly one '=' are dropped. "iso=100;a=b=c;;x=" keeps only iso=100.
        // "=v" is kept with an empty parameter. A null string throws.
        final String[] scriptarray = commandSequence.split(";");
        for (final String entry : scriptarray) {
            final String[] scriptcommand = entry.split("=");
            if (scriptcommand.length == 2) {
                final Command c = new Command();
                c.parameter = scriptcommand[0];
                c.value = scriptcommand[1];
                add(c);
            }
        }
    }

    /**
     * Apply all parameters defined in this command sequence to a given parameters object.
     *
     * @param params the {@link CameraParameters} object to which parameters are to be applied.
     * @param keywordValues a map from keywords to values, used for commands whose value has the
     *                      form {@code [?keyword]}
     */
    public final void apply(CameraParameters params, Map<String, String> keywordValues) {
        // Applied in list order, so a later command for the same parameter wins.
        for (final Command c : this) {

            // If the parameter value is in format [?keyword] search the map for its value.
            // In case the keyword is found use the corresponding value, otherwise skip
            // this command.
            if (c.value.startsWith("[?") && c.value.endsWith("]")) {
                // "[?iso]" gives the label "iso".
                final String label = c.value.substring(2, c.value.length() - 1);

                // A null map or a missing key skips the command without any log.
                if (keywordValues != null && keywordValues.containsKey(label)) {
                    params.set(c.parameter, keywordValues.get(label));
                    Log.d(TAG, c.parameter + "=" + keywordValues.get(label));
                }
                // Placeholder values are never set literally.
                continue;
            }

            // Otherwise just apply this parameter.
            try {
                params.set(c.parameter, c.value);
                Log.d(TAG, c.parameter + "=" + c.value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
