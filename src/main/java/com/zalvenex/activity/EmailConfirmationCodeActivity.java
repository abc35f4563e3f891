/*
 * Checks a code the user types against the phone verification whose id arrives in the intent, then
 * passes the user's email on to the password change screen. The submit button validates the field,
 * builds a phone credential from the id and the code, and signs in with it. A successful sign-in
 * opens ChangePasswordForPhoneActivity with the email and closes this screen. A rejected code
 * marks the field, and any other failure shows a toast.
 */
package com.zalvenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.zalvenex.R;

public class EmailConfirmationCodeActivity extends AppCompatActivity {
    FirebaseAuth auth;
    EditText etcode;
    PhoneAuthCredential credential;
    String verificationId;
    Button btnsubmitcode;
    String code;
    ConstraintLayout progressbarlayout;
    String emailOfUser="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_confirmation_code);

        auth=FirebaseAuth.getInstance();
        etcode=findViewById(R.id.etcode);
        btnsubmitcode=findViewById(R.id.btnsubmitcode);
        progressbarlayout=findViewById(R.id.progressbarlayout);

        // Both extras are taken only when both are present; otherwise verificationId stays null
        // and emailOfUser stays empty.
        if(getIntent().getExtras().getString("verificationId")!=null && getIntent().getExtras().getString("emailOfUser")!=null){
            verificationId=getIntent().getExtras().getString("verificationId");
            emailOfUser=getIntent().getExtras().getString("emailOfUser");
        }

        btnsubmitcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(checkField(etcode)) {
                    progressbarlayout.setVisibility(View.VISIBLE);
                    // Whether the typed code is right is known only after the sign-in completes.
                    credential = PhoneAuthProvider.getCredential(verificationId, etcode.getText().toString());
                    signInWithPhoneAuthCredential(credential);
                }
            }
        });
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            progressbarlayout.setVisibility(View.INVISIBLE);
                            Intent intent = new Intent(EmailConfirmationCodeActivity.this,ChangePasswordForPhoneActivity.class);
                            // The extra is stored under "emailOfUser2", the key
                            // ChangePasswordForPhoneActivity reads.
                            intent.putExtra("emailOfUser2",emailOfUser);
                            startActivity(intent);
                            // finish removes this screen, so pressing back does not return to code
                            // entry.
                            finish();

                        } else {
                            progressbarlayout.setVisibility(View.INVISIBLE);
                            // A wrong code arrives as FirebaseAuthInvalidCredentialsException and
                            // is shown on the field rather than in a toast.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                etcode.setError("Please enter a valid code");
                            } else {
                                Toast.makeText(EmailConfirmationCodeActivity.this, "Error!!" + task.getException(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * The same empty-field check as on the password screen, but it also hides the overlay.
     */
    public boolean checkField(EditText e)
    {
        boolean validateCheck=true;
        String dataField=e.getText().toString();
        if(dataField.equalsIgnoreCase("") && dataField!=null )
        {
            e.setError("Please fill this field");
            progressbarlayout.setVisibility(View.INVISIBLE);
            return validateCheck=false;
        }
        return validateCheck;
    }

}
