package com.vellatro.audioanalyzer;

/**
 * Finds the fundamental of 16-bit little-endian mono PCM with the YIN method and reports it, with
 * the level of the window it came from, to the callback. Its state is shared by the sampling
 * thread and the binder threads, so every access goes through one lock; the callback is called
 * outside it.
 */
public class UsbAudio {

    /**
     * The state is static, so the lock is static too, and every caller shares this one UsbAudio.
     */
    private static final Object lock = new Object();

    private static IOnAnalyzerCallback callback;

    private static int sampleRate = 44100;
    private static int window = 4096;
    private static double lowHz = 60;
    private static double highHz = 1400;
    private static double threshold = 0.15;
    private static int hop = 1024;

    // The last `window` samples, oldest first; the first `window - filled` are not yet real sound.
    private static float[] samples = new float[window];
    private static int filled;
    private static int sinceAnalysis;

    public static void setup() {
        synchronized (lock) {
            clear();
        }
    }

    public static void setAnalyzerCallback(IOnAnalyzerCallback analyzerCallback) {
        synchronized (lock) {
            callback = analyzerCallback;
        }
    }

    /**
     * The order of AudioParameter's getters, getSampleRate() to getHop(). readMs is the caller's
     * read size and changes nothing here.
     */
    public static void setParameters(int sampleRate, int window, double lowHz, double highHz,
                                     int readMs, double threshold, int hop) {
        synchronized (lock) {
            UsbAudio.sampleRate = sampleRate;
            UsbAudio.lowHz = lowHz;
            UsbAudio.highHz = highHz;
            UsbAudio.threshold = threshold;
            UsbAudio.hop = hop;
            // Only a new window size throws away the collected samples. Other parameter changes
            // keep them and apply from the next analysis.
            if (UsbAudio.window != window) {
                UsbAudio.window = window;
                clear();
            }
        }
    }

    public static void exit() {
        synchronized (lock) {
            clear();
            callback = null;
        }
    }

    /**
     * Keeps the last window of samples and, each time hop new samples have come, looks for the
     * fundamental of the window.
     */
    public static void pushFrameBytes(byte[] frame) {
        IOnAnalyzerCallback target;
        double freq;
        double level;
        synchronized (lock) {
            // An odd trailing byte is ignored.
            int count = frame.length / 2;
            // A frame longer than the window keeps only its last window samples, starting at
            // sample `first`.
            int kept = Math.min(count, window);
            int first = count - kept;
            // Shifts the window left by `kept` samples, dropping the oldest. When `kept == window`
            // nothing is copied.
            System.arraycopy(samples, kept, samples, 0, window - kept);
            for (int i = 0; i < kept; i++) {
                int at = 2 * (first + i);
                // The low byte is masked so it does not sign-extend, and the high byte carries the
                // sign. The result lies in -32768..32767.
                samples[window - kept + i] = (short) ((frame[at] & 0xff) | (frame[at + 1] << 8));
            }
            filled = Math.min(window, filled + kept);
            // Counts every sample, including any a long frame dropped, so the hop is measured in
            // sound time.
            sinceAnalysis += count;
            if (callback == null || filled < window || sinceAnalysis < hop) {
                return;
            }
            sinceAnalysis = 0;
            // Rounded to a hundredth of a hertz, so that a tone on the range's end, such as
            // the piano's 27.5 Hz, is not lost to the last digits of the estimate.
            freq = Math.round(fundamental() * 100) / 100.0;
            if (freq < lowHz || freq > highHz) {
                return;
            }
            level = level();
            // Copied under the lock so that the callback runs after the lock is released.
            target = callback;
        }
        target.onResult(freq, level);
    }

    private static void clear() {
        // Sized by the current window, so the indices in pushFrameBytes and fundamental stay in
        // bounds.
        samples = new float[window];
        filled = 0;
        sinceAnalysis = 0;
    }

    /**
     * YIN: the difference function, its cumulative mean normalisation, the first dip under the
     * threshold followed to its minimum, and a parabola through the difference around it. The lag
     * goes no further than one period of lowHz. Returns -1 when no dip is under the threshold.
     */
    private static double fundamental() {
        // For the guitar, 44100 / 60 = 735, plus 1 gives 736, which is under 4096 / 2. Every lag
        // sums over the same span, so `i + lag` never passes `window - 1`.
        int maxLag = Math.min(window / 2, (int) Math.ceil(sampleRate / lowHz) + 1);
        int span = window - maxLag;
        double[] difference = new double[maxLag + 1];
        double[] normalised = new double[maxLag + 1];
        double runningSum = 0;
        for (int lag = 1; lag <= maxLag; lag++) {
            double sum = 0;
            for (int i = 0; i < span; i++) {
                double delta = samples[i] - samples[i + lag];
                sum += delta * delta;
            }
            difference[lag] = sum;
            runningSum += sum;
            // Each difference is scaled by lag over the running sum. If the running sum is zero,
            // as in digital silence, the value is 1, so no dip can fall under the threshold.
            normalised[lag] = runningSum == 0 ? 1 : sum * lag / runningSum;
        }
        // Starts at 2 and stops before maxLag, so `lag - 1` and `lag + 1` stay inside the arrays.
        for (int lag = 2; lag < maxLag; lag++) {
            if (normalised[lag] < threshold) {
                while (lag + 1 < maxLag && normalised[lag + 1] < normalised[lag]) {
                    lag++;
                }
                double before = difference[lag - 1];
                double at = difference[lag];
                double after = difference[lag + 1];
                double curve = before - 2 * at + after;
                // With before 4, at 1 and after 2: curve = 4, shift = (4 - 2) / 8 = 0.25. A flat
                // or inverted curve adds no shift.
                double shift = curve > 0 ? (before - after) / (2 * curve) : 0;
                return sampleRate / (lag + shift);
            }
        }
        return -1;
    }

    /**
     * RMS of the window in dBFS.
     */
    private static double level() {
        double sum = 0;
        for (float sample : samples) {
            sum += sample * sample;
        }
        // A sine at half scale gives an RMS near 11585, which is about -9.0 dBFS. An all-zero
        // window gives negative infinity.
        return 20 * Math.log10(Math.sqrt(sum / window) / 32768);
    }
}
