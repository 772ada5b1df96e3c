/*
 * Encodes a DeviceState into a four-byte packet and sends it as tone pulses. The constructor sets
 * the pulse and header timings, then calls configure. encode packs throttle, steering with trim,
 * up/down levels, light mode and channel into bytes 0 to 2, and a checksum nibble into byte 3.
 * writeLeadTones fills leadBuffer with header signals.
 */
package com.nordatra.rd2.icontroller.encoder;

import android.os.Build;

import com.midavan.robovation.icontroller.DeviceState;
import com.midavan.robovation.icontroller.SignalType;
import com.midavan.robovation.icontroller.ToneEncoder;

public final class PacketToneEncoder extends ToneEncoder {

    public PacketToneEncoder() {
        pulseScale = 0.6f;
        headerHighDuration = 0.79f;
        headerLowDuration = 0.425f;
        command1HighDuration = 0.82f;
        command1LowDuration = 0.81f;
        command0HighDuration = 0.405f;
        command0LowDuration = 0.4f;
        enabled = true;
        // The timings are set before configure is called, so configure sees these values.
        configure();
    }

    @Override
    protected final void fillBuffers() {
        enabled = true;
        repeatCount = 3;
    }

    @Override
    public final void encode(DeviceState state) {
        // The bytes start at zero, so the += lines below set the base values.
        int[] data = new int[4];
        // Assumes throttle is in 0..1; larger values overflow the byte.
        data[0] = (int)(255 * state.throttle);
        data[1] += 0x3F;
        // The base of 0x3F centres the field. Example: trim 32 adds 63, and rightLevel and leftLevel
        // then move it by up to 63 each.
        data[1] += 63 * state.trim / 32;
        // Example: with trim 0, rightLevel 1 and leftLevel 0 give 63 - 63 = 0; leftLevel 1 alone
        // gives 126.
        data[1] = (int)(data[1] - state.rightLevel * 63);
        data[1] = (int)(data[1] + state.leftLevel * 63);
        data[2] += 0x1F;
        // Example: downLevel 1 gives 31 - 31 = 0, and upLevel 1 gives 62, which leaves bit 0x40
        // clear for the light flag.
        data[2] = (int)(data[2] - state.downLevel * 31);
        data[2] = (int)(data[2] + state.upLevel * 31);
        // Bit 0x40 of byte 2 carries the lightMode flag; bit 0x80 of bytes 1 and 2 carries the
        // channel.
        if(state.lightMode > 0) {
            data[2] |= 0x40;
        }
        // CHANNEL_B leaves both 0x80 bits clear; any value not listed changes nothing.
        switch(state.channel) {
        case CHANNEL_A:
            data[1] |= 0;
            data[2] |= 0x80;
            break;
        case CHANNEL_B:
            data[1] |= 0;
            data[2] |= 0;
            break;
        case CHANNEL_C:
            data[1] |= 0x80;
            data[2] |= 0x80;
            break;
        }
        // The sum of each byte and its swapNibbles result is subtracted from 0x10, and the low
        // four bits go to the high nibble; example: a sum of 0x123 gives 0xD, stored as 0xD0.
        data[3] |= ((0x10 - (data[0] + swapNibbles(data[0]) + data[1] + swapNibbles(data[1]) +
                data[2] + swapNibbles(data[2]))) & 0xF) << 4;
        data[3] |= 0x08;
        sendBytes(data, 29);
    }

    @Override
    protected final void writeLeadTones() {
        // Only these two model and release pairs write a plain tone of 33 * 40 = 1320 in place of
        // the inverted HEADER_L_PR signal.
        if((Build.MODEL.equals("HTC Butterfly") && Build.VERSION.RELEASE.equals("4.3")) ||
                (Build.MODEL.equals("GT-I9505") && Build.VERSION.RELEASE.equals("4.3"))) {
            writeTone(leadBuffer, 0, 33 * 40);
        } else {
            // Durations are scaled by 44 and truncated; example: 0.79 * 44 = 34.76 becomes 34.
            writeInvertedSignal(leadBuffer, SignalType.HEADER_L_PR, (int)(headerHighDuration * 44));
        }
        // The HEADER_H and HEADER_L pair is written twice after the first signal.
        writeSignal(leadBuffer, SignalType.HEADER_H, (int)(headerHighDuration * 44));
        writeInvertedSignal(leadBuffer, SignalType.HEADER_L, (int)(headerLowDuration * 44));
        writeSignal(leadBuffer, SignalType.HEADER_H, (int)(headerHighDuration * 44));
        writeInvertedSignal(leadBuffer, SignalType.HEADER_L, (int)(headerLowDuration * 44));
    }

}
