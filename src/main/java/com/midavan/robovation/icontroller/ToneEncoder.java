/*
 * Builds and plays audio waveforms that carry bits as shaped sine half-cycles at 44100 samples per
 * second, with per-device amplitude, polarity and timing changes. configure() reads the device's
 * Build fields, picks device-specific gains, allocates sample buffers, lets the subclass run
 * fillBuffers(), and then prerenders the lead, an optional trailer and one sample block per bit
 * value. sendBytes() then joins those blocks per bit in outputBuffer and hands them to
 * AudioPlayer, while writeFrame() builds a separate security header in headerBuffer that flush()
 * plays. configure() has to run first, since model and the buffers are null until it does, and
 * every tone goes through generateTone, which reads the shared pulseScale field set just before
 * each call.
 */
package com.midavan.robovation.icontroller;

import android.os.Build;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public abstract class ToneEncoder {
    /**
     * Security header frame: writeFrame appends to it, clearHeader rewinds it, and flush plays it.
     */
    protected ShortBuffer headerBuffer;
    protected ShortBuffer tabBuffer;
    protected ShortBuffer bitOneBuffer;
    protected ShortBuffer bitZeroBuffer;
    protected ShortBuffer lastBitOneBuffer;
    protected ShortBuffer lastBitZeroBuffer;
    protected ShortBuffer oddBitOneBuffer;
    protected ShortBuffer oddBitZeroBuffer;

    /**
     * Lead and trailer templates written once by configure; encodeBytes copies them around every
     * bit stream.
     */
    protected ShortBuffer leadBuffer;
    protected ShortBuffer trailerBuffer;
    /**
     * Assembly buffer for one transmission, allocated on first send with 22050 samples, half a
     * second at 44100 per second; ShortBuffer.put throws BufferOverflowException if a stream
     * exceeds it.
     */
    protected ShortBuffer outputBuffer;
    /**
     * Backing arrays of the matching buffers, taken at the end of configure; only the first
     * position() samples of each buffer are valid, which is why every copy passes that position as
     * its length.
     */
    protected short bitOneSamples[];
    protected short bitZeroSamples[];
    protected short lastBitOneSamples[];
    protected short lastBitZeroSamples[];
    protected short oddBitOneSamples[];
    protected short oddBitZeroSamples[];
    protected short headerSamples[];
    protected short tabSamples[];
    protected short leadSamples[];
    protected short trailerSamples[];
    String manufacturer;
    String product;
    String device;
    /**
     * Build.MODEL followed by any quirk tokens from configure; all device checks are substring
     * searches on it, so a token such as GT-N7100 makes another model take that model's branches.
     */
    String model;
    String osRelease;
    public static boolean enabled = false;
    public static int repeatCount = 3;
    /**
     * Quirk tokens chosen by configure; static and only assigned on a match, so an earlier value
     * stays when no model test succeeds.
     */
    public static String modelQuirks = "";
    /**
     * Appended to Build.MANUFACTURER to form manufacturer before the HTC, Sony and Xiaomi checks.
     */
    public static String manufacturerSuffix = "";
    /**
     * Set in configure: 120 for HTC One X models other than One X+, 40 for GT-I9500, otherwise
     * left at 80.
     */
    public int pauseLength = 80;
    /**
     * Extra amplitude factor for the inverted low halves of header and command pulses; configure
     * lowers it for some devices, and being static it keeps the last value set.
     */
    protected static float gainFactor = 0.9F;
    /**
     * Added to the sine value before scaling, so it is also the level of zero-frequency segments.
     */
    protected static float dcOffset = 0;
    /**
     * Amplitude for the next generateTone call; writeSignalPulse and writeToneSegment each set it
     * first, since the previous pulse's value would otherwise carry over.
     */
    protected float pulseScale = 0.6F;
    /**
     * Pulse durations in milliseconds: sample counts are duration times 44, about one millisecond
     * at 44100 samples per second, and halfPeriodMs turns each duration into a frequency so one
     * pulse spans one half-cycle.
     */
    protected float command0HighDuration = 0;
    protected float command0LowDuration = 0;
    protected float command1HighDuration = 0;
    protected float command1LowDuration = 0;
    protected float headerHighDuration = 0;
    protected float headerLowDuration = 0;
    /**
     * Optional trailer tones, in milliseconds, written by writeTrailer only when positive.
     */
    protected float preMuteDuration = 0;
    protected float postMuteDuration = 0;
    /**
     * When set, sendBytes uses separate odd-bit templates for bit positions 7, 5, 3 and 1 instead
     * of marking the last bit.
     */
    protected boolean dualChannel = false;
    /**
     * Stretches phase advance and shrinks tone length together: at 1.1 a tone keeps 0.9 of its
     * samples with 1.1 times the phase step, covering 0.99 of the nominal phase, while
     * zero-frequency segments grow to 1.1 times their length.
     */
    static float timeScale = 1;
    protected AudioPlayer audioOutput = new AudioPlayer();

    protected abstract void encode(DeviceState deviceState);

    /**
     * Called by configure after the buffers are allocated and before any template is written.
     */
    protected abstract void fillBuffers();

    /**
     * Frequency in Hz whose half-period lasts f milliseconds, truncated: 4 gives 125, 0.5 gives
     * 1000 and 40 gives 12.
     */
    private static int halfPeriodMs(float f) {
        return (int) (1000F / (f * 2F));
    }

    /**
     * Mirrors the low 7 bits, moving bit j to bit 6 - j and dropping higher bits; 1 becomes 64 and
     * 0b0000011 becomes 0b1100000. The shift 6 - 2j turns negative from j = 4, so those bits shift
     * right instead.
     */
    public static int reverseBits(int value) {
        int result = 0;
        for (int j = 0; j < 7; j++)
            if (7 - j * 2 - 1 < 0) {
                result |= (value & (int) Math.pow(2D, j)) >> Math.abs(7 - j * 2 - 1);
            } else {
                result |= (value & (int) Math.pow(2D, j)) << 7 - j * 2 - 1;
            }

        return result;
    }

    /**
     * Appends samples of a sine wave at frequency Hz to the buffer, assuming 44100 samples per
     * second. sampleCount is nominal, polarity is +1 or -1, and phase is the starting phase in
     * radians.
     */
    private void generateTone(int frequency, int sampleCount, int polarity, double phase, ShortBuffer shortbuffer) {
        // Per-sample phase increment for the frequency at 44100 samples per second, scaled by
        // timeScale.
        float phaseStep = (float) (2 * Math.PI * frequency * timeScale / 44100D);
        int length;
        // A zero frequency gives a constant level, and its length scales with timeScale; tones
        // scale the other way, so at timeScale 1 both keep sampleCount samples.
        if (frequency == 0)
            length = (int) (sampleCount * timeScale);
        else
            length = (int) (sampleCount * (2.0F - timeScale));
        for (int sample = 0; sample < length; sample++) {
            // The leading minus makes polarity +1 start a phase-0 tone on its negative half-cycle;
            // phaseSign supplies the polarity. With dcOffset at 0, a zero-frequency tone from
            // phase 0 or π stays at or near silence.
            double value = -((Math.sin(phase) + dcOffset) * polarity * pulseScale);
            // Clamping keeps a dcOffset or scale above 1 from wrapping when cast to short.
            if (value > 1D)
                value = 1D;
            else if (value < -1D)
                value = -1D;
            shortbuffer.put((short) (value * 32767D));
            phase += phaseStep;
        }

    }

    /**
     * A nonzero bit writes a long low pulse of 22 samples, and zero writes a short one of 8 samples;
     * each is followed by a 4-sample separator.
     */
    private void writeHeader(ShortBuffer shortbuffer, int bit) {
        if (bit > 0)
            writeInvertedSignal(shortbuffer, SignalType.SECURITY_COMMAND_L_H, 22);
        else
            writeInvertedSignal(shortbuffer, SignalType.SECURITY_COMMAND_L_L, 8);
        // The separator uses 5000 Hz, whose half-cycle is about 4.4 samples, so its 4 samples make
        // roughly one half-cycle.
        writeSignal(shortbuffer, SignalType.SECURITY_HEADER_S, 4);
    }

    /**
     * Picks a frequency for the signal type, then an amplitude in three stages (duration ratios,
     * device overrides, then per-type changes), and finally writes the tone. Later stages
     * overwrite earlier ones, except that gainFactor and the HTC One SV halving multiply what came
     * before.
     */
    private void writeSignalPulse(ShortBuffer shortbuffer, int sampleCount, double phase, SignalType signaltype) {
        int j = 0;
        // Duration-based types get the frequency whose half-period matches their duration, so a 4
        // ms header pulse of 176 samples becomes a 125 Hz half-cycle of about 176.4 samples.
        switch (signaltype) {
            case HEADER_L_PR:
                j = halfPeriodMs(headerHighDuration);
                break;

            case HEADER_H:
                j = halfPeriodMs(headerHighDuration);
                break;

            case HEADER_L:
                j = halfPeriodMs(headerLowDuration);
                break;

            case COMMAND1_H:
                j = halfPeriodMs(command1HighDuration);
                break;

            case COMMAND1_L:
                // A zero low duration means the low half reuses the high duration's frequency.
                if (command1LowDuration == 0)
                    j = halfPeriodMs(command1HighDuration);
                else
                    j = halfPeriodMs(command1LowDuration);
                break;

            case COMMAND0_H:
                j = halfPeriodMs(command0HighDuration);
                break;

            case COMMAND0_L:
                if (command0LowDuration == 0)
                    j = halfPeriodMs(command0HighDuration);
                else
                    j = halfPeriodMs(command0LowDuration);
                break;

            case SECURITY_HEADER_H:
                // 500 Hz has a 1 ms half-period, matching the 44-sample high pulses in writeFrame.
                j = 500;
                break;

            case SECURITY_HEADER_L_L:
                // 250 Hz gives a half-cycle of 88 samples for these models; the other branch's 2
                // Hz advances only about 0.025 radians over 88 samples, so from phase π it stays
                // near its starting level.
                if (model.indexOf("SM-G906") != -1 || model.indexOf("SM-G900") != -1 || model.indexOf("HTC One X") != -1 || model.indexOf("GT-N7100") != -1 || model.indexOf("SM-N900") != -1)
                    j = halfPeriodMs(2);
                else
                    j = 2;
                break;

            case SECURITY_HEADER_S:
                j = 5000;
                break;

            case SECURITY_COMMAND_L_H:
                j = halfPeriodMs(0.5F);
                break;

            case SECURITY_COMMAND_L_L:
                j = halfPeriodMs(0.2F);
                break;

            case SECURITY_S:
                // Zero frequency gives a flat segment, used as the gap at the end of writeFrame.
                j = 0;
                break;

            case MUTE_L:
                j = halfPeriodMs(40);
                break;

            default:
                break;
        }
        // Start from full amplitude; the ratio cases below only lower it.
        pulseScale = 1.0F;
        switch (signaltype) {
            case COMMAND1_H:
                // A high half longer than the low half is scaled down to their ratio, but not
                // below 0.6: high 2 ms and low 1 ms gives 0.5, raised to 0.6.
                if (command1HighDuration > command1LowDuration) {
                    pulseScale = command1LowDuration / command1HighDuration;
                    if (pulseScale < 0.6F)
                        pulseScale = 0.6F;
                }
                break;

            case COMMAND1_L:
                // A longer low half is scaled to high/low with no floor; with no low duration the
                // pulse takes the ratio of the shorter bit-one or bit-zero high duration to the
                // longer, so 1 and 2 ms give 0.5.
                if (command1LowDuration > command1HighDuration)
                    pulseScale = command1HighDuration / command1LowDuration;
                else if (command1LowDuration == 0) {
                    if (command1HighDuration > command0HighDuration)
                        pulseScale = command0HighDuration / command1HighDuration;
                    else
                        pulseScale = command1HighDuration / command0HighDuration;
                }
                break;

            case COMMAND0_H:
                if (command0HighDuration > command0LowDuration) {
                    pulseScale = command0LowDuration / command0HighDuration;
                    if (pulseScale < 0.6F)
                        pulseScale = 0.6F;
                }
                break;

            case COMMAND0_L:
                if (command0LowDuration > command0HighDuration)
                    pulseScale = command0HighDuration / command0LowDuration;
                else if (command0LowDuration == 0) {
                    if (command1HighDuration > command0HighDuration)
                        pulseScale = command0HighDuration / command1HighDuration;
                    else
                        pulseScale = command1HighDuration / command0HighDuration;
                }
                break;

            default:
                break;
        }
        // Devices matched here, including any with the UPRhalfamp quirk token, replace the ratio
        // result with 0.5.
        if (model.indexOf("SM-G906") != -1 || model.indexOf("SM-G900") != -1 || model.indexOf("GT-P3100") != -1 || model.indexOf("SM-N900") != -1 || model.indexOf("GT-I9300") != -1 || model.indexOf("SHV-E210L") != -1 || model.indexOf("GT-N7100") != -1 || model.indexOf("UPRhalfamp") != -1)
            pulseScale = 0.5F;
        switch (signaltype) {
            case HEADER_L_PR:
                if (model.indexOf("HTC_M9u") != -1)
                    pulseScale = 0.4F;
                break;

            case HEADER_L:
                // Low halves of header and command pulses are further reduced by the device's
                // gainFactor, 0.9 by default.
                pulseScale *= gainFactor;
                break;

            case COMMAND1_L:
                pulseScale *= gainFactor;
                break;

            case COMMAND0_L:
                pulseScale *= gainFactor;
                break;

            case SECURITY_HEADER_L_L:
                if (model.indexOf("HTC One X") != -1)
                    pulseScale = 0.3F;
                else if (model.indexOf("HTC_M9u") != -1)
                    pulseScale = 0.4F;
                break;

            case SECURITY_COMMAND_L_H:
                // Security command pulses use fixed per-device amplitudes instead of the duration
                // ratios.
                if (model.indexOf("GT-P3100") != -1 || model.indexOf("GT-I9300") != -1 || model.indexOf("SHV-E210L") != -1 || model.indexOf("GT-N7100") != -1 || model.indexOf("HTC One X") != -1 || model.indexOf("UPRhalfamp") != -1)
                    pulseScale = 0.5F;
                else if (model.indexOf("SM-G906") != -1 || model.indexOf("SM-G900") != -1 || Build.MODEL.equals("SM-N900") && Build.VERSION.RELEASE.equals("4.3") || Build.MODEL.equals("HTC Butterfly") && Build.VERSION.RELEASE.equals("4.3") || Build.MODEL.equals("GT-I9505") && (Build.VERSION.RELEASE.equals("4.3") || Build.VERSION.RELEASE.indexOf("4.4") != 1))
                    pulseScale = 0.3F;
                else if (model.indexOf("HTC_M9u") != -1)
                    pulseScale = 0.4F;
                break;

            case SECURITY_COMMAND_L_L:
                if (model.indexOf("GT-P3100") != -1 || model.indexOf("GT-I9300") != -1 || model.indexOf("SHV-E210L") != -1 || model.indexOf("GT-N7100") != -1 || model.indexOf("HTC One X") != -1 || model.indexOf("UPRhalfamp") != -1)
                    pulseScale = 0.5F;
                else if (model.indexOf("SM-G906") != -1 || model.indexOf("SM-G900") != -1 || Build.MODEL.equals("SM-N900") && Build.VERSION.RELEASE.equals("4.3") || Build.MODEL.equals("HTC Butterfly") && Build.VERSION.RELEASE.equals("4.3") || Build.MODEL.equals("GT-I9505") && (Build.VERSION.RELEASE.equals("4.3") || Build.VERSION.RELEASE.indexOf("4.4") != 1))
                    pulseScale = 0.3F;
                else if (model.indexOf("HTC_M9u") != -1)
                    pulseScale = 0.4F;
                break;

            case MUTE_L:
                // The mute pulse written by writeTrailer is always set to 0.2 here, before the HTC
                // One SV halving.
                pulseScale = 0.2F;
                break;

            default:
                break;
        }
        // Applied last, so it halves whichever amplitude the stages above chose.
        if (model.indexOf("HTC One SV") != -1)
            pulseScale *= 0.5F;
        generateTone(j, sampleCount, phaseSign(), phase, shortbuffer);
    }

    /**
     * Plain tone at full amplitude with no per-model scaling, from the starting phase.
     */
    private void writeToneSegment(ShortBuffer shortbuffer, int frequency, int sampleCount, double phase) {
        // Resets the amplitude that writeSignalPulse may have left lowered.
        pulseScale = 1.0F;
        generateTone(frequency, sampleCount, phaseSign(), phase, shortbuffer);
    }

    /**
     * Writes the lead, then one precomputed sample block per bit (most significant bit first),
     * then the trailer, and plays the result. bitLimit limits the bit count; a negative one means
     * all bits of data. When markLastBit is set, the last counted bit uses the lastBit blocks.
     */
    private void encodeBytes(int data[], int bitLimit, boolean markLastBit) {
        // Allocated once and reused; clear() only rewinds, so each send overwrites from sample 0.
        if (outputBuffer == null)
            outputBuffer = ShortBuffer.allocate(22050);
        // A negative limit counts every bit of data, which also lets the last bit be marked; a
        // limit of 0 sends all bits but never marks one.
        if (bitLimit < 0)
            bitLimit = data.length * 8;
        ((Buffer) outputBuffer).clear();
        // Copies only the samples configure wrote into leadBuffer, using its position as the
        // count.
        outputBuffer.put(leadSamples, 0, leadBuffer.position());
        int bitCount = 0;
        boolean done = false;
        int j = 0;
        do {
            if (j >= data.length)
                break;
            // Bits come from the low 8 bits of each int, most significant first; with data {0xA5}
            // and limit 7 the bits 1,0,1,0,0,1 use the normal blocks, the seventh bit 0 uses
            // lastBitZeroSamples, and the loop stops before bit 0.
            for (int k = 7; k >= 0; k--) {
                if ((data[j] >> k & 1) > 0)
                    if (markLastBit && bitLimit > 0 && bitCount == bitLimit - 1)
                        outputBuffer.put(lastBitOneSamples, 0, lastBitOneBuffer.position());
                    else
                        outputBuffer.put(bitOneSamples, 0, bitOneBuffer.position());
                else if (markLastBit && bitLimit > 0 && bitCount == bitLimit - 1)
                    outputBuffer.put(lastBitZeroSamples, 0, lastBitZeroBuffer.position());
                else
                    outputBuffer.put(bitZeroSamples, 0, bitZeroBuffer.position());
                bitCount++;
                // Leaving both loops at the limit puts the trailer right after the last counted
                // bit.
                if (bitLimit > 0 && bitCount == bitLimit) {
                    done = true;
                    break;
                }
            }

            if (done)
                break;
            j++;
        } while (true);
        outputBuffer.put(trailerSamples, 0, trailerBuffer.position());
        // Pads with one zero sample so the stream length is even.
        if (outputBuffer.position() % 2 != 0)
            outputBuffer.put((short) 0);
        // The whole stream is handed to AudioPlayer and flushed at once.
        audioOutput.writeBuffer(outputBuffer);
        audioOutput.flushTrack();
    }

    /**
     * Swaps the two nibbles of the low byte and drops higher bits, so 0x3C becomes 0xC3.
     */
    protected static int swapNibbles(int i) {
        return (i << 4 & 0xf0) | (i >> 4 & 0xf);
    }

    /**
     * Same as writeTone but starting at phase π, which mirrors the waveform.
     */
    private void writeInvertedTone(ShortBuffer shortbuffer, int frequency, int sampleCount) {
        writeToneSegment(shortbuffer, frequency, sampleCount, Math.PI);
    }

    private void writeTrailer() {
        // Optional pre-mute half-cycle, optional inverted post-mute half-cycle, then 1760 samples
        // (about 40 ms): a zero-frequency segment, or the 12 Hz mute pulse for the listed models.
        // Devices for which configure never calls this keep trailerBuffer empty, so no trailer is
        // sent.
        if (preMuteDuration > 0)
            writeTone(trailerBuffer, halfPeriodMs(preMuteDuration), (int) (preMuteDuration * 44));
        if (postMuteDuration > 0)
            writeInvertedTone(trailerBuffer, halfPeriodMs(postMuteDuration), (int) (postMuteDuration * 44));
        if (model.indexOf("HTC One X") == -1 && model.indexOf("GT-N7100") == -1 && model.indexOf("GT-I9500") == -1)
            writeInvertedTone(trailerBuffer, 0, 1760);
        else
            writeInvertedSignal(trailerBuffer, SignalType.MUTE_L, 1760);
    }

    // Polarity of the generated waveform for the current device
    protected int phaseSign() {
        // Starts from -1 for most devices and +1 for HTC devices outside the listed products and
        // models; the listed Sony models keep +1, and Xiaomi MI 4LTE or the UPRmirror quirk flip
        // the result. Through generateTone's minus sign, -1 makes a phase-0 pulse begin positive.
        int i = 1;
        int j;
        if (manufacturer.indexOf("HTC") != -1) {
            if (product.indexOf("htc_vision") != -1 || model.indexOf("HTC D816h") != -1 || model.indexOf("HTC_M9u") != -1)
                j = -1;
            else if (product.indexOf("htc_bliss") != -1 || product.indexOf("htc_shooteru") != -1 || model.indexOf("HTC EVO 3D") != -1 || model.indexOf("HTC Aria") != -1 || model.indexOf("HTC Sensation XL") != -1 || model.indexOf("HTC One SV") != -1 || model.indexOf("HTC One S") != -1 || model.indexOf("HTC One X+") != -1)
                j = -1;
            else
                j = 1;
        } else
            j = -1;
        if (manufacturer.indexOf("Sony") == -1 || model.indexOf("X10i") == -1 && model.indexOf("E15i") == -1 && model.indexOf("E16i") == -1)
            i = j;
        if (manufacturer.indexOf("Xiaomi") != -1 && model.indexOf("MI 4LTE") != -1)
            i *= -1;
        if (model.indexOf("UPRmirror") != -1)
            i *= -1;
        return i;
    }

    /**
     * Fills headerBuffer with the security preamble, then seven header symbols: firstBit,
     * secondBit, four zeros and a final one. clearHeader() should run between frames, since this
     * method appends.
     */
    protected final void writeFrame(int firstBit, int secondBit) {
        // HTC One S first gets 1760 flat samples and HTC One X an extra low pulse, ahead of the
        // three high pulses separated by inverted lows that every device gets.
        if (model.indexOf("HTC One S") != -1)
            writeInvertedTone(headerBuffer, 0, 1760);
        if (model.indexOf("HTC One X") != -1)
            writeInvertedSignal(headerBuffer, SignalType.SECURITY_HEADER_L_L, 88);
        writeSignal(headerBuffer, SignalType.SECURITY_HEADER_H, 44);
        writeInvertedSignal(headerBuffer, SignalType.SECURITY_HEADER_L_L, 88);
        writeSignal(headerBuffer, SignalType.SECURITY_HEADER_H, 44);
        writeInvertedSignal(headerBuffer, SignalType.SECURITY_HEADER_L_L, 88);
        writeSignal(headerBuffer, SignalType.SECURITY_HEADER_H, 44);
        writeHeader(headerBuffer, firstBit);
        writeHeader(headerBuffer, secondBit);
        writeHeader(headerBuffer, 0);
        writeHeader(headerBuffer, 0);
        writeHeader(headerBuffer, 0);
        writeHeader(headerBuffer, 0);
        writeHeader(headerBuffer, 1);
        if (model.indexOf("GT-N7100") != -1 || model.indexOf("GT-I9500") != -1)
            writeInvertedSignal(headerBuffer, SignalType.SECURITY_HEADER_L_L, 44);
        // A 440-sample flat gap, about 10 ms, ends the frame; this method needs configure to have
        // set model and headerBuffer.
        writeSignal(headerBuffer, SignalType.SECURITY_S, 440);
        // Pads to an even sample count, as the send paths do.
        if (headerBuffer.position() % 2 != 0)
            headerBuffer.put((short) 0);
    }

    /**
     * Tone from phase 0 with pulseScale 1 and the device polarity, without the signal-type scaling
     * of writeSignal.
     */
    protected final void writeTone(ShortBuffer shortbuffer, int frequency, int sampleCount) {
        writeToneSegment(shortbuffer, frequency, sampleCount, 0.0D);
    }

    /**
     * Phase-0 pulse of the given type; writeInvertedSignal is its phase-π mirror.
     */
    protected final void writeSignal(ShortBuffer shortbuffer, SignalType signaltype, int sampleCount) {
        writeSignalPulse(shortbuffer, sampleCount, 0.0D, signaltype);
    }

    protected final void sendBytes(int data[], int bitLimit) {
        // The dual-channel path mirrors encodeBytes but picks the odd-bit templates for positions
        // 7, 5, 3 and 1 and never marks a last bit; any limit of 0 or less sends every bit.
        if (dualChannel) {
            if (outputBuffer == null)
                outputBuffer = ShortBuffer.allocate(22050);
            ((Buffer) outputBuffer).clear();
            outputBuffer.put(leadSamples, 0, leadBuffer.position());
            int bitCount = 0;
            boolean done = false;
            int j = 0;
            do {
                if (j >= data.length)
                    break;
                for (int k = 7; k >= 0; k--) {
                    if ((data[j] >> k & 1) > 0)
                        if (k % 2 > 0)
                            outputBuffer.put(oddBitOneSamples, 0, oddBitOneBuffer.position());
                        else
                            outputBuffer.put(bitOneSamples, 0, bitOneBuffer.position());
                    else if (k % 2 > 0)
                        outputBuffer.put(oddBitZeroSamples, 0, oddBitZeroBuffer.position());
                    else
                        outputBuffer.put(bitZeroSamples, 0, bitZeroBuffer.position());
                    bitCount++;
                    if (bitLimit > 0 && bitCount == bitLimit) {
                        done = true;
                        break;
                    }
                }

                if (done)
                    break;
                j++;
            } while (true);
            outputBuffer.put(trailerSamples, 0, trailerBuffer.position());
            if (outputBuffer.position() % 2 != 0)
                outputBuffer.put((short) 0);
            audioOutput.writeBuffer(outputBuffer);
            audioOutput.flushTrack();
        } else
            if (model.indexOf("HTC One X") != -1)
                encodeBytes(data, bitLimit, false);
            else
                encodeBytes(data, bitLimit, true);
    }

    protected void writeLeadTones() {
        // Lead: an inverted pre-pulse and a normal pulse, both of headerHighDuration, then an
        // inverted low of headerLowDuration; a zero duration gives zero samples, so the pre-pulse
        // then adds nothing.
        writeInvertedSignal(leadBuffer, SignalType.HEADER_L_PR, (int) (headerHighDuration * 44));
        if (headerHighDuration > 0)
            writeSignal(leadBuffer, SignalType.HEADER_H, (int) (headerHighDuration * 44));
        if (headerLowDuration > 0)
            writeInvertedSignal(leadBuffer, SignalType.HEADER_L, (int) (headerLowDuration * 44));
    }

    protected final void writeInvertedSignal(ShortBuffer shortbuffer, SignalType signaltype, int sampleCount) {
        writeSignalPulse(shortbuffer, sampleCount, Math.PI, signaltype);
    }

    public final void configure() {
        // Picks quirk tokens from Build.MODEL; later tests assign over earlier ones, so GT-N7108
        // gets GT-N7100, and a model matching nothing keeps the previous static value.
        if (Build.MODEL.indexOf("TabZ") == -1 && Build.MODEL.indexOf("rk2928sdk") == -1)
            if (Build.MODEL.indexOf("VS870") != -1)
                modelQuirks = "UPRfooter+UPRshortcommandrate";
            else
                if (Build.MODEL.indexOf("GT-I9500") != -1)
                    modelQuirks = "UPRlongpower+UPRfooter+UPRhalfamp+UPRshortcommandrate+UPRlowersecurity";
        if (Build.MODEL.indexOf("GT-I9505") != -1)
            modelQuirks = "UPRlongpower+UPRlowersecurity+UPRhalfamp++UPRfooter";
        else
            if (Build.MODEL.indexOf("GT-I9508") != -1 || Build.MODEL.indexOf("SHV-E300") != -1)
                modelQuirks = "GT-I9500+UPRlongpower+UPRfooter+UPRhalfamp+UPRshortcommandrate+UPRlowersecurity";
            else
                if (Build.MODEL.indexOf("SPH-L710") != -1)
                    modelQuirks = "GT-I9300";
                else
                    if (Build.MODEL.indexOf("GT-I9200") != -1)
                        modelQuirks = "GT-I9100+UPRshortcommandrate+UPRdisablerec";
        if (Build.MODEL.indexOf("GT-I8190N") != -1)
            modelQuirks = "UPRshortcommandrate";
        if (Build.MODEL.indexOf("GT-N7108") != -1 || Build.MODEL.indexOf("SHV-E250S") != -1)
            modelQuirks = "GT-N7100";
        if (Build.MODEL.indexOf("GT-P5100") != -1 || Build.MODEL.indexOf("GT-P5110") != -1)
            modelQuirks = "GT-P3100";
        manufacturer = Build.MANUFACTURER + manufacturerSuffix;
        product = Build.PRODUCT;
        device = Build.DEVICE;
        // Model tests below and in the pulse writers see these tokens: on a GT-N7108, model
        // becomes GT-N7108GT-N7100 and takes the GT-N7100 trailer and frame branches.
        model = Build.MODEL + modelQuirks;
        osRelease = Build.VERSION.RELEASE.toString();
        // gainFactor and pauseLength are only changed for matching devices.
        if (device.equals("GT-I9100"))
            gainFactor = 0.6F;
        if (model.indexOf("HTC D816h") != -1 || model.indexOf("SM-G906") != -1 || model.indexOf("SM-G900") != -1 || Build.MODEL.equals("SM-N900") && Build.VERSION.RELEASE.equals("4.3") || Build.MODEL.equals("HTC Butterfly") && Build.VERSION.RELEASE.equals("4.3") || Build.MODEL.equals("GT-I9505") && (Build.VERSION.RELEASE.equals("4.3") || Build.VERSION.RELEASE.indexOf("4.4") != 1))
            gainFactor = 0.3F;
        else
            if (model.indexOf("HTC_M9u") != -1)
                gainFactor = 0.5F;
        if (model.indexOf("HTC One X") != -1 && model.indexOf("HTC One X+") == -1)
            pauseLength = 120;
        else
            if (model.indexOf("GT-I9500") != -1)
                pauseLength = 40;
        // Fresh buffers on every call, so the templates are rebuilt rather than appended to.
        leadBuffer = ShortBuffer.allocate(4096);
        trailerBuffer = ShortBuffer.allocate(4096);
        bitOneBuffer = ShortBuffer.allocate(4096);
        bitZeroBuffer = ShortBuffer.allocate(4096);
        headerBuffer = ShortBuffer.allocate(8192);
        if (Build.MODEL.indexOf("TabZ") != -1 || Build.MODEL.indexOf("rk2928sdk") != -1)
            tabBuffer = ShortBuffer.allocate(8192);
        lastBitOneBuffer = ShortBuffer.allocate(4096);
        lastBitZeroBuffer = ShortBuffer.allocate(4096);
        if (dualChannel) {
            oddBitOneBuffer = ShortBuffer.allocate(4096);
            oddBitZeroBuffer = ShortBuffer.allocate(4096);
        }
        // fillBuffers runs before the lead, trailer and bit templates are written from the
        // duration fields.
        fillBuffers();
        writeLeadTones();
        // Only the devices, releases and quirk tokens in this chain get a trailer; for all others
        // trailerBuffer stays at position 0.
        if (device.equals("GT-I9000") || model.indexOf("HTC D816h") != -1 || model.indexOf("HTC_M9u") != -1)
            writeTrailer();
        else
            if (model.indexOf("GT-N7100") != -1)
                writeTrailer();
            else
                if (model.indexOf("SM-N900") != -1 || model.indexOf("SM-G900") != -1 || model.indexOf("SM-G906") != -1 || model.indexOf("SM-G9208") != -1 || model.indexOf("SM-N910U") != -1 || model.indexOf("LG-H815") != -1 || model.indexOf("InFocus M320e") != -1)
                    writeTrailer();
                else
                    if (device.equals("p990"))
                        writeTrailer();
                    else
                        if (model.indexOf("HTC Sensation XL") != -1)
                            writeTrailer();
                        else
                            if (model.indexOf("GT-P3100") != -1 || osRelease.startsWith("4.0.3") || osRelease.startsWith("4.0.4"))
                                writeTrailer();
                            else
                                if (device.equals("LT28h"))
                                    writeTrailer();
                                else
                                    if (model.indexOf("MI ") != -1 || model.indexOf("MI2") != -1 || manufacturer.indexOf("Xiaomi") != -1)
                                        writeTrailer();
                                    else
                                        if (model.indexOf("UPRfooter") != -1)
                                            writeTrailer();
        // A bit-zero block is its high pulse then its inverted low pulse, each duration times 44
        // samples; in single-channel mode the last-bit block gets only the high pulse.
        if (command0HighDuration > 0) {
            writeSignal(bitZeroBuffer, SignalType.COMMAND0_H, (int) (command0HighDuration * 44));
            if (!dualChannel)
                writeSignal(lastBitZeroBuffer, SignalType.COMMAND0_H, (int) (command0HighDuration * 44));
        }
        if (dualChannel) {
            // Replaces the buffer allocated above and holds only an inverted low pulse sized by
            // the high duration.
            oddBitZeroBuffer = ShortBuffer.allocate(4096);
            writeInvertedSignal(oddBitZeroBuffer, SignalType.COMMAND0_L, (int) (command0HighDuration * 44));
        }
        if (command0LowDuration > 0)
            writeInvertedSignal(bitZeroBuffer, SignalType.COMMAND0_L, (int) (command0LowDuration * 44));
        if (command1HighDuration > 0) {
            writeSignal(bitOneBuffer, SignalType.COMMAND1_H, (int) (command1HighDuration * 44));
            if (!dualChannel)
                writeSignal(lastBitOneBuffer, SignalType.COMMAND1_H, (int) (command1HighDuration * 44));
        }
        if (dualChannel) {
            oddBitOneBuffer = ShortBuffer.allocate(4096);
            writeInvertedSignal(oddBitOneBuffer, SignalType.COMMAND1_L, (int) (command1HighDuration * 44));
        }
        if (command1LowDuration > 0)
            writeInvertedSignal(bitOneBuffer, SignalType.COMMAND1_L, (int) (command1LowDuration * 44));
        // array() returns the backing arrays, so the positions stay in the buffers and later
        // header writes show up in headerSamples.
        leadSamples = leadBuffer.array();
        trailerSamples = trailerBuffer.array();
        bitOneSamples = bitOneBuffer.array();
        bitZeroSamples = bitZeroBuffer.array();
        headerSamples = headerBuffer.array();
        if (Build.MODEL.indexOf("TabZ") != -1 || Build.MODEL.indexOf("rk2928sdk") != -1)
            tabSamples = tabBuffer.array();
        lastBitOneSamples = lastBitOneBuffer.array();
        lastBitZeroSamples = lastBitZeroBuffer.array();
        if (dualChannel) {
            oddBitOneSamples = oddBitOneBuffer.array();
            oddBitZeroSamples = oddBitZeroBuffer.array();
        }
    }

    /**
     * Rewinds position so the next writeFrame starts at the beginning; old samples remain until
     * they are overwritten.
     */
    protected final void clearHeader() {
        ((Buffer) headerBuffer).clear();
    }

    /**
     * Plays the current header frame, plus tabBuffer on the TabZ and rk2928sdk models for which
     * configure allocated it.
     */
    public final void flush() {
        audioOutput.writeBuffer(headerBuffer);
        if (Build.MODEL.indexOf("TabZ") != -1 || Build.MODEL.indexOf("rk2928sdk") != -1)
            audioOutput.writeBuffer(tabBuffer);
        audioOutput.flushTrack();
    }

}
