/*
 * Supplies the Composite Whorl label and drawable to PatternPageFragment, which builds the page. A
 * left swipe is handed to the host activity's swipeLeftCompositeWhorl, so a host without this
 * interface throws ClassCastException.
 */
package com.zalvenex.fragment;

import com.zalvenex.R;

/**
 * The Composite Whorl page. Activities that contain it must implement {@link OnFragmentInteractionListener}.
 */
public class CompositeWhorlFragment extends PatternPageFragment {

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public CompositeWhorlFragment() {
        super("Composite Whorl", R.drawable.compositewhorl);
    }

    public static CompositeWhorlFragment newInstance(String param1, String param2) {
        return withArguments(new CompositeWhorlFragment(), param1, param2);
    }

    @Override
    void swipeLeft() {
        ((OnFragmentInteractionListener) getActivity()).swipeLeftCompositeWhorl();
    }

    public interface OnFragmentInteractionListener {
        void swipeLeftCompositeWhorl();
    }
}
