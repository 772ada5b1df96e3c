package com.midavan.robovation.icontroller;

/**
 * Raw resource IDs of the two sounds that play when the power goes on.
 */
public final class DrawableIds {

    public static final int soundOn = 2130968577;
    public static final int soundOff = 2130968578;
    
}
