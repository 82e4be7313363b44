package com.evbeto.android.corecamera.utils;

/**
 * Indexed collection of Option values that also names a minimum, a maximum and a default entry.
 */
public interface OptionList {
    /**
     * Returns how many elements the list contains
     *
     * @return the number of elements in the list
     */
    int size();

    /**
     * Returns a specific {@link Option} object out of the list
     *
     * @param position the position of the element to be retrieved
     * @return the {@link Option} object corresponding to position
     */
    Option get(int position);

    /**
     * Returns the minimum option represented by this option list
     *
     * @return the minimum option represented by this option list
     */
    Option getMinimum();

    /**
     * Returns the maximum option represented by this option list
     *
     * @return the maximum option represented by this option list
     */
    Option getMaximum();

    /**
     * Returns the default option for this option list
     *
     * @return the default option for this option list
     */
    Option getDefault();

}
