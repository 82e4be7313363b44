/*
 * Orders Locale objects by each language's own name for itself, so names in several scripts share
 * one list. A Collator for the default locale is used rather than raw character order.
 */
package com.evbeto.android.cinema;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

final class LocaleComparator implements Comparator {

    Collator collator;

    LocaleComparator() {
        collator = Collator.getInstance();
    }

    public final int compare(Object l1, Object l2) {
        String s1 = ((Locale) l1).getDisplayLanguage((Locale) l1);
        String s2 = ((Locale) l2).getDisplayLanguage((Locale) l2);
        return collator.compare(s1, s2);
    }
}
