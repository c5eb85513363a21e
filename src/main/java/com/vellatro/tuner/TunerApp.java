package com.vellatro.tuner;

import android.app.Application;

/**
 * The application; PixelUtil and TunerActivity reach its context through getInstance.
 */
public class TunerApp extends Application {

    private static TunerApp instance;

    public static TunerApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
    }
}
