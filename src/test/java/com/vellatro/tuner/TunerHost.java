package com.vellatro.tuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vellatro.tuner.activity.TunerActivity;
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

    public static final ToneSource tone = new ToneSource();

    public static ActivityController<TunerActivity> launch(boolean grantAudio) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SoundService.class),
                Robolectric.setupService(SoundService.class).onBind(new Intent()));
        if (grantAudio) {
            shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        ShadowAudioRecord.setSource(tone);
        ActivityController<TunerActivity> controller = Robolectric.buildActivity(TunerActivity.class).setup();
        idle();
        return controller;
    }

    /** Plays hz for millis of real time while the main looper runs what the readings post. */
    public static void play(double hz, long millis) {
        tone.play(hz);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
