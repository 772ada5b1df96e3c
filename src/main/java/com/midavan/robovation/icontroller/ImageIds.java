package com.midavan.robovation.icontroller;

/**
 * Drawable resource IDs for the playback controls, kept as fixed constants that must match the
 * generated resource table.
 */
public final class ImageIds {

    public static final int imageBack = 2130837564;
    public static final int imageForward = 2130837565;
    public static final int imagePlay = 2130837566;

}
