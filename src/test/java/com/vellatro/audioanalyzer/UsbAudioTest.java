/*
 * Feeds UsbAudio a second of synthetic or random sound under each mode's AudioParameter settings
 * and checks the frequencies its callback collects. In-range tones must read back within half a
 * hertz, while silence, noise and a tone above the range must give no reading at all.
 */
package com.vellatro.audioanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellatro.tuner.ToneSource;
import com.vellatro.tuner.analyzer.AudioParameter;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UsbAudioTest {

    /**
     * JUnit makes a new instance per test, but a test that analyses several times clears this list
     * between calls.
     */
    private final List<Double> readings = new ArrayList<>();

    /** Pushes a second of sound in 20 ms frames, as SamplingThread does, under the mode's parameters. */
    private List<Double> analyse(int mode, double hz, double... amplitudes) {
        AudioParameter p = AudioParameter.forMode(mode);
        // setup clears samples left by an earlier call, which setParameters keeps when the window
        // size is unchanged.
        UsbAudio.setup();
        UsbAudio.setParameters(p.getSampleRate(), p.getWindow(), p.getLowHz(), p.getHighHz(),
                p.getReadMs(), p.getThreshold(), p.getHop());
        UsbAudio.setAnalyzerCallback((freq, level) -> readings.add(freq));
        Random noise = new Random(7);
        // 1764 bytes are 882 samples, or 20 ms at 44100 Hz, so a second of sound is 50 frames.
        byte[] frame = new byte[1764];
        for (int start = 0; start < ToneSource.RATE; start += frame.length / 2) {
            if (amplitudes.length == 0) {
                // The seed is fixed, so the noise is the same on every run.
                noise.nextBytes(frame);
            } else {
                ToneSource.fill(frame, 0, frame.length / 2, start, hz, amplitudes);
            }
            UsbAudio.pushFrameBytes(frame);
        }
        return readings;
    }

    @After
    public void tearDown() {
        UsbAudio.exit();
    }

    private void assertReads(double expected, List<Double> readings) {
        // Requiring more than five readings keeps the loop below from passing on an almost empty
        // list.
        assertTrue(readings.size() > 5);
        for (double freq : readings) {
            assertEquals(expected, freq, 0.5);
        }
    }

    @Test
    public void toneReadsBackInEachMode() {
        assertReads(82.41, analyse(1, 82.41, 0.5));
        readings.clear();
        assertReads(440, analyse(2, 440, 0.5));
        readings.clear();
        assertReads(27.5, analyse(3, 27.5, 0.5));
    }

    @Test
    public void strongHarmonicsReadTheFundamental() {
        assertReads(110, analyse(1, 110, 0.3, 0.3, 0.25));
    }

    @Test
    public void silenceNoiseAndToneAboveRangeGiveNothing() {
        // A 0 Hz sine is all zeros, so every normalised value is 1, no dip falls under the
        // threshold, and the -1 result is below lowHz.
        assertEquals(0, analyse(1, 0, 0.5).size());
        assertEquals(0, analyse(1, 0).size());
        // 2000 Hz lies above mode 1's highHz of 1400.
        assertEquals(0, analyse(1, 2000, 0.5).size());
    }
}
