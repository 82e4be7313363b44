package com.evbeto.android.cinema.sizes;

import java.util.Comparator;

final class ResolutionAreaComparator implements Comparator<Resolution> {
    final ResolutionList list;

    ResolutionAreaComparator(ResolutionList list) {
        this.list = list;
    }

    @Override
    public int compare(Resolution o1, Resolution o2) {
        // Larger area sorts first. Equal areas return -1, so this never returns 0.
        return o1.area() < o2.area() ? 1 : -1;
    }
}
