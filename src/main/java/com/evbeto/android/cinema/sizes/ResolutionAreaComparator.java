package com.evbeto.android.cinema.sizes;

import java.util.Comparator;

final class ResolutionAreaComparator implements Comparator<Resolution> {
    final ResolutionList list;

    ResolutionAreaComparator(ResolutionList list) {
        this.list = list;
    }

    @Override
    public int compare(Resolution o1, Resolution o2) {
        // Larger area sorts first; equal areas are equal, so they keep their order.
        return o1.area() < o2.area() ? 1 : o1.area() > o2.area() ? -1 : 0;
    }
}
