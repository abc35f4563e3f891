/*
 * Supplies the Imploding Whorl label and drawable to PatternPageFragment, which builds the page. A
 * left swipe calls the host's swipeLeftImplodingWhorl, so the host activity must implement this
 * interface or the cast fails.
 */
package com.zalvenex.fragment;

import com.zalvenex.R;

/**
 * The Imploding Whorl page. Activities that contain it must implement {@link OnFragmentInteractionListener}.
 */
public class ImplodingWhorlFragment extends PatternPageFragment {

    /**
     * The label passed here is the exact text the pattern button saves.
     */
    public ImplodingWhorlFragment() {
        super("Imploding Whorl", R.drawable.implodingwhorl);
    }

    public static ImplodingWhorlFragment newInstance(String param1, String param2) {
        return withArguments(new ImplodingWhorlFragment(), param1, param2);
    }

    @Override
    void swipeLeft() {
        ((OnFragmentInteractionListener) getActivity()).swipeLeftImplodingWhorl();
    }

    public interface OnFragmentInteractionListener {
        void swipeLeftImplodingWhorl();
    }
}
