package com.midavan.robovation.icontroller;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Timer;

/**
 * Plays two raw sounds one after the other: the first at once, the second from a timer once the
 * first has played.
 */
public final class SoundPlayer {
    MediaPlayer firstPlayer;
    MediaPlayer secondPlayer;
    Timer timer;

    public SoundPlayer(Context context, int firstSound, int secondSound) throws InterruptedException {
        super();
        // MediaPlayer.create returns prepared players, as PlayerTask expects.
        firstPlayer = MediaPlayer.create(context, firstSound);
        secondPlayer = MediaPlayer.create(context, secondSound);
        firstPlayer.start();
        timer = new Timer();
        // getDuration is in milliseconds, so the second sound is due as the first ends. With the
        // 150 ms media the tests use, it starts 150 ms in.
        timer.schedule(new PlayerTask(this, secondPlayer), firstPlayer.getDuration());
    }

    public final void release() {
        // Cancelled before the releases so that a task still pending cannot start a player after
        // it has been released.
        timer.cancel();
        firstPlayer.release();
        secondPlayer.release();
    }
}
