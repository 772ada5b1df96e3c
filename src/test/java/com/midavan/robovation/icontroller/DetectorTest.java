/*
 * Tests the dongle's reply two ways: SoundDetector.readAndDecode on its own, fed one second of
 * built microphone samples through ShadowAudioRecord, and then the iConV9 and iConRF screens
 * powering on against that same reply. pulses lays out the samples, reply turns a code into gaps,
 * microphone installs the samples and hears runs one decode. powerOn plugs a headset and clicks
 * power, and detected polls the worker until it reports the dongle.
 */
package com.midavan.robovation.icontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import com.midavan.robovation.icontroller.screen.iCon;
import com.midavan.robovation.icontroller.screen.iConRF;
import com.midavan.robovation.icontroller.screen.iConV9;
import com.nordatra.rd2.icontroller.goldlight.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The dongle's 7-bit reply heard by SoundDetector, and the iConV9 and iConRF screens on it. */
@RunWith(RobolectricTestRunner.class)
public class DetectorTest {
    /**
     * The reply that both Dongle.replyCode and the accepted samples carry; one test flips its
     * lowest bit to build a wrong reply.
     */
    static final int CODE = 0b1011001;

    /** A product's encoder: its dongle answers with CODE; encode sends the throttle byte. */
    static final class Dongle extends SignalSender {
        /**
         * Counts encode calls. The sender thread increments it and the test thread reads it, which
         * is why it is atomic.
         */
        final AtomicInteger packets = new AtomicInteger();

        Dongle() {
            command1HighDuration = 0.82f;
            command0HighDuration = 0.405f;
            configure();
        }

        @Override
        protected void encode(DeviceState state) {
            packets.incrementAndGet();
            // Sends one 8-bit value: throttle scaled to the range 0 to 255 and truncated, so a
            // throttle of 0.5 sends 127.
            sendBytes(new int[] {(int) (255 * state.throttle)}, 8);
        }

        @Override
        protected void fillBuffers() {
        }

        @Override
        protected int replyCode() {
            return CODE;
        }
    }

    /** The product screens: the controller layout and the Dongle. */
    public static class DongleV9 extends iConV9 {
        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            // The layout is set before bindViews so that its views exist. device is set to a
            // Dongle last, so power-on uses the Dongle.
            setContentView(R.layout.main_gl);
            bindViews();
            device = new Dongle();
        }

        SignalThread sender() {
            return worker;
        }
    }

    public static class DongleRF extends iConRF {
        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            setContentView(R.layout.main_gl);
            bindViews();
            device = new Dongle();
        }

        SignalThread sender() {
            return worker;
        }
    }

    /**
     * Holds the last screen started, so that powerOff can pause it. It stays null in the tests
     * that only decode samples.
     */
    private ActivityController<? extends iCon> controller;

    @After
    public void powerOff() {
        if (controller != null) {
            controller.pause();
        }
        // Removes the sample source so a later test does not read these samples.
        ShadowAudioRecord.clearSource();
    }

    /** One second of microphone samples: 20-sample pulses whose falling edges are these gaps apart. */
    private static short[] pulses(int level, int... gaps) {
        // 44100 samples are one second at the 44100 Hz rate that hears gives its AudioRecord.
        // Pulses start at sample 100, and each gap moves the start of the next pulse. Because
        // every pulse is 20 samples long, the falling edges are the same distance apart.
        short[] samples = new short[44100];
        int at = 100;
        // Runs gaps.length + 1 times because n gaps separate n + 1 pulses; the last pass writes a
        // pulse and adds nothing. Seven gaps of 3099 end near sample 21800, well inside the array.
        for (int i = 0; i <= gaps.length; i++) {
            for (int j = 0; j < 20; j++) {
                samples[at + j] = (short) level;
            }
            at += i < gaps.length ? gaps[i] : 0;
        }
        return samples;
    }

    /** The gaps of a 7-bit code, most significant bit first, with the given gap for 0 and 1. */
    private static int[] reply(int code, int zeroGap, int oneGap) {
        int[] gaps = new int[7];
        for (int bit = 0; bit < 7; bit++) {
            // Bit 0 takes the code's bit 6, so for 0b1011001 the gaps read one, zero, one, one,
            // zero, zero, one.
            gaps[bit] = (code >> (6 - bit) & 1) == 1 ? oneGap : zeroGap;
        }
        return gaps;
    }

    private static void microphone(short[] samples) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Every read copies from the start of samples, so each read returns the same
                // leading samples.
                System.arraycopy(samples, 0, buffer, offset, size);
                return size;
            }
        });
    }

    private static boolean hears(short[] samples) {
        microphone(samples);
        // The detector gets its own Dongle and a freshly started AudioRecord, so no screen or
        // thread is needed; one readAndDecode pass gives the answer.
        SoundDetector detector = new SoundDetector(new Dongle(), new DeviceState());
        detector.recorder = new AudioRecord(1, 44100, 16, 2, 44100);
        detector.recorder.startRecording();
        return detector.readAndDecode();
    }

    private static int[] concat(int[] first, int[] second) {
        int[] all = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    @Test
    public void theCodeIsReadFromTheGapsOnEitherHalfWave() {
        // Positive and negative pulses decode alike. The next two lines set edges that must be
        // accepted: zero gaps of 1001 and 2099, and one gaps of 2100 and 3099. A 1000-sample zero
        // gap, a wrong code and silence are refused.
        assertTrue(hears(pulses(20000, reply(CODE, 1500, 2500))));
        assertTrue(hears(pulses(-20000, reply(CODE, 1500, 2500))));
        assertTrue(hears(pulses(20000, reply(CODE, 1001, 3099))));
        assertTrue(hears(pulses(20000, reply(CODE, 2099, 2100))));
        assertFalse(hears(pulses(20000, reply(CODE ^ 1, 1500, 2500))));
        assertFalse(hears(pulses(20000, reply(CODE, 1000, 2500))));
        assertFalse(hears(new short[44100]));
    }

    @Test
    public void aGapOutsideBothRangesStartsTheCodeAgain() {
        // The two 2500 gaps read as ones, then 3100 fits neither range. The full reply that
        // follows must still decode.
        assertTrue(hears(pulses(20000, concat(new int[] {2500, 2500, 3100}, reply(CODE, 1500, 2500)))));
    }

    private <T extends iCon> T powerOn(Class<T> screenType) {
        microphone(pulses(20000, reply(CODE, 1500, 2500)));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ActivityController<T> started = Robolectric.buildActivity(screenType).setup();
        controller = started;
        T screen = started.get();
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Idling the main looper delivers the plug broadcast before power is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(ViewIds.powerButton).performClick();
        return screen;
    }

    private static long vibration(iCon screen) {
        return shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private static SoundDetector detected(SignalThread worker) throws InterruptedException {
        SoundDetector detector = (SoundDetector) worker;
        for (int wait = 0; wait < 60 && !detector.detected; wait++) {
            Thread.sleep(50);
        }
        assertTrue(detector.detected);
        return detector;
    }

    @Test
    public void v9DetectsTheDongleThenKeepsSendingPulses() throws Exception {
        DongleV9 screen = powerOn(DongleV9.class);
        assertEquals(100, vibration(screen));
        SoundDetector detector = detected(screen.sender());
        Thread.sleep(1500); // bootUp's one-second wait and its 25 pulses
        // One attempt means the reply was read on the first try. V9 expects useTone false, while
        // RF expects it true.
        assertEquals(1, detector.attempts);
        assertFalse(detector.useTone);
        assertTrue(detector.isAlive());
    }

    @Test
    public void rfDetectsTheDongleThenSendsThePayloadEvery5Ms() throws Exception {
        DongleRF screen = powerOn(DongleRF.class);
        assertEquals(300, vibration(screen));
        SoundDetector detector = detected(screen.sender());
        Dongle dongle = (Dongle) detector.host;
        // Waits for the first packet, then expects more than five further encodes within 100 ms.
        // At one packet every 5 ms about 20 fit, which leaves slack for thread timing.
        for (int wait = 0; wait < 60 && dongle.packets.get() == 0; wait++) {
            Thread.sleep(50);
        }
        int sent = dongle.packets.get();
        Thread.sleep(100);
        assertTrue(dongle.packets.get() > sent + 5);
        assertTrue(detector.useTone);
    }
}
