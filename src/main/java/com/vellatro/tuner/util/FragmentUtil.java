/*
 * Holds one shared map from main-menu text-view ids to fragment instances, created on first use.
 * The guitar, ukulele and piano fragments are therefore each built once and reused for the life of
 * the process.
 */
package com.vellatro.tuner.util;

import com.vellatro.tuner.BaseFragment;
import com.vellatro.tuner.Piano.PianoFragment;
import com.vellatro.tuner.R;
import com.vellatro.tuner.string.guitar.GuitarFragment;
import com.vellatro.tuner.string.ukulele.UkuleleFragment;

import java.util.HashMap;

public class FragmentUtil {

    private static FragmentUtil instance = null;
    private final HashMap<Integer,BaseFragment> fragments;

    private FragmentUtil() {
        fragments = new HashMap<>();

        if (!fragments.isEmpty())
            fragments.clear();

        fragments.put(R.id.textView_main_menu_guitar,new GuitarFragment());
        fragments.put(R.id.textView_main_menu_ukulele,new UkuleleFragment());
        fragments.put(R.id.textView_main_menu_piano,new PianoFragment());
    }

    public static FragmentUtil getInstance() {

        if (instance == null) {
            instance = new FragmentUtil();
        }

        return instance;
    }

    /**
     * Returns the live map, not a copy, as a raw HashMap, so callers must cast its values to
     * BaseFragment themselves.
     */
    public HashMap getFragments() {
        return fragments;
    }
}
