/*
 * Android service that feeds microphone audio to the UsbAudio analyzer and relays each result to
 * remote clients. A client binds, registers an ISoundCallback, calls setMode to choose an
 * AudioParameter, and calls start to launch a SamplingThread that pushes recorded bytes to
 * UsbAudio. UsbAudio reports back through onResult, which filters by level and broadcasts the
 * frequency with its semitone offset. samplingThread and audioParameter are shared between the
 * binder calls and that callback.
 */
package com.vellatro.tuner.analyzer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.vellatro.audioanalyzer.IOnAnalyzerCallback;
import com.vellatro.audioanalyzer.UsbAudio;
import com.vellatro.tuner.ISoundBinder;
import com.vellatro.tuner.ISoundCallback;
import com.vellatro.tuner.util.LogUtil;

public class SoundService extends Service implements IOnAnalyzerCallback {
    /**
     * Stays 0 until setMode is called, and start rebuilds its AudioParameter from the last mode
     * set.
     */
    private int paramMode;
    private AudioParameter audioParameter;

    /**
     * At most one thread runs, because each replacement stops and joins the old thread first.
     */
    private SamplingThread samplingThread;

    private RemoteCallbackList<ISoundCallback> callbacks = new RemoteCallbackList<>();

    @Override
    public void onCreate() {
        initUsb();
    }

    @Override
    public void onDestroy() {
        // Ends sampling and detaches UsbAudio, as the binder's stop does.
        if (samplingThread != null) {
            samplingThread.stopSampling();
            samplingThread = null;
        }
        UsbAudio.exit();
    }

    private void initUsb(){
        UsbAudio.setup();
        UsbAudio.setAnalyzerCallback(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new SoundBinder();
    }

    @Override
    public void onResult(double freq, double level) {
        // audioParameter must already be set by setMode or start before results arrive. Results
        // below getMinLevel() are dropped.
        if (level >= audioParameter.getMinLevel())
            broadcastFrequency(freq);
    }

    private void broadcastFrequency(double freq) {
        // beginBroadcast and finishBroadcast must pair. On a RemoteException the loop breaks, so
        // later clients miss this result, but the broadcast still finishes.
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                callbacks.getBroadcastItem(i).onResult(freq, NoteUtil.semitoneOffset(freq));
            } catch (RemoteException e) {
                break;
            }
        }
        callbacks.finishBroadcast();
    }

    private class SoundBinder extends ISoundBinder.Stub {
        @Override
        public void registerCallback(ISoundCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(ISoundCallback callback) {
            callbacks.unregister(callback);
        }

        @Override
        public void setMode(int mode) {
            paramMode = mode;
            audioParameter = AudioParameter.forMode(paramMode);
            // Only updates UsbAudio. A running SamplingThread keeps the AudioParameter it started
            // with until start is called again.
            UsbAudio.setParameters(audioParameter.getSampleRate(),audioParameter.getWindow(),audioParameter.getLowHz(),audioParameter.getHighHz(),
                    audioParameter.getReadMs(),audioParameter.getThreshold(),audioParameter.getHop());
        }

        @Override
        public void stop() {
            if (samplingThread != null) {
                LogUtil.debug("stop");
                samplingThread.stopSampling();
                samplingThread = null;
            }
            UsbAudio.exit();
        }

        @Override
        public void pause() {
            if (samplingThread != null) {
                // The recorder stays open while paused, and the sampling loop just skips reading.
                samplingThread.setPaused(true);
            }
        }

        @Override
        public void resume() {
            if (samplingThread != null) {
                samplingThread.setPaused(false);
            }
        }

        @Override
        public void start() {
            if (samplingThread != null) {
                samplingThread.stopSampling();
                samplingThread = null;
            }
            // Rebuilt here so that a start without setMode still leaves audioParameter non-null
            // for onResult.
            audioParameter = AudioParameter.forMode(paramMode);
            samplingThread = new SamplingThread(audioParameter);
            samplingThread.start();
        }
    }
}
