package com.midavan.robovation.icontroller;

import com.midavan.robovation.icontroller.screen.iCon;

import java.util.ArrayList;

/**
 * Replays recorded steps by posting one message per step to the screen's handler, sleeping each
 * step's delay in between.
 */
public final class PlaybackThread extends Thread {
    iCon screen;
    int index = 0;
    ArrayList steps;
    boolean stopped;
    int what;

    public PlaybackThread(ArrayList steps, iCon screen, int what) {
    	super();
        this.steps = steps;
        this.screen = screen;
        this.stopped = false;
        this.what = what;
    }

	public final void cancel() {
		stopped = true;
	}

	@Override
	public final void run() {
		Step step;
		// Starts at 1 because TouchHandler pre-increments touchCount before reading, so step 0 is never
		// posted.
		for(int i = 1; i < steps.size(); i++) {
			step = (Step)steps.get(i);
			screen.handler.sendEmptyMessage(what);
			// Checked after posting, so one more message may go out after cancel.
			if(stopped) break;
			try {
				sleep(step.delay);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
