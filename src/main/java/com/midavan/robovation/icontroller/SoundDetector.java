/*
 * Adds a handshake to the signal thread. run tunes the edge level and minimum pulse width per
 * device model. bootUp then starts a RecorderTask on the microphone while the host sends for up to
 * five one-second rounds. readAndDecode listens for a 7-bit reply to compare with the host's
 * replyCode. If a reply is heard, recording is skipped, or the model matches one of two names, run
 * keeps sending until halted; otherwise run returns after bootUp.
 */
package com.midavan.robovation.icontroller;

import android.media.AudioRecord;
import android.os.Build;

public class SoundDetector extends SignalThread {


    /**
     * Static, so once any instance flags a model, later instances in the process also skip
     * recording; only a separate model check in bootUp resets it to false.
     */
    private static boolean deviceBlacklisted;
    /**
     * Minimum pulse width in samples: a falling edge counts only if the signal stayed past the
     * level for more than this many samples; run raises it for some models.
     */
    protected int minGap;
    protected int protocolMode;
    protected int spare;
    protected int gapCount;
    /**
     * Serves as the recorder's buffer size in bytes, the samples length and the read length in
     * shorts, so one read is up to 44100 samples, one second of mono audio.
     */
    protected int sampleRate;
    Thread recordThread;
    int[] frameBitsA;
    int[] frameBitsB;
    /**
     * Advanced once per round by bootUp and read by RecorderTask, which gives up at five.
     */
    int attempts;
    short[] samples;
    AudioRecord recorder;
    boolean recorderReady;
    boolean keepRecording;
    boolean useTone;
    boolean detected;
    /**
     * Fraction of a chunk's peak used as the edge level; run lowers it to 0.2 or 0.5 for some
     * models.
     */
    private float threshold;

    static {
        deviceBlacklisted = false;
    }

    {
        minGap = 5;
        protocolMode = 0;
        spare = 0;
        frameBitsA = new int[9];
        frameBitsB = new int[7];
        gapCount = 0;
        sampleRate = 44100;
        attempts = 0;
        samples = new short[sampleRate];
        threshold = 0.6F;
        useTone = false;
        detected = false;
        pulseSequence = (new int[]{
                160
        });
        keepRecording = true;
        recorderReady = false;
    }

    public SoundDetector(ToneEncoder device, DeviceState payload) {
        super(device, payload);
    }

    int[] pulseSequence;

    /**
     * Decides whether to record, then gives the host up to five one-second rounds to draw a reply.
     */
    public void bootUp() {
        // Matching models and manufacturers are treated as unable to record and skip the
        // microphone entirely.
        if (host.model.indexOf("SM-G906") != -1 || host.model.indexOf("SM-G900") != -1 || host.model.indexOf("Nexus 7") != -1 || host.model.indexOf("UPRdisablerec") != -1 || host.manufacturer.indexOf("Sony") != -1 || host.manufacturer.indexOf("Xiaomi") != -1 || host.manufacturer.indexOf("HTC") != -1)
        {
            deviceBlacklisted = true;
        } else
        {
            if (host.model.indexOf("KidzStar") != -1) {
                deviceBlacklisted = false;
            }
        }
        if (!deviceBlacklisted)
        {
            // Blocks in 100 ms steps until RecorderTask sets recorderReady, which happens only
            // after the recorder reaches STATE_INITIALIZED.
            recordThread = new Thread(new RecorderTask(this));
            recordThread.start();
            while (!recorderReady) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interruptedexception) {
                    interruptedexception.printStackTrace();
                }
            }
        } else
        {
            // Without a microphone the handshake counts as passed, so run goes on to its send
            // loop.
            detected = true;
            keepRecording = false;
        }
        host.phaseSign();
        // Each round flushes the host, counts an attempt and waits one second; with no reply and
        // running still set, five rounds take about five seconds.
        for (int i = 0; i < 5 && running; i++) {
            host.flush();
            attempts++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException interruptedexception1)
            {
                interruptedexception1.printStackTrace();
            }
            if (detected) {
                break;
            }

            if (host.model.indexOf("SM-G906") != -1 || host.model.indexOf("SM-G900") != -1 || host.model.indexOf("Nexus 7") != -1 || host.manufacturer.indexOf("Sony") != -1 || host.manufacturer.indexOf("Xiaomi") != -1 || host.manufacturer.indexOf("HTC") != -1) {
                detected = true;
                keepRecording = false;

                break;
            }
        }

        // When the release string starts with 4.0.4 no pulses are sent here; otherwise 25 are
        // sent, and 200 more for some models.
        if (!host.osRelease.startsWith("4.0.4")) {
            for (int k = 0; k < 25; k++) {
                host.sendBytes(pulseSequence, 1);
            }

            // && binds tighter than ||, so the release check applies only to the two models
            // grouped in parentheses.
            if (host.model.indexOf("GT-P3100") != -1 || (host.model.indexOf("GT-I9300") != -1 || host.model.indexOf("SHV-E210L") != -1) && !host.osRelease.startsWith("4.1.2") || host.model.indexOf("GT-N7100") != -1 || host.model.indexOf("HTC One X") != -1) {
                for (int l = 0; l < 200; l++) {
                    host.sendBytes(pulseSequence, 1);
                }
            }

        }

    }

    // Reads microphone chunks and decodes a 7-bit code from the spacing of pulse edges,
    // separately for the positive and the negative half-wave.
    protected final boolean readAndDecode() {
        // Edge positions and partial codes live across chunks so a code can span reads; the
        // prevRead values hold the last chunk's length for gaps that wrap.
        int prevReadLow = 0;
        int lowEdge = 0;
        int lowBitCount = 0;
        int highMark = 0;
        int chunkCount = 0;
        int prevReadHigh = 0;
        int highEdge = 0;
        int highBitCount = 0;
        int lowMark = 0;


        do {
            // Blocks for up to sampleRate shorts; a zero or negative count ends decoding with the
            // bits gathered so far.
            int read = recorder.read(samples, 0, sampleRate);
            if (read <= 0 || !running)
                break;
            chunkCount++;
            // Both extremes start at 0, so a chunk that stays on one side of zero leaves the other
            // half-wave undecoded.
            short minSample = 0;
            short maxSample = 0;
            for (int idx = 0; idx < read; idx++) {
                if (samples[idx] > maxSample) {
                    maxSample = samples[idx];
                } else if (samples[idx] < minSample) {
                    minSample = samples[idx];
                }
            }


            // Only a peak above 5000 is decoded, with the level at threshold times the peak, e.g.
            // 0.6 × 20000 = 12000.
            if (maxSample > 5000) {
                int level = (int) (threshold * maxSample);
                int lastEdge = highEdge;
                int pulseStart = 0;
                for (int idx = 0; idx < read; idx++) {
                    if (samples[idx] > level) {
                        // A rising crossing records where the pulse began.
                        if (idx > 0 && samples[idx - 1] <= level) {
                            pulseStart = idx;
                        }
                    } else if (idx > 0 && samples[idx - 1] > level) {
                        // On a falling crossing the pulse width is idx - pulseStart, and the gap
                        // runs from the previous accepted falling edge.
                        int gap = idx - lastEdge;
                        if (idx - pulseStart > minGap) {
                            // The first accepted edge only sets the reference point and yields no
                            // bit.
                            if (lastEdge == 0) {
                                lastEdge = idx;
                            } else {
                                // A negative gap means the reference lies in the previous chunk;
                                // for example, previous read 44100, lastEdge 43000 and idx 500
                                // give 1100 + 500 = 1600.
                                if (gap < 0) {
                                    gap = (prevReadHigh - lastEdge) + idx;
                                }
                                // Gaps of 1001–2099 samples decode as 0 and 2100–3099 as 1, filled
                                // from the low bit up; at 44100 Hz that is about 23–48 ms and
                                // 48–70 ms. Any other gap discards the partial code.
                                if (gap > 1000 && gap < 2100) {
                                    highMark = highMark | 0 << highBitCount;
                                    highBitCount++;
                                } else if (gap >= 2100 && gap < 3100) {
                                    highMark = highMark | 1 << highBitCount;
                                    highBitCount++;
                                } else {
                                    highBitCount = 0;
                                    highMark = 0;
                                }
                                // Seven bits complete a code; the check after both half-waves then
                                // stops reading.
                                if (highBitCount >= 7) {
                                    break;
                                }


                                lastEdge = idx;


                            }

                        }
                    }

                }
                // Carries the last edge into the next chunk.
                highEdge = lastEdge;
            }

            if (minSample < -5000) {
                // The negative half-wave repeats the same decoding with mirrored comparisons; its
                // level is negative, e.g. 0.6 × -20000 = -12000.
                int level = (int) (threshold * minSample);
                int pulseStart = 0;
                int lastEdge = lowEdge;


                for (int idx = 0; idx < read; idx++) {
                    if (samples[idx] < level) {
                        if (idx > 0 && samples[idx - 1] >= level) {
                            pulseStart = idx;


                        }

                    } else if (idx > 0 && samples[idx - 1] < level) {
                        int gap = idx - lastEdge;
                        if (idx - pulseStart > minGap) {
                            if (lastEdge == 0) {
                                lastEdge = idx;
                            } else {
                                if (gap < 0) {
                                    gap = (prevReadLow - lastEdge) + idx;
                                }
                                if (gap > 1000 && gap < 2100) {
                                    lowMark = lowMark | 0 << lowBitCount;
                                    lowBitCount++;
                                } else if (gap >= 2100 && gap < 3100) {
                                    lowMark = lowMark | 1 << lowBitCount;
                                    lowBitCount++;
                                } else {
                                    lowBitCount = 0;
                                    lowMark = 0;
                                }
                                if (lowBitCount >= 7) {
                                    break;
                                }

                                lastEdge = idx;


                            }
                        }


                    }
                }
                lowEdge = lastEdge;

            }


            // Stops after seven bits on either half-wave, or after seven chunks, up to about seven
            // seconds, without a code.
            if (lowBitCount >= 7 || highBitCount >= 7 || chunkCount > 6) {
                break;
            }

            // Stored only after decoding, so a wrapped gap in the next chunk uses this chunk's
            // length.
            prevReadHigh = read;
            prevReadLow = read;

        } while (true);


        // Both codes pass through SampleSender.reverseBits, and a match on either half-wave is
        // enough; host must be a SampleSender or the cast throws ClassCastException.
        int highCode = SampleSender.reverseBits(highMark);
        int lowCode = SampleSender.reverseBits(lowMark);
        return (((SampleSender) host).replyCode() == highCode || ((SampleSender) host).replyCode() == lowCode);
    }

    public void run() {
        // The tuning below must come before bootUp, because RecorderTask decodes with these values
        // from inside it.
        attempts = 0;
        // By operator precedence the release check applies only to the second model; the same
        // holds for the grouped release check further down.
        if (host.model.indexOf("GT-P3100") != -1 || host.model.indexOf("GT-N7000") != -1 && host.osRelease.startsWith("4."))
        {
            minGap = 35;

        } else if (host.model.indexOf("GT-I9505") != -1 || host.model.indexOf("GT-I9300") != -1 || host.model.indexOf("GT-N7100") != -1) {
            threshold = 0.2F;
            minGap = 15;
        } else {
            if (host.model.indexOf("SHV-E210L") != -1) {
                threshold = 0.5F;
                minGap = 20;
            } else {
                if (host.model.indexOf("SM-G9208") != -1 || host.model.indexOf("SM-G906") != -1 || host.model.indexOf("SM-G900") != -1 || host.model.indexOf("GT-I9100") != -1 && (host.osRelease.startsWith("4.0.4") || host.osRelease.startsWith("4.1.")) || host.model.indexOf("GT-I9200") != -1) {
                    threshold = 0.2F;
                    minGap = 35;
                } else {
                    if (host.model.indexOf("MI ") != -1 || host.model.indexOf("MI2") != -1 || host.manufacturer.indexOf("Xiaomi") != -1) {

                        threshold = 0.2F;
                        minGap = 35;
                    }
                }
            }
        }

        bootUp();
        // This uses Build.MODEL directly rather than host.model.
        if (detected || Build.MODEL.indexOf("TabZ") != -1 || Build.MODEL.indexOf("rk2928sdk") != -1) {

            do {
                if (!running)
                    return;
                // Subclasses such as ToneChannel set useTone to send the encoded state instead of
                // the fixed pulse.
                if (useTone)
                    host.encode(payload);
                else
                    host.sendBytes(pulseSequence, 1);
                try {
                    sleep(host.pauseLength);
                } catch (InterruptedException interruptedexception) {
                    interruptedexception.printStackTrace();
                    return;
                }
            } while (true);
        }

    }
}
