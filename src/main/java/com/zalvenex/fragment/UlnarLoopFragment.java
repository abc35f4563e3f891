/*
 * Shows the Ulnar Loop pattern page; its left swipe goes to the host activity through the nested
 * listener.
 */
package com.zalvenex.fragment;

import com.zalvenex.R;

/**
 * The Ulnar Loop page. Activities that contain it must implement {@link OnFragmentInteractionListener}.
 */
public class UlnarLoopFragment extends PatternPageFragment {

    public UlnarLoopFragment() {
        super("Ulnar Loop", R.drawable.ulnarloop);
    }

    public static UlnarLoopFragment newInstance(String param1, String param2) {
        return withArguments(new UlnarLoopFragment(), param1, param2);
    }

    /**
     * The cast throws ClassCastException when the host activity does not implement the listener.
     */
    @Override
    void swipeLeft() {
        ((OnFragmentInteractionListener) getActivity()).swipeLeftUlnarLoop();
    }

    public interface OnFragmentInteractionListener {
        void swipeLeftUlnarLoop();
    }
}
