/*
 * Lets a user recover account access either through a Firebase password-reset email or through
 * phone verification, chosen by which input field has focus when the button is tapped. The phone
 * path looks up the entered number in the Users node of the Realtime Database and reads the
 * matching user's email into emailOfUser. It then starts Firebase phone verification through
 * sendCode. The verification callbacks, built fresh before each verification, read that shared
 * field and forward it to the next screen, so the lookup must finish before sendCode runs. The
 * progressbarlayout overlay is shown on tap and hidden again by the result handlers and by
 * checkField.
 */
package com.zalvenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;
import com.zalvenex.R;
import com.zalvenex.misc.User;

import java.util.concurrent.TimeUnit;

public class ForgotPasswordActivity extends AppCompatActivity {
    EditText etemailfp, etphonenumberfp;
    Button btnsendpassword;
    FirebaseDatabase database;
    DatabaseReference myRef;
    CountryCodePicker ccp;
    /**
     * Only emailOfUser starts as an empty string. The two phone number fields start as null and
     * are set by the click handler and the database lookup.
     */
    String phoneNumberWithCcp, phoneNumberFromDb, emailOfUser = "";
    String number;
    User user;
    ConstraintLayout progressbarlayout;
    FirebaseAuth auth;

    /**
     * Rebuilt by setUpVerificationCallbacks on every sendCode call, so each verification request
     * gets its own callback object.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    PhoneAuthProvider.ForceResendingToken resendToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        myRef = database.getReference("Users");
        etemailfp = findViewById(R.id.etemailfp);
        etphonenumberfp = findViewById(R.id.etphonenumberfp);
        btnsendpassword = findViewById(R.id.btnsendpassword);
        ccp = findViewById(R.id.ccp);
        progressbarlayout = findViewById(R.id.progressbarlayout);
        btnsendpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown before either branch runs. When neither field has focus, no
                // branch runs and nothing here hides the overlay again.
                progressbarlayout.setVisibility(View.VISIBLE);
                // The branch is picked by focus, not by which field holds text, so text in the
                // unfocused field is ignored.
                if (etemailfp.hasFocus()) {
                    if (checkField(etemailfp) == true) {
                        // The address is trimmed only here. checkField tested the untrimmed text,
                        // so a field holding only spaces passes the check and reaches this call as
                        // an empty string.
                        auth.sendPasswordResetEmail(etemailfp.getText().toString().trim())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            progressbarlayout.setVisibility(View.INVISIBLE);
                                            Toast.makeText(ForgotPasswordActivity.this, "Password reset mail has been sent", Toast.LENGTH_SHORT).show();
                                            // finish() only marks this screen to close, so the
                                            // startActivity call after it still runs and
                                            // MainActivity opens in its place.
                                            finish();
                                            startActivity(new Intent(ForgotPasswordActivity.this, MainActivity.class));
                                        } else {
                                            Toast.makeText(ForgotPasswordActivity.this, "Error!!" + task.getException(), Toast.LENGTH_SHORT).show();
                                            progressbarlayout.setVisibility(View.INVISIBLE);

                                        }

                                    }
                                });

                    }

                }
                if (etphonenumberfp.hasFocus()) {
                    if (checkField(etphonenumberfp) == true) {
                        // Registering the text field with the picker lets getFullNumberWithPlus
                        // join the selected country code and the typed digits into one
                        // plus-prefixed string. The query then matches that string exactly.
                        ccp.registerCarrierNumberEditText(etphonenumberfp);
                        phoneNumberWithCcp = ccp.getFullNumberWithPlus();
                        // orderByChild with equalTo returns only children whose phonenumber equals
                        // the string exactly, so a number stored without the plus sign or with
                        // spaces does not match. addListenerForSingleValueEvent reads once and
                        // then detaches.
                        myRef.orderByChild("phonenumber").equalTo(phoneNumberWithCcp).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // Each matching record sets emailOfUser and calls sendCode.
                                    // With two records sharing a number, two verifications start,
                                    // and the callbacks, which read emailOfUser when they fire,
                                    // may see the later record's email.
                                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                                        user = data.getValue(User.class);
                                        phoneNumberFromDb = user.getPhonenumber();
                                        emailOfUser = user.getEmail();

                                        Log.d("datasnapshot", "" + user.getEmail());
                                        Log.d("phonenumber", "" + phoneNumberFromDb);
                                        Log.d("phonenumbertextview", "" + phoneNumberWithCcp);
                                        // The query already filtered on this value, so this
                                        // comparison normally holds. When it fails, only the
                                        // overlay is hidden and the user gets no message.
                                        if (phoneNumberFromDb.equals(phoneNumberWithCcp)) {
                                            Log.d("entered", "else of send code");
                                            sendCode(v);
                                        } else {
                                            progressbarlayout.setVisibility(View.INVISIBLE);

                                        }
                                    }
                                } else {
                                    Toast.makeText(ForgotPasswordActivity.this, "Please enter the registered phone number", Toast.LENGTH_SHORT).show();
                                    progressbarlayout.setVisibility(View.INVISIBLE);


                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(ForgotPasswordActivity.this, "Error!!" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                progressbarlayout.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        // An empty field also reaches this branch, so this message replaces the
                        // one checkField just set.
                        etphonenumberfp.setError("Number is not valid");
                        etphonenumberfp.requestFocus();
                    }
                }
            }
        });
    }

    public void sendCode(View view) {
        // The number is read from the picker again rather than taken from phoneNumberWithCcp. Both
        // values come from the same getFullNumberWithPlus call on the same picker.
        number = ccp.getFullNumberWithPlus();
        Log.d("numberr", "" + number);


        setUpVerificationCallbacks();
        // The request ends in one of three callbacks: onCodeSent when a code goes out by SMS,
        // onVerificationCompleted when the number is verified automatically, or
        // onVerificationFailed. The 60-second value bounds how long Firebase waits for automatic
        // verification.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                number,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                verificationCallbacks);        // OnVerificationStateChangedCallbacks

    }

    private void setUpVerificationCallbacks() {
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        Log.d("verificationcom", "" + credential);
                        // verified at once, with no code to type: sign in as the code screen would
                        auth.signInWithCredential(credential).addOnCompleteListener(ForgotPasswordActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                progressbarlayout.setVisibility(View.INVISIBLE);
                                // On success the reset continues in
                                // ChangePasswordForPhoneActivity, which receives the email under
                                // the key emailOfUser2 rather than the emailOfUser key that
                                // onCodeSent uses.
                                if (task.isSuccessful()) {
                                    Intent intent = new Intent(ForgotPasswordActivity.this, ChangePasswordForPhoneActivity.class);
                                    intent.putExtra("emailOfUser2", emailOfUser);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(ForgotPasswordActivity.this, "Error!!" + task.getException(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Log.d("forgotpassword", "onVerificationFailed", e);
                        progressbarlayout.setVisibility(View.INVISIBLE);

                        // Exception types map to three toasts: invalid credentials, too many
                        // requests, and any other error shown with its own text.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            Toast.makeText(getApplicationContext(), "Please enter a valid code", Toast.LENGTH_SHORT).show();
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            Toast.makeText(getApplicationContext(), "Too many requests, please try again later", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error!!" + e, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken token) {
                        // The SMS verification code has been sent; move on to the screen
                        // where the user enters it.
                        Log.d("forgotpassword", "onCodeSent:" + verificationId);

                        // The verificationId reaches the app only through this callback, so it is
                        // passed on here. finish() then closes this screen so that Back does not
                        // return to it.
                        progressbarlayout.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent(ForgotPasswordActivity.this, EmailConfirmationCodeActivity.class);
                        intent.putExtra("verificationId", verificationId);
                        intent.putExtra("emailOfUser", emailOfUser);
                        startActivity(intent);
                        finish();


                    }
                };
    }

    /**
     * Fails only on an exactly empty string, since nothing is trimmed, so text made only of spaces
     * passes. On failure it also hides the overlay the click handler showed.
     */
    public boolean checkField(EditText field) {
        String fieldVal = field.getText().toString();

        if (fieldVal.equalsIgnoreCase("") && fieldVal != null) {
            field.setError("Please fill this field");
            progressbarlayout.setVisibility(View.INVISIBLE);
            return false;
        } else {
            return true;

        }

    }


}
