/*
 * Presenter for the ukulele screen, set up like the guitar one. It registers with
 * AudioAnalyzerUtil, then loads the current ukulele tuning's notes into stringNames and into a
 * Tune starting at index 0. It selects the first string view and subscribes to ukulele tuning
 * changes in TuneUtil, replacing any earlier listener there.
 */
package com.vellatro.tuner.string.ukulele;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.vellatro.tuner.string.StringContract;
import com.vellatro.tuner.string.StringPresenter;
import com.vellatro.tuner.util.AudioAnalyzerUtil;
import com.vellatro.tuner.util.Tune;
import com.vellatro.tuner.util.TuneUtil;

class UkulelePresenter extends StringPresenter{

    private TuneUtil.IUkuleleNoteViewListener ukuleleListener = new TuneUtil.IUkuleleNoteViewListener() {
        @Override
        public void onTuningChanged() {

            // Clearing first keeps stringNames at four notes; addAll alone would append the new
            // tuning after the old one.
            stringNames.clear();

            stringNames.addAll(TuneUtil.getInstance().getUkuleleNotes());

            tune.setNotes(TuneUtil.getInstance().getUkuleleNotes());

            // The current note becomes the first note of the new tuning, for example A4 after a
            // switch to D Tuning.
            tune.setIndex(0);

            view.updateStringNames();
        }
    };

    UkulelePresenter(@NonNull StringContract.StringView view,@NonNull Handler handler) {
        this.view = view;

        // Registers in the ukulele slot, so sendUkulelePitch and stopUkulele reach this presenter.
        AudioAnalyzerUtil.getInstance().setUkuleleInterface(this);

        this.tune = new Tune();

        stringNames.addAll(TuneUtil.getInstance().getUkuleleNotes());

        this.tune.setNotes(this.stringNames);

        this.tune.setIndex(0);

        this.handler = handler;

        // Index 0 is string_4 in the fragment's stringViews, the label the fragment already marked
        // selected.
        this.view.selectStringView(0);

        TuneUtil.getInstance().setUkuleleListener(ukuleleListener);
    }
}
