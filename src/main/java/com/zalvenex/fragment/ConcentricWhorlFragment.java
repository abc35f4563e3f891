/*
 * Supplies the Concentric Whorl label and drawable to PatternPageFragment, which builds the page
 * and saves that label when the user picks it. A left swipe calls the host activity's
 * swipeLeftConcentricWhorl.
 */
package com.zalvenex.fragment;

import com.zalvenex.R;

/**
 * The Concentric Whorl page. Activities that contain it must implement {@link OnFragmentInteractionListener}.
 */
public class ConcentricWhorlFragment extends PatternPageFragment {

    public ConcentricWhorlFragment() {
        super("Concentric Whorl", R.drawable.concentricwhorl);
    }

    public static ConcentricWhorlFragment newInstance(String param1, String param2) {
        // The two parameters only go into the arguments bundle.
        return withArguments(new ConcentricWhorlFragment(), param1, param2);
    }

    @Override
    void swipeLeft() {
        ((OnFragmentInteractionListener) getActivity()).swipeLeftConcentricWhorl();
    }

    public interface OnFragmentInteractionListener {
        void swipeLeftConcentricWhorl();
    }
}
