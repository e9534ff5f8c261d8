/*
 * Inflates the home screen layout as the fragment's view.
 */
package com.media.videomaker.cvs.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralviria.foldergallery.R;

/**
 * The home screen.
 */
public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, since the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
}
