/*
 * Routes pitch-analysis results to whichever piano, guitar or ukulele receiver was registered
 * last, through one lazily created shared instance. Guitar and ukulele pitches must pass a
 * stability filter first, while piano offsets and notes are forwarded unchanged. Every send or
 * stop call needs its receiver to have been set beforehand; otherwise it dereferences null.
 */
package com.vellatro.tuner.util;

import com.vellatro.tuner.Piano.PianoInterface;
import com.vellatro.tuner.string.StringInterface;

public class AudioAnalyzerUtil {

    private static AudioAnalyzerUtil instance = null;

    private PianoInterface pianoInterface;
    private StringInterface guitarInterface;
    private StringInterface ukuleleInterface;

    /**
     * matchCount and lastNote form a single filter state shared by guitar and ukulele, and
     * resetMatch starts it over.
     */
    private int matchCount = 0;
    private String lastNote;

    public static AudioAnalyzerUtil getInstance() {

        if (instance == null) {
            instance = new AudioAnalyzerUtil();
        }

        return instance;
    }

    public void setPianoInterface(PianoInterface pianoInterface) {
        this.pianoInterface = pianoInterface;
    }

    public void sendPianoOffset(double offset) {
        pianoInterface.onPianoOffset(offset);
    }

    public void sendPianoNotes(String[] notes) {
        pianoInterface.onPianoNotes(notes);
    }

    public void setGuitarInterface(StringInterface guitarInterface) {
        this.guitarInterface = guitarInterface;
    }

    public void sendGuitarPitch(double frequency, String note) {
        if (isStableNote(note)) {
            guitarInterface.onPitchDetected(frequency, note);
        }
    }

    public void setUkuleleInterface(StringInterface ukuleleInterface) {
        this.ukuleleInterface = ukuleleInterface;
    }

    public void sendUkulelePitch(double frequency, String note) {
        if (isStableNote(note)) {
            ukuleleInterface.onPitchDetected(frequency, note);
        }
    }

    public void resetMatch() {
        this.matchCount = 0;
    }

    /**
     * Only the first character of each reading is compared. The third reading in a row whose text
     * contains that character returns true; for example E2, E2, E4 gives false, false, true.
     */
    public boolean isStableNote(String note) {

        if (matchCount == 0) {
            // An empty note throws StringIndexOutOfBoundsException here or in the else branch
            // below.
            lastNote = String.valueOf(note.charAt(0));
            matchCount++;
            return false;
        } else if (note.contains(lastNote)) {
            matchCount++;
        } else {
            lastNote = String.valueOf(note.charAt(0));
            matchCount = 1;
        }

        if (matchCount == 3) {
            // Dropping the count back to 2 lets each further matching reading return true at once,
            // instead of waiting for three more. A reading with a different letter restarts the
            // count at 1.
            matchCount--;
            return true;
        } else
            return false;

    }

    public void stopGuitar() {
        guitarInterface.clearIndicators();
    }

    public void stopUkulele() {
        ukuleleInterface.clearIndicators();
    }
}
