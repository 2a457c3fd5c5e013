/*
 * Fragment whose view is the home_fragment layout, inflated against the container but not
 * attached, since a fragment must return its view unattached.
 */
package com.britelor.ui.Helpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelor.R;

/**
 * Fragmento inicial da tela do mapa.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }
}
