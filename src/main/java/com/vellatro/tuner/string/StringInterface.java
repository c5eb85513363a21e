/*
 * Two calls shared by string presenters: hide indicators, and receive a detected pitch.
 */
package com.vellatro.tuner.string;

/**
 * 共用接口
 */
public interface StringInterface {

    void clearIndicators();

    void onPitchDetected(double freq, String note);
}
