package com.midavan.robovation.icontroller;

import java.util.ArrayList;

/**
 * A log of strokes or events registered when the user uses a touch interface.
 */
public final class TouchTrack {
    /**
     * Logs of the first and second touches.
     */
    public ArrayList firstXs = new ArrayList();
    /**
     * The X and Y lists run in parallel, and TouchHandler reads index touchCount from all four
     * first/second lists together, so they must stay the same length.
     */
    public ArrayList firstYs = new ArrayList();
    public ArrayList secondXs = new ArrayList();
    public ArrayList secondYs = new ArrayList();
    public ArrayList pointerCounts = new ArrayList();
    /**
     * Positions read by sensorCount during playback; TouchHandler unboxes them as Integer.
     */
    public ArrayList sensorXs = new ArrayList();
    public ArrayList sensorYs = new ArrayList();

    /**
     * Index of the stroke being played back.
     */
    public int touchCount;

    /**
     * Index into sensorXs/sensorYs of the position being played back.
     */
    public int sensorCount;

    public int readIndex;
}
