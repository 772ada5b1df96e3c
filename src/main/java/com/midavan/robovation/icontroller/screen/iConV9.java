/*
 * Starts a SoundDetector over the device cast to SampleSender after a 100 ms vibration. Stopping
 * defers to iCon.stopWorker, and that method is final, so iConRF replaces only the start step.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.Context;
import android.os.Vibrator;

import com.midavan.robovation.icontroller.SampleSender;
import com.midavan.robovation.icontroller.SoundDetector;

public class iConV9 extends iCon {
    
    @Override
    protected void startWorker() {
        Vibrator vibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        worker = new SoundDetector((SampleSender)device, state);
        worker.start();
    }

    @Override
    protected final void stopWorker() {
    	Context context = getApplication();
    	context.getSystemService(VIBRATOR_SERVICE);
        super.stopWorker();
    }
}
