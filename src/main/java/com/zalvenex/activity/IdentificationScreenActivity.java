/*
 * Shows an introductory screen whose only action, the btnisnext button, opens
 * FingerprintPatternActivity.
 */
package com.zalvenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.zalvenex.R;

public class IdentificationScreenActivity extends AppCompatActivity {
    Button btnisnext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification_screen);
        btnisnext = findViewById(R.id.btnisnext);
        btnisnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IdentificationScreenActivity.this, FingerprintPatternActivity.class));
                // finish() closes this screen, so pressing Back on the pattern screen does not
                // return here.
                finish();
            }
        });
    }
}
