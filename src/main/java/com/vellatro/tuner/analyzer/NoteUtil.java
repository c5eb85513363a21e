/*
 * Converts a pitch in hertz to equal-tempered note data: the nearest note's name with its octave,
 * the names one semitone either side of it, and how far the pitch lies from it. Each public method
 * first rejects NaN, infinite or sub-27.5 Hz input, then rounds toMidi's result to the nearest
 * note. NaN needs its own check because freq < 27.5 is false for it.
 */
package com.vellatro.tuner.analyzer;

public class NoteUtil {
    private static final String[] noteNames = {"C", "C#", "D", "D#", "E",
            "F", "F#", "G", "G#", "A", "A#", "B"};

    /**
     * Standard MIDI mapping with 440 Hz as note 69, so 880 Hz gives 81.
     */
    private static double toMidi(double freq) {
        return 12 * Math.log(freq / 440) / Math.log(2) + 69;
    }

    /**
     * 频率转音符
     *
     * @param freq 频率
     * @return 音符名称，无效频率时返回 N/A
     */
    public static String noteName(double freq) {
        StringBuilder noteName = new StringBuilder();
        if (freq < 27.5 || Double.isNaN(freq) || Double.isInfinite(freq))
            return "N/A";
        // Example: 440 Hz gives midi 69 and octave 5, so the index is 9 ("A"), appendInt writes 4,
        // and the result is "A4".
        int midi_number = (int) Math.round(toMidi(freq));
        int octave = (int) Math.floor(midi_number / 12.0);
        noteName.append(noteNames[midi_number - octave * 12]);
        appendInt(noteName, octave-1);
        return noteName.toString();
    }

    /**
     * 频率精细度
     *
     * @param freq 频率
     * @return double 相对最近音符的偏移，以到相邻半音的距离为单位，保留两位小数
     */
    public static double semitoneOffset(double freq) {
        if (freq < 27.5 || Double.isNaN(freq) || Double.isInfinite(freq)) {
            return 0;
        }
        int midi_number = (int) Math.round(toMidi(freq));
        int octave = (int) Math.floor(midi_number / 12.0);
        double q = Math.pow(2, 1.0f / 12);
        // The exponent reduces to midi - 21, so base is about the nearest note's frequency counted
        // up from 27.5 Hz. The divisor then becomes the gap to the next semitone above or below.
        // Example: 450 Hz gives base 440 and an upward gap of 26.2 Hz, so 10 / 26.2 rounds to
        // 0.38.
        double base = Math.pow(q, (midi_number - octave * 12) + 3 + (octave - 2) * 12) * 27.5;
        double semitone_offset = freq - base;
        if (semitone_offset >= 0) {
            base = base * (q - 1);
        } else {
            base = base * (1 - (1.0 / (Math.pow(2, 1.0 / 12))));
        }
        semitone_offset = Math.round((semitone_offset / base) * 100) / 100.0;
        return semitone_offset;
    }

    public static double normalizedDeviation(double freq, double base) {
        if (freq < 27.5 || Double.isNaN(freq) || Double.isInfinite(freq)) return 0;
        double dev = freq - base;
        // Divides the hertz difference by 30 and rounds to two places, so 115 Hz against 110 gives
        // 0.17. Only freq is checked, not base.
        return Math.round((dev / 30.0) * 100) / 100.0;
    }

    public static String lowerNoteName(double freq) {
        if (freq < 27.5 || Double.isNaN(freq) || Double.isInfinite(freq)) return "N/A";
        int midi_number = (int) Math.round(toMidi(freq));
        int octave = (int) Math.floor(midi_number / 12.0);
        double q = Math.pow(2, 1.0f / 12);
        // Same nearest-note frequency as semitoneOffset. One semitone down from it, 440 Hz gives
        // G#4.
        double currentFreq = Math.pow(q, (midi_number - octave * 12) + 3 + (octave - 2) * 12) * 27.5;
        return noteName(currentFreq / q);
    }

    public static String upperNoteName(double freq) {
        if (freq < 27.5 || Double.isNaN(freq) || Double.isInfinite(freq)) return "N/A";
        int midi_number = (int) Math.round(toMidi(freq));
        int octave = (int) Math.floor(midi_number / 12.0);
        double q = Math.pow(2, 1.0f / 12);
        double currentFreq = Math.pow(q, (midi_number - octave * 12) + 3 + (octave - 2) * 12) * 27.5;
        // One semitone up, 440 Hz gives A#4.
        return noteName( currentFreq * q);
    }

    private static void appendInt(StringBuilder stringBuilder, int number) {
        if (number == 0) {
            stringBuilder.append('0');
            return;
        }
        if (number < 0) {
            stringBuilder.append('-');
            number = -number;
        }
        int length = stringBuilder.length();
        // Each digit is inserted at the same index, lowest first, so every later, higher digit
        // lands before the earlier ones: 12 inserts 2, then 1. Zero is handled above because this
        // loop would write nothing.
        for (int number2 = number; number2 > 0; number2 /= 10) {
            stringBuilder.insert(length, number2 % 10);
        }
    }
}
