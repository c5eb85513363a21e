/*
 * Stand-in for me.yokeyword's Fragmentation library (SupportFragment), which no registry here
 * serves: a plain support Fragment.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment {
}
