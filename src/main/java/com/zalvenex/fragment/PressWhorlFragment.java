/*
 * Supplies the Press Whorl label and drawable to PatternPageFragment, which builds the page. A
 * left swipe calls the host activity's swipeLeftPresswhorl, so the host must implement this
 * interface.
 */
package com.zalvenex.fragment;

import com.zalvenex.R;

/**
 * The Press Whorl page. Activities that contain it must implement {@link OnFragmentInteractionListener}.
 */
public class PressWhorlFragment extends PatternPageFragment {

    public PressWhorlFragment() {
        super("Press Whorl", R.drawable.presswhorl);
    }

    /**
     * The two parameters only go into the arguments bundle.
     */
    public static PressWhorlFragment newInstance(String param1, String param2) {
        return withArguments(new PressWhorlFragment(), param1, param2);
    }

    @Override
    void swipeLeft() {
        ((OnFragmentInteractionListener) getActivity()).swipeLeftPresswhorl();
    }

    public interface OnFragmentInteractionListener {
        void swipeLeftPresswhorl();
    }
}
