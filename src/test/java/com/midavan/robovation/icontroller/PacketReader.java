package com.midavan.robovation.icontroller;

import java.util.Arrays;

/**
 * Reads back the bits that a ToneEncoder last wrote to its outputBuffer, by matching the samples
 * after the lead against its bit blocks (the last bit against the lastBit blocks).
 */
public final class PacketReader {

    /** The bytes of the packet, most significant bit first; null if the samples match no block. */
    public static int[] read(ToneEncoder encoder, int bits) {
        short[] out = encoder.outputBuffer.array();
        // Bits start right after the lead. The lead buffer's position is its length in samples.
        int at = encoder.leadBuffer.position();
        // Rounds up: 29 bits take 4 bytes, and the last byte holds 5 bits in its top positions.
        int[] data = new int[(bits + 7) / 8];
        for (int bit = 0; bit < bits; bit++) {
            boolean last = bit == bits - 1;
            short[] one = last ? encoder.lastBitOneSamples : encoder.bitOneSamples;
            int oneLength = (last ? encoder.lastBitOneBuffer : encoder.bitOneBuffer).position();
            short[] zero = last ? encoder.lastBitZeroSamples : encoder.bitZeroSamples;
            int zeroLength = (last ? encoder.lastBitZeroBuffer : encoder.bitZeroBuffer).position();
            // The one block is tried first, so if one block is a prefix of the other, one wins. A
            // block running past the end of out throws instead of returning null.
            if (Arrays.equals(out, at, at + oneLength, one, 0, oneLength)) {
                // Bit 0 sets 0x80 of byte 0, and bit 9 sets 0x40 of byte 1.
                data[bit / 8] |= 0x80 >> (bit % 8);
                at += oneLength;
            } else if (Arrays.equals(out, at, at + zeroLength, zero, 0, zeroLength)) {
                at += zeroLength;
            } else {
                return null;
            }
        }
        return data;
    }
}
