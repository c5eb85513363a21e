package com.vellatro.tuner.analyzer;

/**
 * Sampling and analysis parameters of a mode: 1 guitar, 2 ukulele, 3 piano.
 */
public class AudioParameter {

    private final int window;
    private final double lowHz;
    private final double highHz;
    private final int hop;

    private AudioParameter(int window, double lowHz, double highHz, int hop) {
        this.window = window;
        this.lowHz = lowHz;
        this.highHz = highHz;
        this.hop = hop;
    }

    /**
     * Any mode other than 2 and 3 gets the guitar's parameters.
     */
    public static AudioParameter forMode(int mode) {
        // Modes differ in window size, so switching modes clears UsbAudio's collected samples.
        switch (mode) {
            case 2:
                // The longest lag is 44100 / 150 = 294, plus 1 gives 295, which fits in 2048 / 2.
                return new AudioParameter(2048, 150, 1400, 1024);
            case 3:
                // A0 needs a lag of ceil(44100 / 27.5) + 1 = 1605. That fits in 8192 / 2 and
                // leaves a span of 6587.
                return new AudioParameter(8192, 27.5, 4200, 2048);
            default:
                // The longest lag is 736, under 2048, which leaves a span of 3360.
                return new AudioParameter(4096, 60, 1400, 1024);
        }
    }

    /** Sample rate, Hz. */
    public int getSampleRate() {
        return 44100;
    }

    /** Analysis window, in samples. */
    public int getWindow() {
        return window;
    }

    /** Lowest frequency reported, Hz. */
    public double getLowHz() {
        return lowHz;
    }

    /** Highest frequency reported, Hz. */
    public double getHighHz() {
        return highHz;
    }

    /** Milliseconds of sound per read. */
    public int getReadMs() {
        // 20 ms at 44100 Hz is 882 samples, or 1764 bytes.
        return 20;
    }

    /** The pitch detector's absolute threshold. */
    public double getThreshold() {
        return 0.15;
    }

    /** Hop between two analyses, in samples. */
    public int getHop() {
        return hop;
    }

    /** Lowest level passed on, dBFS. */
    public double getMinLevel() {
        return -60;
    }
}
