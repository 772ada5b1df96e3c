package com.midavan.robovation.icontroller;

/**
 * Mutable state shared between the UI and the sender threads; the fields are not synchronised.
 */
public final class DeviceState {

    public byte payload[];
    public int bitCount;
    public boolean ready;
    public boolean active;
    public boolean visible;
    public boolean locked;
    public int lengthA;
    public int lengthB;
    public int indexF;
    public int indexE;
    public float gainM;
    public float gainL;
    public float gainK;
    public float gainJ;
    public float gainI;
    public float gainO;
    public float gainN;
    public boolean flagB;
    public boolean flagA;
    public boolean flagZ;
    public boolean flagY;
    public boolean flagR;
    public boolean flagP;
    public boolean flagQ;
    public Channel channel;
    public int rawX;
    public int rawY;

    public boolean busy = false;

    public DeviceState() {
        // A four-byte payload with bitCount 32, i.e. 8 bits per byte; change the two together.
        payload = new byte[4];
        bitCount = 32;

        ready = true;
        active = true;
        visible = true;
        locked = true;
        lengthA = 0;
        lengthB = 0;
        indexF = 0;
        indexE = 0;
        gainM = 0.0F;
        gainL = 0.0F;
        gainK = 0.0F;
        gainJ = 0.0F;
        gainI = 0.0F;
        gainO = 0.0F;
        gainN = 0.0F;
        flagB = false;
        flagA = false;
        flagZ = false;
        flagY = false;
        flagR = false;
        flagP = false;
        flagQ = false;
        // Starts on the first channel; other values come from Channel.
        channel = Channel.CHANNEL_A;
        payload[0] = payload[1] = payload[2] = payload[3] = (byte) 0;
    }
}
