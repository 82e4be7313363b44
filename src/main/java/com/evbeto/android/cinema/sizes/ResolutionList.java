/*
 * List of resolutions with a largest-by-area lookup under a bound and an in-place sort from
 * largest to smallest area.
 */
package com.evbeto.android.cinema.sizes;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public final class ResolutionList extends ArrayList<Resolution> {
    private Context context;

    public ResolutionList(Context context) {
        super();
        this.context = context;
    }

    public Resolution findLargestFit(int w, int h) {
        Resolution max = new Resolution(0, 0);
        for (Resolution m : this) {
            // Fit is judged by area alone, against w*h. When no candidate fits, the 0x0 starting
            // value is returned, and among equal areas the first one found wins.
            if (m.area() > max.area() && m.area() <= w * h) {
                max = m;
            }
        }
        return max;
    }

    public void sortDescending() {
        Collections.sort(this, new ResolutionAreaComparator(this));
    }

}
