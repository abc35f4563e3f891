package com.zalvenex.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.R;
import com.zalvenex.activity.AlmostThereActivity;
import com.zalvenex.misc.OnSwipeTouchListener;

/**
 * The page of one fingerprint pattern, shared by the ten pattern fragments. A left swipe goes back
 * to the grid; "This is my pattern" keeps the label under "key1"/"value1", spelled as
 * AlmostThereActivity compares it, and opens that screen.
 */
public abstract class PatternPageFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private final String pattern;
    private final int picture;

    PatternPageFragment(String pattern, int picture) {
        this.pattern = pattern;
        this.picture = picture;
    }

    static <T extends PatternPageFragment> T withArguments(T fragment, String param1, String param2) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the left swipe to the activity through the page's own listener interface.
     */
    abstract void swipeLeft();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_page, container, false);
        ImageView imgpattern = view.findViewById(R.id.imgpattern);
        TextView tvpattern = view.findViewById(R.id.tvpattern);
        Button btnmypattern = view.findViewById(R.id.btnmypattern);
        imgpattern.setImageResource(picture);
        tvpattern.setText(pattern);

        view.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeLeft() {
                swipeLeft();
            }
        });

        btnmypattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSharedPreferences("key1", Context.MODE_PRIVATE).edit().putString("value1", pattern).apply();
                startActivity(new Intent(getActivity(), AlmostThereActivity.class));
            }
        });
        return view;
    }
}
