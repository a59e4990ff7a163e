package com.misavia.mobileapp;

import androidx.fragment.app.Fragment;

/**
 * A tab that stacks its own screens in its child fragment manager.
 */
public class BaseContainerFragment extends Fragment {

    /**
     * Goes back one screen inside this tab; false when there was nothing to go back to.
     */
    public boolean popFragment() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
