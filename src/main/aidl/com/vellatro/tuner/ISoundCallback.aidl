package com.vellatro.tuner;

interface ISoundCallback {
    void onResult(double frequency, double offset);
}
