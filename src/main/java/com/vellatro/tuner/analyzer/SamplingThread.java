package com.vellatro.tuner.analyzer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.vellatro.audioanalyzer.UsbAudio;
import com.vellatro.tuner.util.LogUtil;

import java.util.Arrays;

/**
 * Reads mono 16-bit PCM from the device and feeds each chunk to UsbAudio until stopSampling is
 * called.
 */
public class SamplingThread extends Thread {
    private AudioParameter parameter;
    private volatile boolean running = true;
    private volatile boolean paused = false;

    public SamplingThread(AudioParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public void run() {
        LogUtil.debug("SamplingThread::run()");

        int minSize = AudioRecord.getMinBufferSize(parameter.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // 每次读取的数据大小
        int buffer_size = parameter.getSampleRate() * parameter.getReadMs() * 2 / 1000;

        // 每次读取的大小上限为 2048
        buffer_size = Math.min(buffer_size, 2048);

        // 录音缓冲区大小，向上取整为该值的整数倍
        int record_size = Math.max(minSize / 2, parameter.getWindow() / 2) * 2;

        // Rounds up to a whole multiple of record_size. For example, with a sample rate of 44100
        // and record_size = 4096, this gives 11 * 4096 = 45056.
        record_size = (int) Math.ceil(parameter.getSampleRate() * 1.0 / record_size) * record_size;

        AudioRecord recorder;
        try {
            // The buffer size is given in bytes, two per sample.
            recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    parameter.getSampleRate(),
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    record_size * 2);
        } catch (IllegalArgumentException e) {
            LogUtil.error("Fail to initialize recorder.");
            return;
        }

        if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            LogUtil.error("SamplingThread::run(): Fail to initialize AudioRecord()");
            recorder.release();
            return;
        }

        // UsbAudio gets the parameters before recording starts, so the first pushed frame is
        // analysed with them.
        UsbAudio.setParameters(parameter.getSampleRate(), parameter.getWindow(), parameter.getLowHz(),
                parameter.getHighHz(), parameter.getReadMs(), parameter.getThreshold(), parameter.getHop());
        try {
            recorder.startRecording();
        } catch (IllegalStateException e) {
            LogUtil.error("Fail to start recording.");
            recorder.release();
            return;
        }

        byte[] buffer = new byte[buffer_size];

        while (running) {
            // While paused, the loop keeps spinning without reading, and the recorder stays open.
            if (paused)
                continue;
            try {
                // Only the bytes read are pushed; an error code or an empty read pushes nothing.
                int read = recorder.read(buffer, 0, buffer_size);
                if (read > 0)
                    UsbAudio.pushFrameBytes(read == buffer_size ? buffer : Arrays.copyOf(buffer, read));//传输音频数据
            } catch (Exception e) {
                LogUtil.debug("SamplingThread::Run(): read error: " + e.getMessage());
            }
        }
        LogUtil.debug("SamplingThread::Run(): Stopping and releasing recorder.");
        // The recorder is stopped and released only on this thread, after running turns false.
        recorder.stop();
        recorder.release();

    }

    public void stopSampling() {
        running = false;
        // The interrupt wakes a blocked read. The loop itself ends through the running flag, and
        // the join waits for it, so the recorder is released before any new one is made.
        this.interrupt();
        try {
            this.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void setPaused(boolean p) {
        paused = p;
    }
}
