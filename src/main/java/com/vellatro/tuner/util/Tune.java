/*
 * Keeps its own copy of a tuning's notes and a position in that list; getCurrentNote returns the
 * note at that position.
 */
package com.vellatro.tuner.util;

import java.util.ArrayList;

public class Tune {

    private final ArrayList<String> notes = new ArrayList<>();
    private int index = 0;

    public void setNotes(ArrayList<String> notes) {

        if (!this.notes.isEmpty())
            this.notes.clear();

        this.notes.addAll(notes);
    }

    public String getCurrentNote() {
        // Throws IndexOutOfBoundsException if the list is empty or setIndex was given a value
        // outside it, because setIndex does no check.
        return notes.get(index);
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
