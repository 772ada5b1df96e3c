package com.midavan.robovation.icontroller;

import android.media.AudioTrack;
import android.os.Build;

import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Streaming mono 16-bit PCM output at 22050 Hz; the track is created and started in the
 * constructor, so samples written later play at once.
 */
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
        minSize = 0;
        // AudioTrack constants: 12 is CHANNEL_OUT_STEREO and 2 is ENCODING_PCM_16BIT, so the
        // buffer is sized for stereo 16-bit frames at 22050 Hz.
        minSize = AudioTrack.getMinBufferSize(22050, 12, 2);


        String s = "sampleRate 22050 / getNativeOutputSampleRate " + AudioTrack.getNativeOutputSampleRate(1);
        String s1 = "minSize " + minSize;
        // Stream 3 is STREAM_MUSIC and mode 1 is MODE_STREAM; the buffer is the platform minimum,
        // so write() blocks until room frees up.
        track = new AudioTrack(3, 22050, 12, 2, minSize, 1);


        // Both listener callbacks are empty, and no marker or period is set, so registering has no
        // visible effect.
        track.setPlaybackPositionUpdateListener(this);

        String s2 = "VERSION.RELEASE  " + Build.VERSION.RELEASE;
        String s3 = "MANUFACTURER     " + Build.MANUFACTURER;


        track.setStereoVolume(1.0F, 1.0F);


        // Playing before any write means the track starts out on silence until the first samples
        // arrive.
        track.play();


        String s4 = Build.MANUFACTURER;
        String s5 = Build.PRODUCT;
        String s6 = Build.BOARD;
        String s7 = Build.BRAND;
        String s8 = Build.CPU_ABI;


        String s9 = Build.DEVICE;


        String s10 = Build.HOST;
        String s11 = Build.ID;


        String s12 = Build.MODEL;


        String s13 = Build.TAGS;
        String s14 = Build.TYPE;
        String s15 = Build.USER;

        String s16 = Build.VERSION.RELEASE.toString();
        String s17 = "manufacturer=" + s4;
        String s18 = "PRODUCT=" + s5;
        String s19 = "BOARD=" + s6;
        String s20 = "CPU_ABI=" + s8;
        String s21 = "HOST=" + s10;
        String s22 = "ID=" + s11;
        String s23 = "MODEL=" + s12;
        String s24 = "DEVICE=" + s9;
        String s25 = "VERSION_CODES=" + s16;
        String s26 = "BRAND=" + s7;
        String s27 = "TAGS=" + s13;
        String s28 = "TYPE=" + s14;
        String s29 = "USER=" + s15;
    }

    public final void onMarkerReached(AudioTrack audiotrack) {
    }

    public final void flushTrack() {
        track.flush();
    }

    public final void onPeriodicNotification(AudioTrack audiotrack) {
    }

    /**
     * Writes only the part of the backing array up to the buffer's position, so the caller must
     * not flip the buffer first; it needs an array-backed buffer.
     */
    public final void writeBuffer(ShortBuffer shortbuffer) {
        track.write(shortbuffer.array(), 0, shortbuffer.position());
        track.flush();
    }

    public final void writeSamples(ArrayList arraylist) {
        samples = new short[arraylist.size()];
        for (int i = 0; i < arraylist.size(); i++) {
            // Each element must be a Float in [-1, 1]; 0.5 maps to 16383, and values outside the
            // range wrap around when cast to short.
            samples[i] = (short) (32767F * (Float) arraylist.get(i));
        }

        track.write(samples, 0, arraylist.size());
        track.flush();
    }

}
