package com.libiitech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the LBTalking recording library, which no registry serves. It records the
 * microphone into memory (AudioRecord) and plays the last record back (AudioTrack). Tempo, rate
 * and pitch are taken, not applied: the voice change is the real library's.
 */
public class LBTalking {

    public interface Callback {
        void onTalkingPlayingStarted();

        void onTalkingPlayingStoped();

        void onTalkingPlayingBlowed();
    }

    private static final int SAMPLE_RATE = 16000;
    private static final int CHUNK_BYTES = 4096;
    /** The peak sample, out of 32767, that blowing into the microphone passes. */
    private static final int BLOW_LEVEL = 20000;

    private static final LBTalking INSTANCE = new LBTalking();

    private Callback callback;
    private boolean autoStopAndPlay;
    private float autoPlayVolume;

    private volatile boolean recording;
    private Thread recordThread;
    private volatile byte[] lastRecord = new byte[0];

    private volatile boolean playing;
    private volatile boolean notifyStop;
    private Thread playThread;

    public static LBTalking getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void startRecord(float tempo, float rate, float pitch, boolean autoStopAndPlay, float autoPlayVolume) {
        this.autoStopAndPlay = autoStopAndPlay;
        this.autoPlayVolume = autoPlayVolume;
        record(false);
    }

    public void startRecordForBlowCheck() {
        autoStopAndPlay = false;
        record(true);
    }

    private void record(final boolean blowCheck) {
        recording = false;
        join(recordThread);
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream record = new ByteArrayOutputStream();
                byte[] buffer = new byte[bufferSize];
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (!blowCheck && read > 0) {
                        record.write(buffer, 0, read);
                    } else if (blowCheck && peak(buffer, read) > BLOW_LEVEL) {
                        callback.onTalkingPlayingBlowed();
                        break;
                    }
                }
                audioRecord.stop();
                audioRecord.release();
                if (!blowCheck) {
                    lastRecord = record.toByteArray();
                }
            }
        });
        recordThread.start();
    }

    public void stopRecord() {
        if (recordThread == null) {
            return;
        }
        recording = false;
        join(recordThread);
        recordThread = null;
        if (autoStopAndPlay) {
            playLastRecord(autoPlayVolume);
        }
    }

    public void playLastRecord(float volume) {
        playing = false;
        join(playThread);
        final byte[] data = lastRecord;
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, CHUNK_BYTES, AudioTrack.MODE_STREAM);
        track.setVolume(volume);
        playing = true;
        notifyStop = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onTalkingPlayingStarted();
                track.play();
                for (int offset = 0; playing && offset < data.length; offset += CHUNK_BYTES) {
                    track.write(data, offset, Math.min(CHUNK_BYTES, data.length - offset));
                }
                track.stop();
                track.release();
                playing = false;
                if (notifyStop) {
                    callback.onTalkingPlayingStoped();
                }
            }
        });
        playThread.start();
    }

    /**
     * @param notify whether onTalkingPlayingStoped is called for the stopped playing
     */
    public void stopPlaying(boolean notify) {
        notifyStop = notify;
        playing = false;
    }

    private static int peak(byte[] pcm, int length) {
        int peak = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return peak;
    }

    private static void join(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
