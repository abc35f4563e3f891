/*
 * Signs a user in by username. The Users node is searched for a record whose username matches the
 * trimmed input; that record's email and the typed password go to Firebase email sign-in. On
 * success, the record's fields and the password are written to the preferences file named by
 * ChangePasswordForPhoneActivity.KEY_USER_DETAILS. The user field carries the record from the
 * database callback into signIn, so signIn runs only after it has been set. The next screen is
 * chosen by whether the email is verified, and the login screen then finishes.
 */
package com.zalvenex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvenex.R;
import com.zalvenex.misc.User;

/**
 * Looks the username up in "Users" for its email, then signs in with it. The user's record and
 * password are kept in preferences "key" for the screens that read them later.
 */
public class LoginActivity extends AppCompatActivity {
    EditText etusername, etpassword;
    Button btnlogin;
    TextView tvforgotpassword, tvforgotusername;
    ConstraintLayout progressbarlayout;
    FirebaseAuth auth;
    DatabaseReference myRef;
    SharedPreferences sharedPreferences;
    /**
     * Holds the record found by the last username lookup; signIn reads its email for
     * authentication and its profile fields for the preferences.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etusername = findViewById(R.id.etusername);
        etpassword = findViewById(R.id.etpassword);
        btnlogin = findViewById(R.id.btnlogin);
        tvforgotpassword = findViewById(R.id.tvforgotpassword);
        tvforgotusername = findViewById(R.id.tvforgotusername);
        progressbarlayout = findViewById(R.id.progressbarlayout);
        auth = FirebaseAuth.getInstance();
        myRef = FirebaseDatabase.getInstance().getReference("Users");
        // The same preferences file is written here and read by other screens through the
        // ChangePasswordForPhoneActivity key constants.
        sharedPreferences = getSharedPreferences(ChangePasswordForPhoneActivity.KEY_USER_DETAILS, MODE_PRIVATE);

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because && short-circuits, an empty username stops here before the password is
                // checked, so only the username field shows an error.
                if (checkField(etusername) && checkField(etpassword)) {
                    progressbarlayout.setVisibility(View.VISIBLE);
                    // Finds the records whose username child equals the trimmed input and reads
                    // them once, without keeping a listener.
                    myRef.orderByChild("username").equalTo(etusername.getText().toString().trim()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // If several records share the username, the loop leaves the last
                                // one in user.
                                for (DataSnapshot data : dataSnapshot.getChildren()) {
                                    user = data.getValue(User.class);
                                }
                                signIn();
                            } else {
                                Toast.makeText(LoginActivity.this, "Please enter a registered username", Toast.LENGTH_SHORT).show();
                                progressbarlayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }
        });

        tvforgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });

        tvforgotusername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotUsernameActivity.class));
            }
        });
    }

    private void signIn() {
        // Unlike the username, the password is sent exactly as typed, without trimming.
        final String password = etpassword.getText().toString();
        auth.signInWithEmailAndPassword(user.getEmail(), password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // The progress overlay is hidden on both outcomes before anything else happens.
                progressbarlayout.setVisibility(View.INVISIBLE);
                if (task.isSuccessful()) {
                    // apply writes in the background, and each successful sign-in overwrites every
                    // one of these keys with the looked-up record.
                    sharedPreferences.edit()
                            .putString("name", user.getName())
                            .putString("email", user.getEmail())
                            .putString("username", user.getUsername())
                            .putString("phonenumber", user.getPhonenumber())
                            .putString("age", user.getAge())
                            .putString("birthday", user.getBirthday())
                            .putString("gender", user.getGender())
                            .putString(ChangePasswordForPhoneActivity.KEY_PASSWORD, password)
                            .apply();
                    // An unverified email is checked on the next screen before the profile is set up
                    if (auth.getCurrentUser().isEmailVerified()) {
                        startActivity(new Intent(LoginActivity.this, AfterLoginActivity.class));
                    } else {
                        startActivity(new Intent(LoginActivity.this, EmailVerificationActivity.class));
                    }
                    // finish removes the login screen, so Back from the next screen does not
                    // return here.
                    finish();
                } else {
                    // Every unsuccessful task ends up in this branch and is shown as a wrong
                    // password.
                    Toast.makeText(LoginActivity.this, "Wrong password", Toast.LENGTH_SHORT).show();
                    etpassword.setError("Wrong password");
                }
            }
        });
    }

    /**
     * Only an exactly empty field fails: "  " passes this check, although for the username it is
     * then trimmed to an empty string for the query.
     */
    public boolean checkField(EditText field) {
        String fieldVal = field.getText().toString();

        if (fieldVal.equalsIgnoreCase("")) {
            field.setError("Please fill this field");
            return false;
        }
        return true;
    }
}
