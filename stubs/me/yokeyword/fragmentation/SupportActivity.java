/*
 * Stand-in for me.yokeyword's Fragmentation library (SupportActivity), which no registry here
 * serves: a FragmentActivity with the fragment delegate that TunerActivity calls.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentActivity;

public class SupportActivity extends FragmentActivity {

    private final SupportActivityDelegate delegate = new SupportActivityDelegate(this);

    public SupportActivityDelegate getSupportDelegate() {
        return delegate;
    }
}
