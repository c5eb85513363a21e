/*
 * Tests SoundService through the ISoundBinder that its onBind returns, with ShadowAudioRecord fed
 * from TunerHost.tone or from a custom source. The heard helper binds a fresh service and
 * registers a callback that keeps each reported frequency. It then plays a tone, sets mode 1,
 * starts sampling for one second and stops. One test checks that a loud tone gives many readings
 * near its pitch, and another that a very quiet tone gives none. The last test uses a slow
 * microphone to check that a second start leaves one sampling thread and that destroy leaves none.
 */
package com.vellatro.tuner.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.vellatro.tuner.TunerHost.samplingThreads;

import android.content.Intent;

import com.vellatro.tuner.ISoundBinder;
import com.vellatro.tuner.ISoundCallback;
import com.vellatro.tuner.TunerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {

    /** What reaches an ISoundCallback of the service while the tone plays for a second. */
    private static List<Double> heard(double hz, double amplitude) throws Exception {
        // A thread-safe list, since onResult may add from the service's sampling thread while the
        // test thread reads the result.
        List<Double> heard = new CopyOnWriteArrayList<>();
        ISoundBinder binder = ISoundBinder.Stub.asInterface(
                Robolectric.setupService(SoundService.class).onBind(new Intent()));
        binder.registerCallback(new ISoundCallback.Stub() {
            @Override
            public void onResult(double frequency, double offset) {
                heard.add(frequency);
            }
        });
        TunerHost.tone.play(hz, amplitude);
        ShadowAudioRecord.setSource(TunerHost.tone);
        binder.setMode(1);
        binder.start();
        // The one-second window is what the more-than-five-readings assertion relies on.
        Thread.sleep(1000);
        binder.stop();
        return heard;
    }

    @Test
    public void toneReachesCallbacks() throws Exception {
        List<Double> heard = heard(82.41, 0.5);
        assertTrue(heard.size() > 5);
        for (double frequency : heard) {
            // Every reading must fall within 0.5 Hz of the played pitch, so 81.91 to 82.91 passes.
            assertEquals(82.41, frequency, 0.5);
        }
    }

    @Test
    public void toneQuieterThanTheLowestLevelReachesNoCallback() throws Exception {
        // About -70 dBFS, under AudioParameter's -60.
        assertEquals(0, heard(82.41, 0.00045).size());
    }

    @Test
    public void oldSamplingThreadEndsBeforeANewOneAndWithTheService() throws Exception {
        ServiceController<SoundService> service = Robolectric.buildService(SoundService.class).create();
        ISoundBinder binder = ISoundBinder.Stub.asInterface(service.get().onBind(new Intent()));
        // A microphone whose reads take 300 ms, which an interrupt does not cut short.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The loop checks the deadline rather than leaving on interrupt, because the
                // swallowed InterruptedException lets each read run its full 300 ms.
                long end = System.nanoTime() + 300_000_000L;
                while (System.nanoTime() < end) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // read on
                    }
                }
                return size;
            }
        });
        binder.setMode(1);
        binder.start();
        // After 50 ms the first thread is inside its 300 ms read when start is called again.
        Thread.sleep(50);
        binder.start();
        // Right after the second start returns, the count is 1, so the old thread must already
        // have ended.
        assertEquals(1, samplingThreads());
        service.destroy();
        // Destroy must likewise wait for the sampling thread to finish.
        assertEquals(0, samplingThreads());
    }
}
