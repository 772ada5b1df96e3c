/*
 * Sound detector that, after the handshake, sends encoded state with a 5 ms pause instead of
 * pulses.
 */
package com.midavan.robovation.icontroller;

public final class ToneChannel extends SoundDetector
{

    public ToneChannel(SignalSender device, DeviceState payload)
    {
        super(device, payload);
        host.pauseLength = 5;
    }

    public final void bootUp()
    {
        super.bootUp();
        useTone = true;
    }
}
