/*
 * Inflates the profile layout and, once the host activity exists, makes the profile image open
 * AfterProfileClickActivity. The image is found through the activity rather than the inflated
 * view, so it must already be in the activity's hierarchy when onActivityCreated runs.
 */
package com.zalvenex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvenex.R;
import com.zalvenex.activity.AfterProfileClickActivity;

public class FragmentProfile extends Fragment {

    View view;
    ImageView imgprofile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imgprofile = getActivity().findViewById(R.id.imgprofile);
        imgprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new AfterProfileClickActivity with no extras.
                startActivity(new Intent(getActivity(), AfterProfileClickActivity.class));
            }
        });
    }
}
