/*
 * Timer task whose run() starts the MediaPlayer it was built with, so playback begins when the
 * scheduling Timer fires it.
 */
package com.midavan.robovation.icontroller;

import android.media.MediaPlayer;

import java.util.TimerTask;

final class PlayerTask extends TimerTask {
    MediaPlayer player;
    final SoundPlayer owner;

    PlayerTask(SoundPlayer soundplayer, MediaPlayer mediaplayer) {
        super();
        owner = soundplayer;
        player = mediaplayer;
    }

    @Override
	public final void run() {
        player.start();
    }
}
