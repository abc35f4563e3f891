/*
 * Supplies the Simple Arch label and drawable to PatternPageFragment, which builds the page. A
 * left swipe calls the host's swipeLeftSimpleArch, so a host without this interface throws
 * ClassCastException.
 */
package com.zalvenex.fragment;

import com.zalvenex.R;

/**
 * The Simple Arch page. Activities that contain it must implement {@link OnFragmentInteractionListener}.
 */
public class SimpleArchFragment extends PatternPageFragment {

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public SimpleArchFragment() {
        super("Simple Arch", R.drawable.simplearch);
    }

    public static SimpleArchFragment newInstance(String param1, String param2) {
        return withArguments(new SimpleArchFragment(), param1, param2);
    }

    @Override
    void swipeLeft() {
        ((OnFragmentInteractionListener) getActivity()).swipeLeftSimpleArch();
    }

    public interface OnFragmentInteractionListener {
        void swipeLeftSimpleArch();
    }
}
