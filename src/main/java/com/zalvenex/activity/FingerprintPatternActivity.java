/*
 * Hosts the fingerprint-pattern pages in one container view and shows one fragment there at a
 * time. On first creation it adds the FingerprintPatternFragment list page. Each on...Clicked
 * callback from the fragments' listener interfaces replaces the container's content with the
 * matching detail fragment. Each swipeLeft... callback replaces it with a fresh list page. None of
 * the transactions is added to the back stack, so the system Back button leaves the activity
 * rather than stepping back through the pages.
 */
package com.zalvenex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalvenex.R;
import com.zalvenex.fragment.CompositeWhorlFragment;
import com.zalvenex.fragment.ConcentricWhorlFragment;
import com.zalvenex.fragment.FingerprintPatternFragment;
import com.zalvenex.fragment.ImplodingWhorlFragment;
import com.zalvenex.fragment.PeacockeyeFragment;
import com.zalvenex.fragment.PressWhorlFragment;
import com.zalvenex.fragment.RadialLoopFragment;
import com.zalvenex.fragment.SimpleArchFragment;
import com.zalvenex.fragment.SpiralWhorlFragment;
import com.zalvenex.fragment.TentedArchFragment;
import com.zalvenex.fragment.UlnarLoopFragment;

/**
 * Implementing each imported fragment's listener interface lets every fragment send its navigation
 * request to this one host. Each pattern page has one click method and one swipeLeft method below.
 */
public class FingerprintPatternActivity extends AppCompatActivity implements FingerprintPatternFragment.OnFragmentInteractionListener,SimpleArchFragment.OnFragmentInteractionListener,
        ConcentricWhorlFragment.OnFragmentInteractionListener,CompositeWhorlFragment.OnFragmentInteractionListener,UlnarLoopFragment.OnFragmentInteractionListener
        ,PeacockeyeFragment.OnFragmentInteractionListener,TentedArchFragment.OnFragmentInteractionListener,SpiralWhorlFragment.OnFragmentInteractionListener
            ,PressWhorlFragment.OnFragmentInteractionListener,RadialLoopFragment.OnFragmentInteractionListener,ImplodingWhorlFragment.OnFragmentInteractionListener
        {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a view with id container, because every transaction in this
        // class places its fragment there.
        setContentView(R.layout.activity_fingerprint_pattern);
        // After a rotation the fragment manager brings back the page that was shown.
        if (savedInstanceState == null) {
            // The list page is added under the tag Fingerprintpattern_fragment, the same tag the
            // swipeLeft methods reuse, so a lookup by that tag finds the list page however it was
            // reached.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new FingerprintPatternFragment(),"Fingerprintpattern_fragment")
                    .commit();
        }
    }

    @Override
    public void onSimpleArchClicked() {
        // replace removes whatever fragment is in the container and adds a new SimpleArchFragment.
        // commit only schedules the transaction, so the swap happens on a later pass of the main
        // thread, not before this method returns.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, SimpleArchFragment.newInstance(null,null),"SimpleArch_Fragment")
                .commit();
    }

    @Override
    public void swipeLeftSimpleArch() {
        // Returns to the list page by building a new FingerprintPatternFragment rather than
        // restoring the earlier one, so any state the previous list page held is not carried over.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FingerprintPatternFragment.newInstance(null,null),"Fingerprintpattern_fragment")
                .commit();
    }



    @Override
    public void onCompositeWhorlClicked() {
        // Each click method follows the same steps: newInstance(null, null) builds a new detail
        // fragment, which replaces the container's content under a tag naming that pattern.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, CompositeWhorlFragment.newInstance(null,null),"CompositeWhorl_Fragment")
                .commit();
    }

    @Override
    public void onConcentricWhorlClicked() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, ConcentricWhorlFragment.newInstance(null,null),"ConcentricWhorl_Fragment")
                .commit();
    }

    @Override
    public void onImplodingWhorlClicked() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, ImplodingWhorlFragment.newInstance(null,null),"ImplodingWhorl_Fragment")
                .commit();
    }

    /**
     * The tag here is Peacock_Fragment, which differs from both the class name PeacockeyeFragment
     * and the method name swipeLeftPeacockeye, so a lookup by tag must use this exact string.
     */
    @Override
    public void onPeacockClicked() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, PeacockeyeFragment.newInstance(null,null),"Peacock_Fragment")
                .commit();
    }

    @Override
    public void onPressWhorlClicked() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, PressWhorlFragment.newInstance(null,null),"PressWhorl_Fragment")
                .commit();
    }

    @Override
    public void onRadialLoopClicked() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, RadialLoopFragment.newInstance(null,null),"RadialLoop_Fragment")
                .commit();
    }

    @Override
    public void onSpiralWhorlClicked() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, SpiralWhorlFragment.newInstance(null,null),"SpiralWhorl_Fragment")
                .commit();
    }

    @Override
    public void onTentedArchClicked() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, TentedArchFragment.newInstance(null,null),"TentedArch_Fragment")
                .commit();
    }

    @Override
    public void onUlnarLoopClicked() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, UlnarLoopFragment.newInstance(null,null),"UlnarLoop_Fragment")
                .commit();
    }

    /**
     * Every swipeLeft method, this one included, does the same thing: it drops the current detail
     * page and shows a new list page under the list tag, whichever pattern was open.
     */
    @Override
    public void swipeLeftCompositeWhorl() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FingerprintPatternFragment.newInstance(null,null),"Fingerprintpattern_fragment")
                .commit();
    }

    @Override
    public void swipeLeftConcentricWhorl() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FingerprintPatternFragment.newInstance(null,null),"Fingerprintpattern_fragment")
                .commit();
    }

    @Override
    public void swipeLeftImplodingWhorl() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FingerprintPatternFragment.newInstance(null,null),"Fingerprintpattern_fragment")
                .commit();
    }

    @Override
    public void swipeLeftPeacockeye() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FingerprintPatternFragment.newInstance(null,null),"Fingerprintpattern_fragment")
                .commit();
    }

    @Override
    public void swipeLeftPresswhorl() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FingerprintPatternFragment.newInstance(null,null),"Fingerprintpattern_fragment")
                .commit();
    }

    @Override
    public void swipeLeftRadialloop() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FingerprintPatternFragment.newInstance(null,null),"Fingerprintpattern_fragment")
                .commit();
    }

    @Override
    public void swipeLeftSpiralWhorl() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FingerprintPatternFragment.newInstance(null,null),"Fingerprintpattern_fragment")
                .commit();
    }

    @Override
    public void swipeLeftTentedarch() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FingerprintPatternFragment.newInstance(null,null),"Fingerprintpattern_fragment")
                .commit();
    }

    @Override
    public void swipeLeftUlnarLoop() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FingerprintPatternFragment.newInstance(null,null),"Fingerprintpattern_fragment")
                .commit();
    }
}
