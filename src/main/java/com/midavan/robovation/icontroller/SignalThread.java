/*
 * Background thread that clears the encoder's header, waits 300 ms, sends a start-up preamble,
 * then re-encodes the shared DeviceState after every pauseLength sleep until halt() clears
 * running. When ToneEncoder.enabled is set, a (1,1) frame comes first and then six flushes, with
 * extra frames chosen by repeatCount; otherwise five bare flushes are sent.
 */
package com.midavan.robovation.icontroller;

public class SignalThread extends Thread {

    protected boolean running;
    ToneEncoder host;
    DeviceState payload;
    long elapsed;

    public SignalThread(ToneEncoder device, DeviceState payload) {
        running = true;
        elapsed = 0L;
        host = device;
        this.payload = payload;
    }

    public final void halt() {

        running = false;
    }


    public void run() {

        host.clearHeader();
        try {
            sleep(300L);
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
        if (ToneEncoder.enabled) {
            host.writeFrame(1, 1);
            // Trace: repeatCount 1 or 2 adds one frame at i = 3; repeatCount 3 sends (1,0) for i
            // 0–1, (0,1) for i 2–3 and (1,1) for i 4–5; any other count sends only flushes.
            for (int i = 0; i < 6; i++) {
                if (i == 3) {
                    if (ToneEncoder.repeatCount == 1) {
                        host.writeFrame(1, 0);
                    } else if (ToneEncoder.repeatCount == 2) {
                        host.writeFrame(0, 1);
                    }
                }
                if (ToneEncoder.repeatCount == 3) {
                    if (i < 2) {
                        host.writeFrame(1, 0);
                    } else if (i < 4 && i > 1) {
                        host.writeFrame(0, 1);
                    } else if (i > 3) {
                        host.writeFrame(1, 1);
                    }
                }
                host.flush();
            }

        } else {
            for (int j = 0; j < 5; j++) {
                host.flush();
            }
        }

        do {
            // running is checked once per cycle, so halt() takes effect only after the current
            // encode and sleep.
            if (!running)
                break;
            host.encode(payload);
            try {
                sleep(host.pauseLength);
            } catch (InterruptedException interruptedexception1) {
                interruptedexception1.printStackTrace();
                // An interrupt ends the thread at once, without halt().
                return;
            }
        } while (true);

    }

}
