package com.zalvenex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalvenex.R;

/**
 * The home screen. Its layout holds the profile, matches-and-chats and settings fragments at
 * once, and each finds its views through this activity.
 */
public class AfterLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_login);
    }
}
