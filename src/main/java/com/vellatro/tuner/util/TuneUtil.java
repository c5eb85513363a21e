/*
 * Holds the guitar and ukulele preset tunings in one lazily created shared instance. Display names
 * and note strings sit in parallel lists, so the name and the notes at one index describe the same
 * tuning. Each instrument has its own selected index, which picks the preset the name and note
 * getters parse. Setting an index calls that instrument's single registered listener so its
 * presenter can reload. A table maps note names to frequencies in hertz.
 */
package com.vellatro.tuner.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TuneUtil {

    private static TuneUtil instance = null;

    /**
     * Each names list must keep the same order and length as its notes list, since both are read
     * with the same index.
     */
    private final ArrayList<String> guitarTuningNames, ukuleleTuningNames, guitarTuningNotes,ukuleleTuningNotes;
    private final HashMap<String,Double> noteFrequencies;

    private IGuitarNoteViewListener guitarListener = null;
    private IUkuleleNoteViewListener ukuleleListener = null;

    /**
     * Both indexes start at 0, which selects the Standard guitar preset and the C Tuning ukulele
     * preset.
     */
    private int guitarIndex, ukuleleIndex;

    private TuneUtil() {

        guitarTuningNames = new ArrayList<>();
        ukuleleTuningNames = new ArrayList<>();

        guitarTuningNotes = new ArrayList<>();
        ukuleleTuningNotes = new ArrayList<>();

        noteFrequencies = new HashMap<>();

        if (!guitarTuningNames.isEmpty())
            guitarTuningNames.clear();

        if (!ukuleleTuningNames.isEmpty())
            ukuleleTuningNames.clear();

        if (!guitarTuningNotes.isEmpty())
            guitarTuningNotes.clear();

        if (!noteFrequencies.isEmpty())
            noteFrequencies.clear();

        // 6 String Standard-E A D G B E
        // 6 String Drop D-D A D G B E
        // 6 String Half Step-D# G# C# F# A# D#
        // 6 String Whole Step Down -D G C F A D

        guitarTuningNames.add("Standard(E A D G B E)");
        // Notes are separated by single spaces and carry octave numbers. Each guitar preset lists
        // them from the lowest pitch up.
        guitarTuningNotes.add("E2 A2 D3 G3 B3 E4");

        guitarTuningNames.add("Drop D(D A D G B E)");
        guitarTuningNotes.add("D2 A2 D3 G3 B3 E4");

        guitarTuningNames.add("Half Step(D# G# C# F# A# D#)");
        guitarTuningNotes.add("D#2 G#2 C#3 F#3 A#3 D#4");

        guitarTuningNames.add("Whole Step Down(D G C F A D)");
        guitarTuningNotes.add("D2 G2 C3 F3 A3 D4");

        // 4 String C Tuning-G C E A
        // 4 String D Tuning-A D Gb B
        // 4 String Low G-G C E A
        // 4 String B Tuning-F# B D# G#

        ukuleleTuningNames.add("C Tuning(G C E A)");
        // Ukulele notes are not in rising pitch order: G4 comes before C4 here, and B Tuning puts
        // B3 second.
        ukuleleTuningNotes.add("G4 C4 E4 A4");

        ukuleleTuningNames.add("D Tuning(A D Gb B)");
        ukuleleTuningNotes.add("A4 D4 Gb4 B4");

        ukuleleTuningNames.add("Low G(G C E A)");
        ukuleleTuningNotes.add("G3 C4 E4 A4");

        ukuleleTuningNames.add("B Tuning(F# B D# G#)");
        ukuleleTuningNotes.add("F#4 B3 D#4 G#4");

        // Every note used in the presets above has an entry here. A4 is 440.0, the usual
        // concert-pitch reference.
        noteFrequencies.put("G4", 392.0);
        noteFrequencies.put("C4", 261.6);
        noteFrequencies.put("E4", 329.6);
        noteFrequencies.put("A4", 440.0);

        noteFrequencies.put("E2", 82.4);
        noteFrequencies.put("A2", 110.0);
        noteFrequencies.put("D3", 146.8);
        noteFrequencies.put("G3", 196.0);
        noteFrequencies.put("B3", 246.9);
        noteFrequencies.put("D2", 73.4);
        noteFrequencies.put("D#2", 77.8);
        noteFrequencies.put("G#2", 103.8);
        noteFrequencies.put("C#3", 138.6);
        noteFrequencies.put("F#3", 185.0);
        noteFrequencies.put("A#3", 233.1);
        noteFrequencies.put("D#4", 311.1);

        noteFrequencies.put("G2", 98.0);
        noteFrequencies.put("C3", 130.8);
        noteFrequencies.put("F3", 174.6);
        noteFrequencies.put("A3", 220.0);
        noteFrequencies.put("D4", 293.7);
        // Gb4 and F#4 are two names for the same pitch, so both hold 370.0.
        noteFrequencies.put("Gb4", 370.0);
        noteFrequencies.put("G#4", 415.3);

        noteFrequencies.put("F#4", 370.0);
        noteFrequencies.put("B4", 493.9);

        guitarIndex = 0;
        ukuleleIndex = 0;
    }

    public static TuneUtil getInstance() {
        if (instance == null) {
            instance = new TuneUtil();
        }

        return instance;
    }

    public ArrayList<String> getGuitarStringNames() {

        // Splitting on either parenthesis turns Standard(E A D G B E) into [Standard, E A D G B
        // E], and element 1 split on spaces gives the six names. A name with no parenthesis would
        // throw ArrayIndexOutOfBoundsException here.
        String[] names = guitarTuningNames.get(guitarIndex).split("[()]")[1].split(" ");

        // Returns a new, modifiable list on each call, so callers can change it without touching
        // the presets.
        return new ArrayList<>(Arrays.asList(names));
    }

    public ArrayList<String> getUkuleleStringNames() {

        String[] names = ukuleleTuningNames.get(ukuleleIndex).split("[()]")[1].split(" ");

        return new ArrayList<>(Arrays.asList(names));
    }

    public ArrayList<String> getGuitarNotes() {

        // For Half Step this gives [D#2, G#2, C#3, F#3, A#3, D#4].
        String[] notes = guitarTuningNotes.get(guitarIndex).split(" ");

        return new ArrayList<>(Arrays.asList(notes));
    }

    public ArrayList<String> getUkuleleNotes() {

        String[] notes = ukuleleTuningNotes.get(ukuleleIndex).split(" ");

        return new ArrayList<>(Arrays.asList(notes));
    }

    public int getGuitarIndex() {
        return guitarIndex;
    }

    public int getUkuleleIndex() {
        return ukuleleIndex;
    }

    public void setGuitarIndex(int index) {
        // The index is stored before the listener runs because the listener reads the new notes
        // back through getGuitarNotes. The index is not range-checked, so a bad value only fails
        // when a getter next reads the list.
        this.guitarIndex = index;
        // Called without a null check, so a guitar presenter must have registered a listener
        // before the index is changed.
        guitarListener.onTuningChanged();
    }

    public void setUkuleleIndex(int index) {
        // Same order as for the guitar: the new index must be in place before the listener reloads
        // through getUkuleleNotes.
        this.ukuleleIndex = index;
        ukuleleListener.onTuningChanged();
    }

    /**
     * Returns the internal list, not a copy, so changing it changes the presets the index selects
     * from.
     */
    public ArrayList<String> getGuitarTuningNames() {
        return guitarTuningNames;
    }

    public ArrayList<String> getUkuleleTuningNames() {
        return ukuleleTuningNames;
    }

    /**
     * Only one listener is held, and a new registration replaces the old one.
     */
    public void setGuitarListener(IGuitarNoteViewListener guitarListener) {
        this.guitarListener = guitarListener;
    }

    public void setUkuleleListener(IUkuleleNoteViewListener ukuleleListener) {
        this.ukuleleListener = ukuleleListener;
    }

    public double getFrequency(String note) {
        // get returns null for a note that is not in the table, and unboxing that null to double
        // throws NullPointerException.
        return noteFrequencies.get(note);
    }

    public interface IUkuleleNoteViewListener {
        void onTuningChanged();
    }

    public interface IGuitarNoteViewListener {
        void onTuningChanged();
    }
}
