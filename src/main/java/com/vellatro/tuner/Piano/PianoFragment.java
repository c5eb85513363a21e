/*
 * Inflates the piano layout, keeps its dial and its three note labels, and registers itself as the
 * piano listener on AudioAnalyzerUtil's singleton so that readings can reach onPianoOffset and
 * onPianoNotes.
 */
package com.vellatro.tuner.Piano;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatro.tuner.BaseFragment;
import com.vellatro.tuner.R;
import com.vellatro.tuner.util.AudioAnalyzerUtil;
import com.vellatro.tuner.widgets.DialWidget;

/**
 * Chromatic screen: the note heard between its neighbours, and the dial's pointer.
 */
public class PianoFragment extends BaseFragment implements PianoInterface {

    private DialWidget dialWidget;
    private TextView lowerNoteView;
    private TextView noteView;
    private TextView upperNoteView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_piano, container, false);
        dialWidget = (DialWidget) view.findViewById(R.id.widget_piano_dial);
        lowerNoteView = (TextView) view.findViewById(R.id.text_piano_note_lower);
        noteView = (TextView) view.findViewById(R.id.text_piano_note);
        upperNoteView = (TextView) view.findViewById(R.id.text_piano_note_upper);
        // Registration happens on each view creation, after the fields are set, so the callbacks
        // always write to the widgets of the latest view.
        AudioAnalyzerUtil.getInstance().setPianoInterface(this);
        return view;
    }

    /**
     * For example, an offset of 0.25 (a quarter semitone sharp) is passed to the dial as -0.5.
     */
    @Override
    public void onPianoOffset(double offset) {
        // The dial is labelled in cents, +50 at -1 and -50 at +1, while the offset is a fraction
        // of a semitone.
        dialWidget.setIndicatorPianoOffset((float) (-2 * offset));
    }

    @Override
    public void onPianoNotes(String[] notes) {
        // Expects at least three entries, in the order lower, heard, upper; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        lowerNoteView.setText(notes[0]);
        noteView.setText(notes[1]);
        upperNoteView.setText(notes[2]);
    }
}
