/*
 * Mutable settings record that SignalThread hands to the encoder on every cycle; callers set its
 * public fields directly. A new instance starts ready, active, visible and locked, on the first
 * channel, with every level, gain, trim and mode at zero, playback and recording idle, power off
 * and no device plugged.
 */
package com.midavan.robovation.icontroller;

public final class DeviceState {

    public byte payload[];
    /**
     * Matches the payload size in bits: 4 bytes × 8 = 32.
     */
    public int bitCount;
    public boolean ready;
    public boolean active;
    public boolean visible;
    public boolean locked;
    public int trim;
    public int rightLeftMode;
    public int upDownMode;
    public int lightMode;
    public float downLevel;
    public float upLevel;
    public float leftLevel;
    public float rightLevel;
    public float throttle;
    public float gainO;
    public float gainN;
    public boolean playing;
    public boolean playIdle;
    public boolean recording;
    public boolean recordIdle;
    public boolean axesHeld;
    public boolean powerOn;
    public boolean devicePlugged;
    public Channel channel;
    public int rawX;
    public int rawY;

    public boolean busy = false;

    public DeviceState() {
        payload = new byte[4];
        bitCount = 32;

        ready = true;
        active = true;
        visible = true;
        locked = true;
        trim = 0;
        rightLeftMode = 0;
        upDownMode = 0;
        lightMode = 0;
        downLevel = 0.0F;
        upLevel = 0.0F;
        leftLevel = 0.0F;
        rightLevel = 0.0F;
        throttle = 0.0F;
        gainO = 0.0F;
        gainN = 0.0F;
        playing = false;
        playIdle = true;
        recording = false;
        recordIdle = true;
        axesHeld = false;
        powerOn = false;
        devicePlugged = false;
        channel = Channel.CHANNEL_A;
        payload[0] = payload[1] = payload[2] = payload[3] = (byte) 0;
    }
}
