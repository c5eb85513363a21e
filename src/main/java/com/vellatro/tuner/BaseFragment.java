package com.vellatro.tuner;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the three tuner screens.
 */
public class BaseFragment extends SupportFragment {
}
