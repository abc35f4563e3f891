/*
 * Shows two images, matches and chats, and each one opens MatchesDsipalyActivity. The chats image
 * adds a "display" extra with the value "chats", while the matches image sends no extra. The views
 * are looked up through the activity in onActivityCreated, after the layout from onCreateView has
 * been attached.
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

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvenex.R;
import com.zalvenex.activity.MatchesDsipalyActivity;

public class FragmentMatchesandChats extends Fragment {

    View view;
    FirebaseAuth auth;
    /**
     * The database instance is fetched when the fragment object is constructed, before any
     * lifecycle method runs.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRef;
    ImageView imgmatches, imgchats;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.matchesandchats_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        myRef = database.getReference();

        // Both ids must be present in the activity's view hierarchy, or setOnClickListener below
        // is called on null.
        imgmatches = getActivity().findViewById(R.id.imgmatches);
        imgchats = getActivity().findViewById(R.id.imgchats);

        imgmatches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MatchesDsipalyActivity.class));
            }
        });

        imgchats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the only difference from the matches image: it adds the "display" extra
                // set to "chats".
                startActivity(new Intent(getActivity(), MatchesDsipalyActivity.class).putExtra("display", "chats"));
            }
        });
    }
}
