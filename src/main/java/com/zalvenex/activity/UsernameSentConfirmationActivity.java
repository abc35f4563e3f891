/*
 * Shows a confirmation screen whose single button opens LoginActivity and closes this screen.
 */
package com.zalvenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.zalvenex.R;

public class UsernameSentConfirmationActivity extends AppCompatActivity {

    Button btnhomeusc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_username_sent_confirmation);
        btnhomeusc=findViewById(R.id.btnhomeusc);
        btnhomeusc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing after starting the login screen takes this screen off the back stack,
                // so Back does not return to it.
                startActivity(new Intent(UsernameSentConfirmationActivity.this, LoginActivity.class));
                finish();




            }
        });
    }
}
