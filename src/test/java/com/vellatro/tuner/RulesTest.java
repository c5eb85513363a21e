/*
 * Checks rules that need no Android runtime: NoteUtil's note names and semitone offset,
 * AudioAnalyzerUtil's note-stability count, and the string names and notes of TuneUtil's four
 * guitar and four ukulele tunings.
 */
package com.vellatro.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellatro.tuner.analyzer.NoteUtil;
import com.vellatro.tuner.util.AudioAnalyzerUtil;
import com.vellatro.tuner.util.TuneUtil;

import org.junit.Test;

public class RulesTest {

    @Test
    public void noteNamesAcrossTheRange() {
        assertEquals("A4", NoteUtil.noteName(440));
        assertEquals("A0", NoteUtil.noteName(27.5));
        assertEquals("C8", NoteUtil.noteName(4186));
        // 261.63 and 246.94 sit on either side of the boundary where the octave number goes from 3
        // to 4.
        assertEquals("C4", NoteUtil.noteName(261.63));
        assertEquals("B3", NoteUtil.noteName(246.94));
        assertEquals("G#4", NoteUtil.lowerNoteName(440));
        assertEquals("A#4", NoteUtil.upperNoteName(440));
        assertEquals("B3", NoteUtil.lowerNoteName(261.63));
    }

    @Test
    public void semitoneOffsetIsAFractionOfTheSemitoneOnItsSide() {
        // Above 440 the offset divides by the semitone above, 440·(2^(1/12)−1) ≈ 26.16 Hz, so 445
        // gives about 0.19; below 440 it divides by the semitone under, 440·(1−2^(−1/12)) ≈ 24.70
        // Hz, so 435 gives about −0.20.
        assertEquals(5 / (440 * (Math.pow(2, 1 / 12.0) - 1)), NoteUtil.semitoneOffset(445), 0.01);
        assertEquals(-5 / (440 * (1 - Math.pow(2, -1 / 12.0))), NoteUtil.semitoneOffset(435), 0.01);
        assertEquals(0, NoteUtil.semitoneOffset(440), 0);
    }

    @Test
    public void noReadingHasNoNote() {
        // 27.4 Hz is just under A0 (27.5 Hz), so, like NaN and infinity, it has no note, no
        // neighbours and an offset of 0.
        for (double freq : new double[]{Double.NaN, Double.POSITIVE_INFINITY, 27.4}) {
            assertEquals("N/A", NoteUtil.noteName(freq));
            assertEquals("N/A", NoteUtil.lowerNoteName(freq));
            assertEquals("N/A", NoteUtil.upperNoteName(freq));
            assertEquals(0, NoteUtil.semitoneOffset(freq), 0);
        }
    }

    @Test
    public void stableNoteNeedsThreeReadingsOfOneLetter() {
        AudioAnalyzerUtil util = AudioAnalyzerUtil.getInstance();
        // The singleton keeps its count from earlier tests, so it is reset first.
        util.resetMatch();
        assertFalse(util.isStableNote("E2"));
        assertFalse(util.isStableNote("E2"));
        // Only the letter counts: E3 is the third E in a row and is stable, and the E2 after it
        // stays stable; a new letter starts the count again.
        assertTrue(util.isStableNote("E3"));
        assertTrue(util.isStableNote("E2"));
        assertFalse(util.isStableNote("A2"));
        assertFalse(util.isStableNote("A2"));
        assertTrue(util.isStableNote("A2"));
        util.resetMatch();
        // After resetMatch, two equal readings are not yet enough.
        assertFalse(util.isStableNote("A2"));
        assertFalse(util.isStableNote("A2"));
    }

    @Test
    public void tuningsNameTheirStringsAndNotes() {
        TuneUtil tunes = TuneUtil.getInstance();
        tunes.setGuitarListener(() -> { });
        tunes.setUkuleleListener(() -> { });
        String[][] guitar = {{"E A D G B E", "E2 A2 D3 G3 B3 E4"}, {"D A D G B E", "D2 A2 D3 G3 B3 E4"},
                {"D# G# C# F# A# D#", "D#2 G#2 C#3 F#3 A#3 D#4"}, {"D G C F A D", "D2 G2 C3 F3 A3 D4"}};
        String[][] ukulele = {{"G C E A", "G4 C4 E4 A4"}, {"A D Gb B", "A4 D4 Gb4 B4"},
                {"G C E A", "G3 C4 E4 A4"}, {"F# B D# G#", "F#4 B3 D#4 G#4"}};
        for (int i = 0; i < 4; i++) {
            tunes.setGuitarIndex(i);
            tunes.setUkuleleIndex(i);
            assertEquals(guitar[i][0], String.join(" ", tunes.getGuitarStringNames()));
            assertEquals(guitar[i][1], String.join(" ", tunes.getGuitarNotes()));
            assertEquals(ukulele[i][0], String.join(" ", tunes.getUkuleleStringNames()));
            assertEquals(ukulele[i][1], String.join(" ", tunes.getUkuleleNotes()));
            // Each guitar note must name itself again when turned into a frequency and back.
            for (String note : tunes.getGuitarNotes()) {
                assertEquals(note, NoteUtil.noteName(tunes.getFrequency(note)));
            }
        }
        // TuneUtil is a singleton shared with later tests, so the first tunings are restored.
        tunes.setGuitarIndex(0);
        tunes.setUkuleleIndex(0);
    }
}
