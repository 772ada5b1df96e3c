/*
 * Holds one playback step's delay, which PlaybackThread sleeps after posting.
 */
package com.midavan.robovation.icontroller;

public final class Step {
	long delay;

	public Step(long delay) {
		super();
		this.delay = delay;
	}
}
