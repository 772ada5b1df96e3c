package com.midavan.robovation.icontroller;

/**
 * Drawable resource IDs for the two states of a toggle image.
 */
public final class DrawableIds {

    public static final int drawableOn = 2130968577;
    public static final int drawableOff = 2130968578;
    
}
