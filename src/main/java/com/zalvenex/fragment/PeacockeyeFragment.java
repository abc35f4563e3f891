/*
 * Supplies the Peacock’s Eye label, with its typographic apostrophe, and its drawable to
 * PatternPageFragment. That exact label is what gets saved when chosen, and a left swipe calls the
 * host's swipeLeftPeacockeye.
 */
package com.zalvenex.fragment;

import com.zalvenex.R;

/**
 * The Peacock’s Eye page. Activities that contain it must implement {@link OnFragmentInteractionListener}.
 */
public class PeacockeyeFragment extends PatternPageFragment {

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public PeacockeyeFragment() {
        super("Peacock’s Eye", R.drawable.peacockeye);
    }

    public static PeacockeyeFragment newInstance(String param1, String param2) {
        return withArguments(new PeacockeyeFragment(), param1, param2);
    }

    @Override
    void swipeLeft() {
        ((OnFragmentInteractionListener) getActivity()).swipeLeftPeacockeye();
    }

    public interface OnFragmentInteractionListener {
        void swipeLeftPeacockeye();
    }
}
