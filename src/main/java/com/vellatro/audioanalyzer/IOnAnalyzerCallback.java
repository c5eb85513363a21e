package com.vellatro.audioanalyzer;

/**
 * Receives each pitch that UsbAudio finds.
 */
public interface IOnAnalyzerCallback {

    /**
     * @param freq  the fundamental, Hz
     * @param level the window's RMS level, dBFS
     */
    void onResult(double freq, double level);
}
