/*
 * Holds the user on this screen until their email address is verified. Each press of the next
 * button reloads the current user from Firebase, so the verified flag reflects the server. It then
 * opens IdentificationScreenActivity if the flag is set, or shows a reminder toast if not. A
 * failed reload shows the error message.
 */
package com.zalvenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.zalvenex.R;

public class EmailVerificationActivity extends AppCompatActivity
{
    FirebaseAuth auth;
    Button btnnextev;
    ConstraintLayout progressbarlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        auth = FirebaseAuth.getInstance();
        btnnextev=findViewById(R.id.btnnextev);
        progressbarlayout=findViewById(R.id.progressbarlayout);

        btnnextev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 // Without reload, isEmailVerified keeps the value cached at sign-in, and a
                 // verification done since then would not count.
                 auth.getCurrentUser().reload().
                         addOnSuccessListener(new OnSuccessListener<Void>() {
                             @Override
                             public void onSuccess(Void aVoid) {
                                 if (auth.getCurrentUser().isEmailVerified()) {
                                     // This screen is not finished, so back returns here.
                                     startActivity(new Intent(EmailVerificationActivity.this,IdentificationScreenActivity.class));
                                 }
                                 else
                                 {
                                     Toast.makeText(getApplicationContext(), "Please verify your email address to continue",Toast.LENGTH_LONG).show();
                                 }
                             }
                         }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        Toast.makeText(getApplicationContext(), "Error!!" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
