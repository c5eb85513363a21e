package com.vellatro.tuner;

import com.vellatro.tuner.ISoundCallback;

interface ISoundBinder {
    void registerCallback(ISoundCallback callback);
    void unregisterCallback(ISoundCallback callback);
    void setMode(int mode);
    void stop();
    void pause();
    void resume();
    void start();
}
