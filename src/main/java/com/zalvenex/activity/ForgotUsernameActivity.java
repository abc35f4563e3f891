/*
 * Emails a registered user their username. The button handler validates the typed address, finds
 * users whose email equals it in the Users node of the Realtime Database, and builds an HTML
 * message from each match's name and username. SendMailTask sends the mail over SMTP with JavaMail
 * on a background thread, because the send blocks on the network and Android rejects network calls
 * on the main thread. The handler and the task share the to, subject, messagebody and session
 * fields, which must all be set before execute() is called. The progressbarlayout overlay is shown
 * during the lookup and hidden by the failure handlers and by the task's result.
 */
package com.zalvenex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvenex.R;
import com.zalvenex.misc.User;

import java.io.IOException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

public class ForgotUsernameActivity extends AppCompatActivity {
    EditText etemailaddress;
    Button btnsendusername;
    private String fname = "";
    FirebaseDatabase database;
    User user;
    DatabaseReference myRef;
    private String fusername;
    FirebaseAuth auth;
    /**
     * Built in the lookup callback and read by SendMailTask, so it stays null until a matching
     * user is found.
     */
    Session session = null;
    private String subject, to, messagebody = "";
    ConstraintLayout progressbarlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_username);
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        myRef = database.getReference("Users");
        etemailaddress = findViewById(R.id.etemailaddress);
        btnsendusername = findViewById(R.id.btnsendusername);
        progressbarlayout=findViewById(R.id.progressbarlayout);
        btnsendusername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass before the overlay appears. Each check sets its own error
                // on the field when it fails.
                if (checkField(etemailaddress) == true) {
                    if (checkEmail(etemailaddress) == true) {
                        progressbarlayout.setVisibility(View.VISIBLE);

                        // The query uses the typed text as it is, and equalTo matches exactly, so
                        // an address typed in different letter case from the stored one finds no
                        // user.
                        myRef.orderByChild("email").equalTo(etemailaddress.getText().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // Each matching record starts its own SendMailTask. The tasks
                                    // read the shared fields when they run, so with duplicate
                                    // records they may all send the last record's message.
                                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                                        user = data.getValue(User.class);
                                        fusername = user.getUsername();
                                         fname = user.getName();
                                        to = etemailaddress.getText().toString();
                                        subject="SMARTLOVE - Username recovery ";
                                        // htmlEncode escapes markup characters so a name or
                                        // username cannot change the HTML body. String.valueOf
                                        // turns a null value into the text null rather than
                                        // failing.
                                        messagebody = "Dear "+TextUtils.htmlEncode(String.valueOf(fname))+",<br>Your username is " +TextUtils.htmlEncode(String.valueOf(fusername))+".<br><br>Thanks<br>Smart Love Team";
                                        Properties props = new Properties();
                                        //Configuring properties for gmail, unless the system properties name another server
                                        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
                                        // Both the SSL socket port and the SMTP port come from the
                                        // same mail.smtp.port property, so an override keeps them
                                        // equal. With no override both are 465, the implicit-TLS
                                        // SMTP port, which is why the socket factory is set to
                                        // SSLSocketFactory.
                                        props.put("mail.smtp.socketFactory.port", System.getProperty("mail.smtp.port", "465"));
                                        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                                        props.put("mail.smtp.auth", "true");
                                        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));

                                        //Creating a new session
                                        session = Session.getInstance(props,
                                                new Authenticator() {
                                                    //Authenticating with the password the mail.smtp.password setting holds
                                                    @Override
                                                    protected PasswordAuthentication getPasswordAuthentication() {
                                                        return new PasswordAuthentication("noreply@mail.example", System.getProperty("mail.smtp.password"));
                                                    }
                                                });

                                        //Sending the mail in the background
                                        new SendMailTask().execute();
                                    }
                                } else {
                                    Toast.makeText(ForgotUsernameActivity.this, "Please enter registered email address", Toast.LENGTH_SHORT).show();
                                    progressbarlayout.setVisibility(View.INVISIBLE);
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(ForgotUsernameActivity.this, "Error!!" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                progressbarlayout.setVisibility(View.INVISIBLE);
                            }
                        });

                    }
                }
            }
        });
    }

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

    public boolean checkEmail(EditText email) {
        // String.matches must match the whole text. That text is a local part of letters, digits,
        // dots, underscores or hyphens, then @, then one or more dot-ended labels of letters,
        // digits or hyphens, then letters only. A plus sign in the local part, or a host with no
        // dot, fails.
        boolean isValid = email.getText().toString().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+");
        if (isValid==true) {
            return true;
        } else {
            email.setError("Enter a valid email address");
            progressbarlayout.setVisibility(View.INVISIBLE);
            return false;

        }
    }

    /**
     * Runs the SMTP send on a background thread and reports back on the main thread.
     * doInBackground returns null on success and the exception text on failure, and onPostExecute
     * branches on that value.
     */
    class SendMailTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                InternetAddress toAddress = new InternetAddress(to);

                // The message is bound to the session built in the lookup callback, whose
                // Authenticator supplies credentials when Transport.send connects. The body is set
                // as a text/html data source so its br tags render as line breaks, and that data
                // source's constructor can throw the IOException caught below.
                MimeMessage message = new MimeMessage(session);


                //Setting sender address
                message.setFrom(new InternetAddress("noreply@mail.example"));
                //Adding receiver
                message.setRecipient(Message.RecipientType.TO, toAddress);
                //Adding subject
                message.setSubject(subject);
                //Adding message
                message.setDataHandler(new DataHandler(new ByteArrayDataSource(messagebody, "text/html")));
                // Transport.send connects, authenticates, sends and closes, and it blocks until it
                // is done, which is why it runs in doInBackground.
                Transport.send(message);

            } catch (AddressException e) {
                e.printStackTrace();
                return e.toString();
            } catch (MessagingException e) {
                e.printStackTrace();
                return e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result is always error text. The screen stays open with the overlay
            // hidden so the user can try again.
            if (result != null) {
                Toast.makeText(getApplicationContext(), "Message not sent: " + result, Toast.LENGTH_SHORT).show();
                progressbarlayout.setVisibility(View.INVISIBLE);
                return;
            }

            Toast.makeText(getApplicationContext(), "Message sent", Toast.LENGTH_SHORT).show();
            progressbarlayout.setVisibility(View.INVISIBLE);
            startActivity(new Intent(ForgotUsernameActivity.this,UsernameSentConfirmationActivity.class));
            finish();
        }
    }


}
