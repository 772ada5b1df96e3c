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
		// Runs on the Timer thread, not the UI thread.
		splash.onSplashFinished();
	}
}
