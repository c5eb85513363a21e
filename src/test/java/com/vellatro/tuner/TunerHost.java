package com.vellatro.tuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vellatro.tuner.activity.TunerActivity;
import com.vellatro.tuner.analyzer.SamplingThread;
import com.vellatro.tuner.analyzer.SoundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The host's part: the real SoundService behind TunerActivity's bindService, and the tone
 * source as the microphone.
 */
public class TunerHost {

    /**
     * One tone source, shared by every launch in the JVM.
     */
    public static final ToneSource tone = new ToneSource();

    /** The service that the last launch bound to. */
    public static SoundService service;

    public static ActivityController<TunerActivity> launch(boolean grantAudio) {
        prepare(grantAudio);
        // setup() creates, starts, resumes and shows the activity. The idle then runs the service
        // connection that was posted.
        ActivityController<TunerActivity> controller = Robolectric.buildActivity(TunerActivity.class).setup();
        idle();
        return controller;
    }

    /** Launches without idling the main looper, so the service is not connected yet. */
    public static ActivityController<TunerActivity> start(boolean grantAudio) {
        prepare(grantAudio);
        // Creates, starts and resumes without idling, so the connection to the service is still
        // pending.
        return Robolectric.buildActivity(TunerActivity.class).create().start().resume();
    }

    private static void prepare(boolean grantAudio) {
        Application application = RuntimeEnvironment.getApplication();
        // A new service for each launch. bindService hands the activity the binder from this
        // service's onBind.
        service = Robolectric.setupService(SoundService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SoundService.class), service.onBind(new Intent()));
        if (grantAudio) {
            shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // AudioRecord reads come from the tone source from here on.
        ShadowAudioRecord.setSource(tone);
    }

    public static long samplingThreads() {
        // Counts threads of that class anywhere in the JVM, so a thread left over from an earlier
        // test counts too.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof SamplingThread && thread.isAlive()).count();
    }

    /** Plays hz for millis of real time while the main looper runs what the readings post. */
    public static void play(double hz, long millis) {
        tone.play(hz);
        // Uses real time, because ToneSource paces reads by System.nanoTime.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idles the main looper every 10 ms, so the screen updates posted by readings run
            // while sampling goes on.
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs whatever the last readings posted.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
