/*
 * A fragment base whose handleBack pops its parent manager's back stack; subclasses override it.
 */
package com.media.videomaker.cvs.ui;

import androidx.fragment.app.Fragment;

/**
 * A screen that handles back itself, in place of the exit dialog. By default back returns to the
 * screen it was added over.
 */
public class BackHandlingFragment extends Fragment {
    public void handleBack() {
        // popBackStack runs later, not before this returns.
        getParentFragmentManager().popBackStack();
    }
}
