/*
 * Lets a user who signed in by phone set a new password for an email account, after both typed
 * passwords pass local checks. The click handler validates the two fields. It builds an email
 * credential from the email passed in the intent and the password saved in shared preferences, and
 * tries to link it to the current user. Then, on a background thread, it signs in with that
 * credential and updates the password. On success the new password replaces the saved one and the
 * login screen opens; on failure a toast shows the error.
 */
package com.zalvenex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zalvenex.R;

import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

public class ChangePasswordForPhoneActivity extends AppCompatActivity {

    EditText etnewpassword,etnewpasswordagain;
    Button btnok;

    FirebaseAuth auth;
    /**
     * Built once per click and used twice: first to link to the phone user, then to sign in on the
     * background thread.
     */
    AuthCredential authCredential;
    /**
     * Replaced by the signed-in email user on the background thread before its password is
     * changed.
     */
    FirebaseUser user;
    /**
     * Name of the preferences file; KEY_PASSWORD is the entry in it that holds the password, read
     * as the old one and rewritten after a successful update.
     */
    public static final String KEY_USER_DETAILS="key";
    public static final String KEY_PASSWORD="value";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ConstraintLayout progressbarlayout;

    /**
     * Email the credential is built for; it stays empty when the "emailOfUser2" extra is missing.
     */
    String emailOfUser="";
    String oldPassword="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_for_phone);

        etnewpassword=findViewById(R.id.etnewpassword);
        etnewpasswordagain=findViewById(R.id.etnewpasswordagain);

        btnok=findViewById(R.id.btnok);

        auth=FirebaseAuth.getInstance();
        user= FirebaseAuth.getInstance().getCurrentUser();

        sharedPreferences=getSharedPreferences(KEY_USER_DETAILS, Context.MODE_PRIVATE);

        // An empty string if no password was ever saved under KEY_PASSWORD.
        oldPassword=sharedPreferences.getString(KEY_PASSWORD,"");

        progressbarlayout=findViewById(R.id.progressbarlayout);

        if(getIntent().getExtras().getString("emailOfUser2")!=null){
            emailOfUser=getIntent().getExtras().getString("emailOfUser2");
        }

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // each check runs only if the previous one passed
                if (!checkField(etnewpassword)
                        || !checkField(etnewpasswordagain)
                        || !passwordValidation(etnewpassword.getText().toString(),etnewpasswordagain.getText().toString())
                        || !checkPasswordValidations(etnewpassword)
                        || !checkPasswordValidations(etnewpasswordagain))
                    return;

                // Shown before the network calls; hidden again in the success and failure
                // callbacks and by checkPasswordValidations.
                progressbarlayout.setVisibility(View.VISIBLE);
                // Pairs the target email with the saved old password, so the later sign-in
                // succeeds only while that password is still the account's current one.
                authCredential = EmailAuthProvider.getCredential(emailOfUser,oldPassword.toString());

                // The link result is never inspected. Tying the listener to this activity detaches
                // it when the activity stops.
                auth.getCurrentUser().linkWithCredential(authCredential)
                        .addOnCompleteListener(ChangePasswordForPhoneActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {

                                // whether the link took or the email is another account's, sign in to the email account and set its new password
                                {

                                    // Tasks.await blocks until the task ends, which must not
                                    // happen on the main thread, so the sign-in runs on a new
                                    // thread.
                                    Thread thread = new Thread(){
                                        @Override
                                        public void run() {

                                            try {
                                                // On a failed sign-in, await throws an
                                                // ExecutionException whose cause is the Firebase
                                                // error.
                                                user= Tasks.await(auth.signInWithCredential(authCredential)).getUser();

                                                // Listeners added without an executor run on the
                                                // main thread, so the view and toast calls inside
                                                // are allowed even though this call is made from the
                                                // background thread.
                                                user.updatePassword(etnewpassword.getText().toString())
                                                        .addOnCompleteListener(new OnCompleteListener<Void>(){

                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {

                                                                    progressbarlayout.setVisibility(View.INVISIBLE);
                                                                    Toast.makeText(getApplicationContext(),"Password updated succesfully",Toast.LENGTH_LONG).show();
                                                                    // commit writes synchronously, so the next visit to
                                                                    // this screen reads the new password as the old one.
                                                                    editor=sharedPreferences.edit();
                                                                    editor.putString(KEY_PASSWORD,etnewpassword.getText().toString());
                                                                    editor.commit();
                                                                    startActivity(new Intent(ChangePasswordForPhoneActivity.this,LoginActivity.class));
                                                                    finish();
                                                                }

                                                                else
                                                                {
                                                                    progressbarlayout.setVisibility(View.INVISIBLE);
                                                                    // Concatenating with "" turns the exception into its
                                                                    // toString text.
                                                                    Toast.makeText(getApplicationContext(),""+task.getException(),Toast.LENGTH_LONG).show();
                                                                }

                                                            }

                                                        });
                                            }

                                            catch (InterruptedException e) {
                                                e.printStackTrace();

                                            } catch (final ExecutionException e) {
                                                e.printStackTrace();
                                                // This catch runs on the background thread, so the
                                                // view and toast work is posted to the main thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressbarlayout.setVisibility(View.INVISIBLE);
                                                        // getCause unwraps the Firebase error from the
                                                        // ExecutionException.
                                                        Toast.makeText(getApplicationContext(),""+e.getCause(),Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }

                                        }

                                    };
                                    thread.start();

                                }

                            }

                        });
            }
        });
    }

    /**
     * Marks an empty field with an error and returns false. Any non-empty text passes, including
     * spaces only.
     */
    public boolean checkField(EditText e)
    {
        boolean validateCheck=true;
        String dataField=e.getText().toString();
        if(dataField.equalsIgnoreCase("") && dataField!=null )
        {
            e.setError("Please fill this field");
            return validateCheck=false;
        }
        return validateCheck;
    }

    /**
     * Compares exactly, so case matters. It shows a toast when the two differ and leaves the
     * overlay alone.
     */
    public boolean passwordValidation(String pass1,String pass2){

        boolean isValidPassword = false;

        if(pass1.equals(pass2)){
            isValidPassword=true;
        }else{
            Toast.makeText(
                    this, "Passwords do not match!",
                    Toast.LENGTH_SHORT).show();
        }
        return isValidPassword;
    }

    /**
     * Runs five checks in a fixed order and stops at the first failure, setting that message on
     * the field and hiding the overlay. For example, "Abcdefg1" fails the first check for lacking
     * a special character, while "Abcdef1!" passes all of them: it has "!", 8 characters, "A",
     * lowercase letters and "1".
     */
    public boolean checkPasswordValidations(EditText edt){

        boolean validatecheck=true;

        Pattern pattern;
        Pattern uppercase;
        Pattern lowercase;
        Pattern digit;
        // With CASE_INSENSITIVE this matches any character that is not a letter, digit or space,
        // so "!" or "_" counts as special but a space does not.
        final String PASSWORD_PATTERN = "[^a-z0-9 ]";

        pattern = Pattern.compile(PASSWORD_PATTERN, Pattern.CASE_INSENSITIVE);
        uppercase=Pattern.compile("[A-Z]");
        lowercase=Pattern.compile("[a-z]");
        digit=Pattern.compile("[0-9]");

        String password=edt.getText().toString();

        if(!pattern.matcher(password).find())//for special characters in password
        {
            edt.setError("Password must have atleast one specail character (!#$+*..)");
            progressbarlayout.setVisibility(View.INVISIBLE);
            return validatecheck=false;
        }

        // Both bounds are inclusive: 8 and 15 characters pass, while 7 and 16 fail.
        if(!(password.length()>=8 && password.length()<=15))//for password lenght
        {
            edt.setError("Password length must be between 8 -15 characters.");
            progressbarlayout.setVisibility(View.INVISIBLE);
            return validatecheck=false;
        }

        if(!uppercase.matcher(password).find())//for uppercase character in password
        {
            edt.setError("Password must have atleast one uppercase character.");
            progressbarlayout.setVisibility(View.INVISIBLE);
            return validatecheck=false;
        }

        if(!lowercase.matcher(password).find())//for lowercase character in password
        {
            edt.setError("Password must have atleast one lowercase character.");
            progressbarlayout.setVisibility(View.INVISIBLE);
            return validatecheck=false;
        }

        if(!digit.matcher(password).find())//for atleast one digit in password
        {
            edt.setError("Password must have atleast one number.");
            progressbarlayout.setVisibility(View.INVISIBLE);
            return validatecheck=false;
        }

        return validatecheck;
    }
}
