package com.midavan.robovation.icontroller.screen;

import java.util.TimerTask;

public final class SplashTask extends TimerTask {
    final SplashSCN splash;

    public SplashTask(SplashSCN splashSCN) {
        super();
        splash = splashSCN;
    }

	@Override
	public final void run() {
		// Runs on the Timer thread: the timer's one job ends its thread, and the splash is
		// finished on the UI thread unless a touch finished it first.
		splash.splashTimer.cancel();
		splash.runOnUiThread(new Runnable() {
			public void run() {
				if(!splash.touched) {
					splash.touched = true;
					splash.onSplashFinished();
				}
			}
		});
	}
}
