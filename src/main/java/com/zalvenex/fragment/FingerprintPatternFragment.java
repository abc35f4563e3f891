/*
 * Shows ten fingerprint-pattern images and passes a tap on any of them to the hosting activity.
 * The host must implement OnFragmentInteractionListener. onAttach stores the host as mListener,
 * and onDetach clears it. onActivityCreated looks up the ten ImageViews through the activity and
 * registers this fragment as the click listener for each one. onClick then compares the tapped
 * view against each field by reference and calls the matching callback. Two optional strings
 * travel in the arguments bundle, written by newInstance and read back in onCreate.
 */
package com.zalvenex.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvenex.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FingerprintPatternFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FingerprintPatternFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FingerprintPatternFragment extends Fragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Together with ARG_PARAM1, this is a bundle key: newInstance writes the parameter under it
     * and onCreate reads it back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments bundle in onCreate, and left null when the fragment has no
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * The host activity, set in onAttach and reset to null in onDetach, so it is non-null only
     * while attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so parameters must
     * travel in the arguments bundle rather than through a constructor.
     */
    public FingerprintPatternFragment() {
        // Required empty public constructor
    }


    /**
     * Values put into the arguments bundle are restored with the fragment when it is recreated,
     * unlike plain fields set on the instance.
     */
    public static FingerprintPatternFragment newInstance(String param1, String param2) {
        FingerprintPatternFragment fragment = new FingerprintPatternFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the plain constructor has no arguments, so both parameters stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fingerprint_pattern, container, false);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * There is one callback per image, and onClick maps each ImageView field to exactly one of
         * them.
         */
        void onSimpleArchClicked();
        void onTentedArchClicked();
        void onUlnarLoopClicked();
        void onConcentricWhorlClicked();
        void onRadialLoopClicked();
        void onSpiralWhorlClicked();
        void onPressWhorlClicked();
        void onImplodingWhorlClicked();
        void onCompositeWhorlClicked();
        void onPeacockClicked();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking the host at attach time means a host without the interface fails at once,
        // instead of failing later on the first tap.
        if (context instanceof FingerprintPatternFragment.OnFragmentInteractionListener) {
            mListener = (FingerprintPatternFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops a detached fragment from holding on to its former activity.
        mListener = null;
    }

    /**
     * These fields are compared by reference in onClick to find which image was tapped.
     */
    ImageView imgsimplearch,imgtentedarch,imgulnarloop,imgconcentricwhorl,imgradialloop,imgspiralwhorl,
            imgpresswhorl,imgimplodingwhorl,imgcompositewhorl,imgpeacock;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are found through the activity; by onActivityCreated the fragment's inflated
        // layout is part of the activity's hierarchy. If an id is not found, findViewById returns
        // null and the setOnClickListener call below throws.
        imgsimplearch = getActivity().findViewById(R.id.imgsimplearch);
        imgtentedarch = getActivity().findViewById(R.id.imgtentedarch);
        imgulnarloop = getActivity().findViewById(R.id.imgulnarloop);
        imgconcentricwhorl = getActivity().findViewById(R.id.imgconcentricwhorl);
        imgradialloop = getActivity().findViewById(R.id.imgradialloop);
        imgspiralwhorl = getActivity().findViewById(R.id.imgspiralwhorl);
        imgpresswhorl = getActivity().findViewById(R.id.imgpresswhorl);
        imgimplodingwhorl = getActivity().findViewById(R.id.imgimplodingwhorl);
        imgcompositewhorl = getActivity().findViewById(R.id.imgcompositewhorl);
        imgpeacock = getActivity().findViewById(R.id.imgpeacock);

        imgsimplearch.setOnClickListener(this);
        imgtentedarch.setOnClickListener(this);
        imgulnarloop.setOnClickListener(this);
        imgconcentricwhorl.setOnClickListener(this);
        imgradialloop.setOnClickListener(this);
        imgspiralwhorl.setOnClickListener(this);
        imgpresswhorl.setOnClickListener(this);
        imgimplodingwhorl.setOnClickListener(this);
        imgcompositewhorl.setOnClickListener(this);
        imgpeacock.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // These are separate ifs rather than an else-if chain, but each field holds a different
        // view, so a tap matches one comparison and fires one callback.
        if(view == imgsimplearch){
            mListener.onSimpleArchClicked();
        }
        if(view == imgcompositewhorl){
            mListener.onCompositeWhorlClicked();
        }
        if(view == imgconcentricwhorl){
            mListener.onConcentricWhorlClicked();
        }
        if(view == imgimplodingwhorl){
            mListener.onImplodingWhorlClicked();
        }
        if(view == imgpeacock){
            mListener.onPeacockClicked();
        }
        if(view == imgpresswhorl){
            mListener.onPressWhorlClicked();
        }
        if(view == imgradialloop){
            mListener.onRadialLoopClicked();
        }
        if(view == imgspiralwhorl){
            mListener.onSpiralWhorlClicked();
        }
        if(view == imgtentedarch){
            mListener.onTentedArchClicked();
        }
        if(view == imgulnarloop){
            mListener.onUlnarLoopClicked();
        }
    }
}
