/*
 * Supplies the Radial Loop label and drawable to PatternPageFragment, which builds the page and
 * saves that label when chosen. A left swipe calls the host's swipeLeftRadialloop.
 */
package com.zalvenex.fragment;

import com.zalvenex.R;

/**
 * The Radial Loop page. Activities that contain it must implement {@link OnFragmentInteractionListener}.
 */
public class RadialLoopFragment extends PatternPageFragment {

    public RadialLoopFragment() {
        // The label given here is the exact text stored by the pattern button.
        super("Radial Loop", R.drawable.radialloop);
    }

    public static RadialLoopFragment newInstance(String param1, String param2) {
        return withArguments(new RadialLoopFragment(), param1, param2);
    }

    @Override
    void swipeLeft() {
        ((OnFragmentInteractionListener) getActivity()).swipeLeftRadialloop();
    }

    public interface OnFragmentInteractionListener {
        void swipeLeftRadialloop();
    }
}
