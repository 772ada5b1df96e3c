/*
 * Variant of iConV9 that sets its own no-device message. On start it vibrates for 300 ms and runs
 * a ToneChannel over the device cast to SignalSender.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Vibrator;

import com.midavan.robovation.icontroller.SignalSender;
import com.midavan.robovation.icontroller.ToneChannel;

public class iConRF extends iConV9 {

    public iConRF() {
        super();
        noDeviceMessage = "Please plug in RF Controller!!";
    }

    @Override
    protected final void startWorker() {
        Vibrator vibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(300);
        worker = new ToneChannel((SignalSender)device, state);
        worker.start();
    }

}
