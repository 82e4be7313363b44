/*
 * Turns a sensor exposure time range into an ExposureTimeTable by halving from the longest time
 * down to the shortest. Only build does any work, and it can be called again with the same result.
 */
package com.evbeto.android.camera.device.extended;

import com.evbeto.android.corecamera.values.ExposureTime;
import com.evbeto.android.corecamera.values.ExposureTimeTable;

import java.util.ArrayList;

/**
 * Builds the exposure time table of a camera2 device from its time base (the longest exposure, in
 * nanoseconds) and time step (the shortest one). The table runs from the shortest time to the
 * base in full stops: each entry is half the next, and the value is the time in nanoseconds, so
 * 1/32 s gives seconds 0.03125 and value "31250000".
 */
public final class ExposureTimeTableBuilder {
    private final long timeBase;
    private final long timeStep;

    public ExposureTimeTableBuilder(long timeBase, long timeStep) {
        this.timeBase = timeBase;
        this.timeStep = timeStep;
    }

    public final ExposureTimeTable build() {
        ArrayList list = new ArrayList();

        // Halving keeps entries a full stop apart. For example, base 1000000000 and step 100000000
        // give 1000000000, 500000000, 250000000 and 125000000. The time > 0 test ends the loop
        // when a step of 0 lets halving reach 0, and a base of 0 gives an empty table.
        for (long time = this.timeBase; time >= this.timeStep && time > 0; time /= 2) {
            // Inserting at index 0 puts the shortest time first, because the loop runs from long
            // to short.
            list.add(0, new ExposureTime(time / 1000000000.0, Long.toString(time)));
        }

        ExposureTime[] array = new ExposureTime[list.size()];
        return new ExposureTimeTable((ExposureTime[]) list.toArray(array));
    }
}
