package com.midavan.robovation.icontroller.screen;

import android.os.Bundle;
import android.view.MotionEvent;

import java.util.Timer;

/**
 * Shows a splash screen that disappears when it is touched.
 */
public abstract class SplashSCN extends BasicScreen {
    Timer splashTimer = null;
    boolean touched = false;
    protected abstract void onSplashFinished();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashTimer = new Timer();
        // Finishes after 3 seconds unless a touch cancels the timer first.
        splashTimer.schedule(new SplashTask(this), 3 * 1000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch ends the splash; later touches are consumed.
        if(!touched) {
        	// The timer is cancelled before onSplashFinished; a task already running sees touched
        	// on the UI thread and leaves it.
        	splashTimer.cancel();
	        touched = true;
	        if(touched) {
	            onSplashFinished();
	        }
	        return super.onTouchEvent(event);
    	}
        return true;
    }

    @Override
    protected void onDestroy() {
        splashTimer.cancel();
        super.onDestroy();
    }

}
