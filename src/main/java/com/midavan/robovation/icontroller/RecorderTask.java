/*
 * Runs on its own thread to open the microphone for a SoundDetector. It then repeatedly asks the
 * owner to read and decode a reply until a code matches, the owner stops recording or running, or
 * five attempts have been counted. All state is shared through the owner's fields: it sets
 * recorder, recorderReady, detected and keepRecording, while the owner's bootUp advances attempts.
 */
package com.midavan.robovation.icontroller;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

final class RecorderTask implements Runnable
{


    RecorderTask(SoundDetector soundDetector)
    {
        owner = soundDetector;
    }

    public final void run()
    {
        // 44100 Hz mono 16-bit PCM from the microphone, with a buffer of sampleRate bytes.
        owner.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, owner.sampleRate);
        try
        {
            Thread.sleep(500L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        // Busy-waits, with no sleep, until the recorder reports STATE_INITIALIZED.
        for(; owner.recorder.getState() != AudioRecord.STATE_INITIALIZED;);
        owner.recorder.startRecording();
        do
        {
            if(!owner.keepRecording || !owner.running)
            {
                break;
            }
			// Setting recorderReady is what releases bootUp, which sleeps in 100 ms steps until it
			// turns true.
			owner.recorderReady = owner.recorder.getState() == AudioRecord.STATE_INITIALIZED;
            if(owner.recorderReady)
            {
                if(owner.readAndDecode())
                {
                    owner.detected = true;
                    owner.keepRecording = false;
                    break;
                }
                if(owner.attempts >= 5)
                {
                    break;
                }
            }
        } while(true);
        // Stop and release run on every exit from the loop, matched code or not.
        owner.recorder.stop();
        owner.recorder.release();
    }

    final SoundDetector owner;
}
