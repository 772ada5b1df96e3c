package com.midavan.robovation.icontroller;

/**
 * Drawable resource IDs for the off, on and dim icons, kept as fixed constants that must match the
 * generated resource table.
 */
public final class ImageIds {

    public static final int offIcon = 2130837564;
    public static final int onIcon = 2130837565;
    public static final int dimIcon = 2130837566;

}
