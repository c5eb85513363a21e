/*
 * Stand-in for the delegate of me.yokeyword's Fragmentation library, which no registry here
 * serves: loads root fragments into a container and shows one, through the support
 * FragmentManager.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class SupportActivityDelegate {

    private final SupportActivity activity;

    SupportActivityDelegate(SupportActivity activity) {
        this.activity = activity;
    }

    /**
     * Adds every fragment to the container in one transaction; only the one at showPosition
     * stays shown.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... fragments) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(containerId, fragments[i], fragments[i].getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    /**
     * Shows show and hides hide; with hide null, every other added fragment is hidden.
     */
    public void showHideFragment(SupportFragment show, SupportFragment hide) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().show(show);
        if (hide != null) {
            transaction.hide(hide);
        } else if (manager.getFragments() != null) {
            for (Fragment fragment : manager.getFragments()) {
                if (fragment != null && fragment != show) {
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commit();
    }
}
