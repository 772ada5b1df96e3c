/*
 * Streams 16-bit stereo PCM at 22050 Hz to the music stream through one AudioTrack, which the
 * constructor builds at the minimum buffer size and starts playing at once, so later writes feed a
 * track that is already running. Audio arrives either as a ShortBuffer filled up to its position
 * or as a list of floats scaled to 16-bit, and both paths write and then flush. The position
 * callbacks are registered but empty.
 */
package com.midavan.robovation.icontroller;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.nio.ShortBuffer;
import java.util.ArrayList;

public final class AudioPlayer implements AudioTrack.OnPlaybackPositionUpdateListener {
    AudioTrack track;
    String product;
    int minSize;
    String device;
    String model;
    String manufacturer;
    short[] samples;


    public AudioPlayer() {
        product = Build.PRODUCT;
        device = Build.DEVICE;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;


        samples = new short[2048];
        // The buffer is sized for stereo 16-bit frames at 22050 Hz.
        minSize = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);


        // The buffer is the platform minimum, so write() blocks until room frees up.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);


        track.setPlaybackPositionUpdateListener(this);


        track.setStereoVolume(1.0F, 1.0F);


        track.play();
    }

    public final void onMarkerReached(AudioTrack audiotrack) {
    }

    public final void flushTrack() {
        track.flush();
    }

    public final void onPeriodicNotification(AudioTrack audiotrack) {
    }

    public final void writeBuffer(ShortBuffer shortbuffer) {
        // Writes only the shorts before position(), so a buffer already flipped for reading has
        // position 0 and writes nothing.
        track.write(shortbuffer.array(), 0, shortbuffer.position());
        track.flush();
    }

    public final void writeSamples(ArrayList arraylist) {
        samples = new short[arraylist.size()];
        for (int i = 0; i < arraylist.size(); i++) {
            // Each element must be a Float; for example 0.5 scales to 16383 after truncation and
            // 1.0 to 32767.
            samples[i] = (short) (32767F * (Float) arraylist.get(i));
        }

        track.write(samples, 0, arraylist.size());
        track.flush();
    }

}
