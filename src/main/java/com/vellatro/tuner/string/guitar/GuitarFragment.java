/*
 * Builds the guitar tuner screen. It inflates the guitar layout and looks up the six string
 * labels, their marker images, the tuning-key images, the pointer, the scale and the auto toggle,
 * storing them in fields inherited from StringFragment. String labels and key images are both kept
 * in order from the sixth string to the first, so index 0 refers to the sixth string in each. Once
 * the views are bound, it creates a new GuitarPresenter for the fragment, and that presenter
 * registers itself with TuneUtil and AudioAnalyzerUtil.
 */
package com.vellatro.tuner.string.guitar;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vellatro.tuner.R;
import com.vellatro.tuner.string.StringFragment;
import com.vellatro.tuner.util.TuneUtil;
import com.vellatro.tuner.widgets.ScaleWidget;

import java.util.ArrayList;

public class GuitarFragment extends StringFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_guitar, container, false);
        bindViews(view);
        // Views are bound before the presenter is built, so the inherited lists and fields are
        // filled when the presenter starts. Each rebuilt view gets a fresh presenter, and it
        // replaces the previous one in the TuneUtil and AudioAnalyzerUtil guitar slots.
        presenter = new GuitarPresenter(this,handler);
        return view;
    }

    private void bindViews(View view) {

        TextView string_1 = (TextView) view.findViewById(R.id.text_string_guitar_1);
        TextView string_2 = (TextView) view.findViewById(R.id.text_string_guitar_2);
        TextView string_3 = (TextView) view.findViewById(R.id.text_string_guitar_3);
        TextView string_4 = (TextView) view.findViewById(R.id.text_string_guitar_4);
        TextView string_5 = (TextView) view.findViewById(R.id.text_string_guitar_5);
        TextView string_6 = (TextView) view.findViewById(R.id.text_string_guitar_6);
        ImageView indicator_1 = (ImageView) view.findViewById(R.id.image_guitar_string_1);
        ImageView indicator_2 = (ImageView) view.findViewById(R.id.image_guitar_string_2);
        ImageView indicator_3 = (ImageView) view.findViewById(R.id.image_guitar_string_3);
        ImageView indicator_4 = (ImageView) view.findViewById(R.id.image_guitar_string_4);
        ImageView indicator_5 = (ImageView) view.findViewById(R.id.image_guitar_string_5);
        ImageView indicator_6 = (ImageView) view.findViewById(R.id.image_guitar_string_6);

        ImageView key_right_img_1 = (ImageView) view.findViewById(R.id.img_guitar_key_right_1);
        ImageView key_right_img_2 = (ImageView) view.findViewById(R.id.img_guitar_key_right_2);
        ImageView key_right_img_3 = (ImageView) view.findViewById(R.id.img_guitar_key_right_3);
        ImageView key_right_img_4 = (ImageView) view.findViewById(R.id.img_guitar_key_right_4);
        ImageView key_right_img_5 = (ImageView) view.findViewById(R.id.img_guitar_key_right_5);
        ImageView key_right_img_6 = (ImageView) view.findViewById(R.id.img_guitar_key_right_6);

        indicator = (ImageView) view.findViewById(R.id.img_guitar_pointer);

        // Key images are stored in reverse, so indicators[0] is the sixth string's key and
        // indicators[5] is the first string's, matching the order of stringViews below.
        indicators = new ImageView[6];
        indicators[0] = key_right_img_6;
        indicators[1] = key_right_img_5;
        indicators[2] = key_right_img_4;
        indicators[3] = key_right_img_3;
        indicators[4] = key_right_img_2;
        indicators[5] = key_right_img_1;

        scaleWidget = (ScaleWidget) view.findViewById(R.id.widget_guitar_scale);
        autoToggle = (ToggleButton) view.findViewById(R.id.toggle_guitar_button);
        autoToggle.setOnCheckedChangeListener(checkedChangeListener);

        string_1.setOnClickListener(clickListener);
        string_2.setOnClickListener(clickListener);
        string_3.setOnClickListener(clickListener);
        string_4.setOnClickListener(clickListener);
        string_5.setOnClickListener(clickListener);
        string_6.setOnClickListener(clickListener);

        // FragmentUtil keeps one instance of this fragment, so its view can be created more than
        // once. Both collections are emptied first, because otherwise a second onCreateView would
        // add a second set of labels and markers.
        if (!stringViews.isEmpty())
            stringViews.clear();

        if (!stringIndicators.isEmpty())
            stringIndicators.clear();

        // Added from string 6 down to string 1, so each position in stringViews lines up with the
        // same position in indicators.
        stringViews.add(string_6);
        stringViews.add(string_5);
        stringViews.add(string_4);
        stringViews.add(string_3);
        stringViews.add(string_2);
        stringViews.add(string_1);

        // The sixth string starts selected with its marker shown, which makes the first
        // stringViews entry the initial selection.
        selectedView = string_6;

        string_6.setSelected(true);
        indicator_6.setVisibility(View.VISIBLE);

        // Each label is keyed to its own marker image, so any selected label can be mapped to the
        // marker that belongs to it.
        stringIndicators.put(string_1, indicator_1);
        stringIndicators.put(string_2, indicator_2);
        stringIndicators.put(string_3, indicator_3);
        stringIndicators.put(string_4, indicator_4);
        stringIndicators.put(string_5, indicator_5);
        stringIndicators.put(string_6, indicator_6);

        // Called last, once stringViews holds all six labels in order.
        updateStringNames();
    }

    /**
     * Gives the base class the names for the current guitar tuning. For the Standard preset this
     * is [E, A, D, G, B, E], split out of the text inside the parentheses of its name.
     */
    @Override
    protected ArrayList<String> getStringNames() {
        return TuneUtil.getInstance().getGuitarStringNames();
    }
}
