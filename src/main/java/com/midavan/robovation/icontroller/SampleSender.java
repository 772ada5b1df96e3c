package com.midavan.robovation.icontroller;

import java.util.ArrayList;

/**
 * Adds bit and sequence counters and a sample list for playback through playSamples.
 */
public abstract class SampleSender extends ToneEncoder {
    protected int bitIndex;
    protected int maxBitIndex;
    protected ArrayList sampleList;
    protected int sequenceIndex;
    protected int cursor;
    protected int repeatIndex;
    protected float startGain;
    protected float endGain;

    public SampleSender() {
        bitIndex = 0;
        // By default the bit index counts through eight positions, 0 to 7.
        maxBitIndex = 7;
        sequenceIndex = 0;
        repeatIndex = 0;
        cursor = 0;
        startGain = 2.9F;
        endGain = 2.3F;
    }

    /**
     * The 7-bit code that the product's dongle answers with; SoundDetector compares the code it
     * decodes from the microphone with it.
     */
    protected abstract int replyCode();

    public final int getBitIndex() {
        return bitIndex;
    }

    /**
     * sampleList must be set first.
     */
    public final void playSamples() {
        audioOutput.writeSamples(sampleList);
        audioOutput.flushTrack();
    }
}
