/*
 * Builds the ukulele tuner screen the same way as the guitar one, but with four strings. It binds
 * the labels, marker images, tuning-key images, pointer, scale and auto toggle into inherited
 * fields, then creates a UkulelePresenter. Labels and key images are ordered from the fourth
 * string to the first. The fourth string starts selected and the mode flag starts off.
 */
package com.vellatro.tuner.string.ukulele;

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

public class UkuleleFragment extends StringFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ukulele, container, false);
        // bindViews must run before the presenter is built, because the presenter's constructor
        // calls selectStringView(0) and so needs stringViews to be filled already.
        bindViews(view);
        presenter = new UkulelePresenter(this,handler);
        return view;
    }

    private void bindViews(View view) {

        TextView string_1 = (TextView) view.findViewById(R.id.text_string_ukulele_1);
        TextView string_2 = (TextView) view.findViewById(R.id.text_string_ukulele_2);
        TextView string_3 = (TextView) view.findViewById(R.id.text_string_ukulele_3);
        TextView string_4 = (TextView) view.findViewById(R.id.text_string_ukulele_4);
        ImageView indicator_1 = (ImageView) view.findViewById(R.id.image_ukulele_string_1);
        ImageView indicator_2 = (ImageView) view.findViewById(R.id.image_ukulele_string_2);
        ImageView indicator_3 = (ImageView) view.findViewById(R.id.image_ukulele_string_3);
        ImageView indicator_4 = (ImageView) view.findViewById(R.id.image_ukulele_string_4);

        ImageView key_right_img_1 = (ImageView) view.findViewById(R.id.img_ukulele_key_right_1);
        ImageView key_right_img_2 = (ImageView) view.findViewById(R.id.img_ukulele_key_right_2);
        ImageView key_right_img_3 = (ImageView) view.findViewById(R.id.img_ukulele_key_right_3);
        ImageView key_right_img_4 = (ImageView) view.findViewById(R.id.img_ukulele_key_right_4);

        indicator = (ImageView) view.findViewById(R.id.img_ukulele_pointer);

        // Reversed like stringViews, so index 0 is the fourth string's key image.
        indicators = new ImageView[4];
        indicators[0] = key_right_img_4;
        indicators[1] = key_right_img_3;
        indicators[2] = key_right_img_2;
        indicators[3] = key_right_img_1;

        scaleWidget = (ScaleWidget) view.findViewById(R.id.widget_scale);
        autoToggle = (ToggleButton) view.findViewById(R.id.toggle_ukulele_button);
        autoToggle.setOnCheckedChangeListener(checkedChangeListener);

        string_1.setOnClickListener(clickListener);
        string_2.setOnClickListener(clickListener);
        string_3.setOnClickListener(clickListener);
        string_4.setOnClickListener(clickListener);

        selectedView = string_4;

        string_4.setSelected(true);
        indicator_4.setVisibility(View.VISIBLE);

        // The inherited mode flag is reset each time the view is rebuilt, since FragmentUtil
        // reuses this fragment instance.
        autoMode = false;

        // Emptied first because the fragment instance is reused; a rebuilt view would otherwise
        // add a second set of labels and markers.
        if (!stringViews.isEmpty())
            stringViews.clear();

        if (!stringIndicators.isEmpty())
            stringIndicators.clear();

        stringIndicators.put(string_1, indicator_1);
        stringIndicators.put(string_2, indicator_2);
        stringIndicators.put(string_3, indicator_3);
        stringIndicators.put(string_4, indicator_4);

        // Position 0 is string 4, which is the label already marked selected above and the one the
        // presenter's selectStringView(0) refers to.
        stringViews.add(string_4);
        stringViews.add(string_3);
        stringViews.add(string_2);
        stringViews.add(string_1);

        updateStringNames();
    }

    @Override
    protected ArrayList<String> getStringNames() {
        // For the C Tuning preset this gives [G, C, E, A], taken from the text between the
        // parentheses of its name.
        return TuneUtil.getInstance().getUkuleleStringNames();
    }
}
