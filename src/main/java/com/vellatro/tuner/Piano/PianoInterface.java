package com.vellatro.tuner.Piano;

/**
 * Receives the piano readings that AudioAnalyzerUtil passes on.
 */
public interface PianoInterface {

    /**
     * @param offset NoteUtil.semitoneOffset of the reading, a fraction of a semitone
     */
    void onPianoOffset(double offset);

    /**
     * @param notes the note below, the note heard and the note above
     */
    void onPianoNotes(String[] notes);
}
