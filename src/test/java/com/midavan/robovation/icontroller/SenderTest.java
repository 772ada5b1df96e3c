/*
 * Checks the 29-bit packet that PacketToneEncoder builds from given DeviceState values, read back
 * bit by bit with PacketReader. It then runs a SignalThread on a live encoder and polls until the
 * packet it plays matches the expected one. The same encoder's headerBuffer is compared with a
 * reference built frame by frame.
 */
package com.midavan.robovation.icontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordatra.rd2.icontroller.encoder.PacketToneEncoder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Goldlight packet as PacketToneEncoder plays it, and SignalThread's sending. */
@RunWith(RobolectricTestRunner.class)
public class SenderTest {

    private static int[] encode(DeviceState state) {
        PacketToneEncoder encoder = new PacketToneEncoder();
        encoder.encode(state);
        // 29 bits fill four bytes, the last holding 5 bits at its top, which is why every expected
        // last byte ends in three zero bits.
        return PacketReader.read(encoder, 29);
    }

    /** Polls the worker's latest packet until it is the expected one. */
    private static boolean sends(ToneEncoder encoder, int[] expected) throws InterruptedException {
        // Polls up to 200 × 10 ms = 2 s. A null outputBuffer is skipped and polled again.
        for (int wait = 0; wait < 200; wait++) {
            if (encoder.outputBuffer != null && Arrays.equals(expected, PacketReader.read(encoder, 29))) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void packetCarriesTheThrottleAndTheChecksumNibble() {
        DeviceState state = new DeviceState();
        state.throttle = 1f;
        // Compared with the default packet {0, 0x3F, 0x9F, 0x68} below, full throttle turns byte 0
        // into 0xFF and the top nibble of the last byte from 6 to 8.
        assertArrayEquals(new int[] {0xFF, 0x3F, 0x9F, 0x88}, encode(state));
    }

    @Test
    public void packetCarriesTrimLevelsLightAndChannel() {
        DeviceState state = new DeviceState();
        state.throttle = 0.2f;
        state.trim = 8;
        state.leftLevel = 0.5f;
        state.downLevel = 0.5f;
        state.lightMode = 1;
        state.channel = Channel.CHANNEL_C;
        assertArrayEquals(new int[] {0x33, 0xED, 0xCF, 0x48}, encode(state));
        state.leftLevel = 0f;
        state.rightLevel = 0.5f;
        state.downLevel = 0f;
        state.upLevel = 1f;
        state.lightMode = 0;
        state.channel = Channel.CHANNEL_B;
        int[] bytes = encode(state);
        // 78 - 31.5 truncates to 46; 31 + 31 = 62
        assertArrayEquals(new int[] {0x33, 46, 62}, Arrays.copyOf(bytes, 3));
    }

    @Test
    public void signalThreadSendsThePreambleFramesThenTheLivePacketUntilHalted() throws Exception {
        DeviceState state = new DeviceState();
        PacketToneEncoder encoder = new PacketToneEncoder();
        SignalThread worker = new SignalThread(encoder, state);
        worker.start();
        // A new DeviceState has throttle 0, so this is the packet before any change.
        assertTrue(sends(encoder, new int[] {0, 0x3F, 0x9F, 0x68}));
        // repeatCount 3: (1,1), then (1,0) twice, (0,1) twice and (1,1) twice.
        PacketToneEncoder reference = new PacketToneEncoder();
        int[][] frames = {{1, 1}, {1, 0}, {1, 0}, {0, 1}, {0, 1}, {1, 1}, {1, 1}};
        for (int[] frame : frames) {
            // The reference writes the expected frames into its own headerBuffer; only the filled
            // part, up to position, is compared.
            reference.writeFrame(frame[0], frame[1]);
        }
        assertArrayEquals(Arrays.copyOf(reference.headerBuffer.array(), reference.headerBuffer.position()),
                Arrays.copyOf(encoder.headerBuffer.array(), encoder.headerBuffer.position()));
        // Changed while the worker runs, so the packets it plays next must carry the new throttle.
        state.throttle = 1f;
        assertTrue(sends(encoder, new int[] {0xFF, 0x3F, 0x9F, 0x88}));
        worker.halt();
        worker.join(1000);
        assertFalse(worker.isAlive());
    }
}
