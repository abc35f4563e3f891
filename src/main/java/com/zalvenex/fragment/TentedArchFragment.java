/*
 * Shows the Tented Arch pattern page and hands a left swipe to the host activity through the
 * nested listener interface.
 */
package com.zalvenex.fragment;

import com.zalvenex.R;

/**
 * The Tented Arch page. Activities that contain it must implement {@link OnFragmentInteractionListener}.
 */
public class TentedArchFragment extends PatternPageFragment {

    public TentedArchFragment() {
        super("Tented Arch", R.drawable.tentedarch);
    }

    public static TentedArchFragment newInstance(String param1, String param2) {
        return withArguments(new TentedArchFragment(), param1, param2);
    }

    /**
     * A host activity that does not implement the listener makes this cast throw
     * ClassCastException.
     */
    @Override
    void swipeLeft() {
        ((OnFragmentInteractionListener) getActivity()).swipeLeftTentedarch();
    }

    public interface OnFragmentInteractionListener {
        void swipeLeftTentedarch();
    }
}
