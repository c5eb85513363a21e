/*
 * Presenter for the guitar screen. It loads the current guitar tuning's notes into the inherited
 * stringNames list and into a Tune whose index starts at 0. It then registers for tuning changes
 * with TuneUtil and for detected pitches with AudioAnalyzerUtil. Each singleton keeps only one
 * guitar receiver, so the presenter constructed most recently receives the events.
 */
package com.vellatro.tuner.string.guitar;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.vellatro.tuner.string.StringContract;
import com.vellatro.tuner.string.StringPresenter;
import com.vellatro.tuner.util.AudioAnalyzerUtil;
import com.vellatro.tuner.util.Tune;
import com.vellatro.tuner.util.TuneUtil;

class GuitarPresenter extends StringPresenter{

    private TuneUtil.IGuitarNoteViewListener noteListener = new TuneUtil.IGuitarNoteViewListener() {
        @Override
        public void onTuningChanged() {

            // Cleared before adding because addAll appends, and the new tuning must replace the
            // old six notes rather than extend them.
            stringNames.clear();

            stringNames.addAll(TuneUtil.getInstance().getGuitarNotes());

            tune.setNotes(TuneUtil.getInstance().getGuitarNotes());

            // The current note becomes the first note of the new tuning, for example D2 after a
            // switch to Drop D.
            tune.setIndex(0);

            view.updateStringNames();
        }
    };

    GuitarPresenter(@NonNull StringContract.StringView view,@NonNull Handler handler) {
        this.view = view;
        this.tune = new Tune();

        stringNames.addAll(TuneUtil.getInstance().getGuitarNotes());

        // Tune copies the list into its own storage, so later changes to stringNames reach the
        // tune only through setNotes, as in the listener above.
        this.tune.setNotes(this.stringNames);

        this.tune.setIndex(0);

        this.handler = handler;

        TuneUtil.getInstance().setGuitarListener(noteListener);

        // Registers this presenter in the guitar slot, so sendGuitarPitch and stopGuitar reach it.
        AudioAnalyzerUtil.getInstance().setGuitarInterface(this);
    }
}
