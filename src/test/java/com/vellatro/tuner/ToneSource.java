package com.vellatro.tuner;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone of the tests and of TunerLauncher: a sine, with harmonics if asked, as 16-bit
 * little-endian PCM at 44100 Hz, handed to AudioRecord.read no faster than real time.
 */
public class ToneSource implements ShadowAudioRecord.AudioRecordSource {

    public static final int RATE = 44100;

    /**
     * Set by play on the test thread and read on the sampling thread.
     */
    private volatile double hz;
    private volatile double amplitude = 0.5;
    private long played;
    private long dueNanos;

    /** Plays hz at amplitude, a fraction of full scale; 0 Hz is silence. */
    public void play(double hz, double amplitude) {
        this.hz = hz;
        this.amplitude = amplitude;
    }

    public void play(double hz) {
        play(hz, 0.5);
    }

    /**
     * Guards played and dueNanos against reads from more than one thread.
     */
    @Override
    public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        int count = size / 2;
        long now = System.nanoTime();
        // Each read moves the due time on by its length: 882 samples is 20 ms. The base never
        // falls more than 50 ms behind now, so after a stall at most 50 ms of sound comes unpaced.
        dueNanos = Math.max(dueNanos, now - 50_000_000L) + count * 1_000_000_000L / RATE;
        try {
            // Sleeps until the requested sound would have been recorded.
            Thread.sleep(Math.max(0, (dueNanos - now) / 1_000_000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        fill(data, offset, count, played, hz, amplitude);
        // The sample count keeps the tone running on from read to read.
        played += count;
        return size;
    }

    /**
     * Writes count samples from sample number start of a tone whose partials 1, 2, 3... have the
     * given amplitudes.
     */
    public static void fill(byte[] data, int offset, int count, long start, double hz, double... amplitudes) {
        for (int i = 0; i < count; i++) {
            double value = 0;
            for (int k = 0; k < amplitudes.length; k++) {
                value += amplitudes[k] * Math.sin(2 * Math.PI * hz * (k + 1) * (start + i) / RATE);
            }
            // The amplitudes should add up to at most 1, or the sum leaves the 16-bit range. For
            // example, 0.3 + 0.3 + 0.25 = 0.85.
            int sample = (int) Math.round(value * 32767);
            // Low byte first, for little-endian.
            data[offset + 2 * i] = (byte) sample;
            data[offset + 2 * i + 1] = (byte) (sample >> 8);
        }
    }
}
