/*
 * Supplies the Spiral Whorl label and drawable to PatternPageFragment, which builds the page and
 * saves that label when chosen. A left swipe calls the host activity's swipeLeftSpiralWhorl.
 */
package com.zalvenex.fragment;

import com.zalvenex.R;

/**
 * The Spiral Whorl page. Activities that contain it must implement {@link OnFragmentInteractionListener}.
 */
public class SpiralWhorlFragment extends PatternPageFragment {

    public SpiralWhorlFragment() {
        super("Spiral Whorl", R.drawable.spiralwhorl);
    }

    /**
     * The two parameters only go into the arguments bundle.
     */
    public static SpiralWhorlFragment newInstance(String param1, String param2) {
        return withArguments(new SpiralWhorlFragment(), param1, param2);
    }

    @Override
    void swipeLeft() {
        ((OnFragmentInteractionListener) getActivity()).swipeLeftSpiralWhorl();
    }

    public interface OnFragmentInteractionListener {
        void swipeLeftSpiralWhorl();
    }
}
