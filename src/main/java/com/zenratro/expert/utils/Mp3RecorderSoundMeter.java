/*
 * Records MP3 audio to a file through MP3Recorder and turns its volume into a small amplitude
 * value. start creates and starts a recorder for the given folder and name, and stop ends it and
 * clears the reference. getAmplitude reads the live volume and returns 0 when no recorder is held.
 */
package com.zenratro.expert.utils;

import android.os.Environment;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

/**
 * 用MP3Recorder录音并读取音量
 */
public class Mp3RecorderSoundMeter
{
    static final private double EMA_FILTER = 0.6;

    private MP3Recorder mRecorder;

    public void start(String path, String name)
    {
        // With external storage not mounted, start does nothing and mRecorder keeps its previous
        // value.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return;
        }
        mRecorder = new MP3Recorder(new File(path, name));
        try {
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void stop()
    {
        try {
            if (mRecorder != null)
            {
                mRecorder.stop();
                mRecorder = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike stop, pause keeps mRecorder, so getAmplitude still reads from it afterwards.
     */
    public void pause()
    {

        if (mRecorder != null)
        {
            mRecorder.stop();
        }
    }

    public double getAmplitude(int volume)
    {
        // Integer math runs before widening: volume 100 gives 800 / 255 = 3, returned as 3.0, and
        // volumes 0 to 31 give 0.
        return volume* 8 / 255;
    }

    public double getAmplitude()
    {
        if (mRecorder != null)
        {
            DsLogUtil.e("volume", "mRecorder.getRealVolume() * 8 / 2000---" + mRecorder.getRealVolume() * 8 / 2000);
            // Maps the recorder's real volume onto a scale where 2000 becomes 8.
            return (mRecorder.getRealVolume() * 8 / 2000);
        }
        else
            return 0;
    }
}
