/*
 * Shows the plan table and runs subscription purchases through the in-app billing helper. onCreate
 * starts the helper; once it is ready, a purchases-updated receiver is registered and inventory is
 * queried. The inventory listener records the current plan SKU and whether it auto-renews, then
 * stores in preferences whether a stored paid plan has lapsed. Tapping a plan view sets flag and
 * opens a two-option dialog; the dialog callback maps the tap through flag to a SKU and launches
 * the purchase, passing the current SKU as the one to replace. A successful purchase stores the
 * SKU as chosenplan, which the next onCreate uses to highlight that plan and lock the others.
 */
package com.zalvenex.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvenex.R;
import com.zalvenex.Util.IabBroadcastReceiver;
import com.zalvenex.Util.IabHelper;
import com.zalvenex.Util.IabResult;
import com.zalvenex.Util.Inventory;
import com.zalvenex.Util.Purchase;
import com.zalvenex.misc.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for plan taps, for purchase-update broadcasts and for every dialog
 * it builds, so both onClick overloads share the flag and SKU fields below.
 */
public class PlansTableActivity extends AppCompatActivity implements View.OnClickListener,IabBroadcastReceiver.IabBroadcastListener,DialogInterface.OnClickListener {

    TextView tvfree,tvbasic,tvstudent,tvsmartlovechoice;
    FirebaseAuth auth;
    FirebaseDatabase database;
    DatabaseReference myRef;
    /**
     * Plan of the open dialog: 0 basic, 1 student, 2 smart; set on each tap and read by the dialog
     * callback to turn item positions into SKUs.
     */
    int flag=0;
    IInAppBillingService mService;
    IabHelper mHelper;
    SharedPreferences sharedPreferences;
    SharedPreferences sharedPreferences1;
    User userplan;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * True when any of the six subscription SKUs is owned and passes the payload check, whether or
     * not it renews; also set true after a purchase.
     */
    boolean mSubscribedToSmartLove=false;
    /**
     * Starts true; the inventory query sets it false only when no owned SKU is auto-renewing.
     */
    boolean mAutoRenewEnabled=true;
    /**
     * First auto-renewing SKU found, checked basic, student, smart with monthly before yearly;
     * empty when none. Sent as the SKU to replace when switching plans.
     */
    String mSmartloveSku="";
    /**
     * The six choice fields hold SKUs only after that plan's purchase-options dialog is built, and
     * every dialog click clears them, so the callback reads them only in that window.
     */
    String mChoiceBasicMonthly="";
    String mChoiceStudentMonthly="";
    String mChoiceSmartMonthly="";
    String mChoiceBasicYearly="";
    String mChoiceStudentYearly="";
    String mChoiceSmartYearly="";
    /**
     * SKU that the dialog callback hands to the purchase flow; reset to empty after each launch.
     */
    String mSelectedSubscription="";
    /**
     * Name of the preferences file holding chosenplan, which is either a purchased SKU or free.
     */
    public static final String KEY_CHOSEN_PLAN= "keyForchosenPlan";
    /**
     * Name of the preferences file whose subcancelled entry holds the string true or false,
     * written after each inventory query.
     */
    public static final String KEY_CANCELLED_SUBSCRIPTION="cancelledsubscription";
    static final int RC_REQUEST=10001;//(arbitrary)request code for purchase flow
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans_table);

        tvfree=findViewById(R.id.tvfree);
        tvbasic=findViewById(R.id.tvbasic);
        tvstudent=findViewById(R.id.tvstudent);
        tvsmartlovechoice=findViewById(R.id.tvsmartlovechoice);
        tvstudent.setOnClickListener(this);
        tvfree.setOnClickListener(this);
        tvbasic.setOnClickListener(this);
        tvsmartlovechoice.setOnClickListener(this);
        auth=FirebaseAuth.getInstance();
        database=FirebaseDatabase.getInstance();
        myRef=database.getReference("Users");
         sharedPreferences=getSharedPreferences(KEY_CHOSEN_PLAN,Context.MODE_PRIVATE);
        sharedPreferences1=getSharedPreferences(KEY_CANCELLED_SUBSCRIPTION,Context.MODE_PRIVATE);
        // Restores the highlight from the stored plan before billing setup, so the screen shows
        // the last known choice without waiting for inventory.
        if(!sharedPreferences.getString("chosenplan","").isEmpty()) {
            disableOtherPlansAndChangeColorOfSelectedPlan(sharedPreferences.getString("chosenplan",""));
        }
        // A lapsed marker from an earlier inventory check overrides the stored SKU with free; the
        // marker itself is rewritten only after the next inventory query completes.
        if(sharedPreferences1.getString("subcancelled","").equals("true")){

                tvfree.setTextColor(Color.BLUE);
                sharedPreferences.edit().putString("chosenplan","free").apply();

        }



        mHelper=new IabHelper(this,"YOUR_BASE64_ENCODED_PUBLIC_KEY");

        mHelper.enableDebugLogging(true);

        // Setup is asynchronous, so the receiver and the first inventory query are made only
        // inside the success callback, after billing is ready.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
            //Callback for when setup process is finished
            public void onIabSetupFinished(IabResult result) {
                if(!result.isSuccess()){
                    //Oh noes,there was a problem

                    complain("Problem setting up in app billing");
                    return;
                }
                //have we already been disposed?
                if(mHelper==null) return;
                // Registered only after setup, so purchase-update broadcasts trigger
                // receivedBroadcast and a fresh query; onDestroy unregisters it only if it exists.
                mBroadcastReceiver =new IabBroadcastReceiver(PlansTableActivity.this);
                IntentFilter broadcastfilter=new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver,broadcastfilter);
                //IAB is fully set up .Now ,let's get an inventory of stuff we own
                try{
                    // The result arrives later in mGotInventoryListener, which fills the SKU and
                    // subscription fields.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }catch (IabHelper.IabAsyncInProgressException e){
                    // The helper runs one async operation at a time; a query that overlaps another
                    // is reported, not queued.
                    complain("Error querying inventory.Another async in progress");

                }

            }

        });
        ServiceConnection mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    Bundle ownedItems = mService.getPurchases(3, "com.zalvenex", "subs", null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Each plan view sets flag before its dialog opens, so the shared dialog callback knows
        // which plan's SKUs to use.
        if(view==tvbasic) {
            flag=0;
            onBasicButtonClicked(view,0);
        }
        else{
            if(view==tvstudent) {
                flag=1;
                //added edu emaily check just to make sure that the users who selected student plan have edu email address or not
        myRef.orderByChild("userid").equalTo(auth.getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot data:dataSnapshot.getChildren()){
                userplan=data.getValue(User.class);
                    if(userplan.getEmail().matches("([a-z0-9][-a-z0-9_\\+\\.]*[a-z0-9])@([a-z0-9][-a-z0-9\\.]*[a-z0-9]\\.(edu))"))
                    {
                        tvstudent.setEnabled(true);
                        onStudentButtonClicked(view,1);
                    }
                else{
                Toast.makeText(getApplicationContext(),"You need to have '.edu' email address for the student plan",Toast.LENGTH_LONG).show();
                tvstudent.setEnabled(false);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

            }
            else{
                if(view==tvsmartlovechoice) {
                    flag=2;
                    onSmartButtonClicked(view,2);

                }

            }
        }
    }

    @Override
    public void receivedBroadcast() {
        try{
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }catch(IabHelper.IabAsyncInProgressException e){
            complain("Error querying inventory.Another async in progress");

        }
    }
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener=new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // onDestroy nulls the helper, so a result arriving after that is ignored.
            if(mHelper==null) return;
            if(result.isFailure()){
                complain("Failed to query inventory");

                return;

            }
            Purchase basicMonthly;
            Purchase studentMonthly;
            Purchase smartMonthly;
            Purchase basicYearly;
            Purchase studentYearly;
            Purchase smartYearly;
            basicMonthly=inv.getPurchase("basic_monthly");
            studentMonthly=inv.getPurchase("student_monthly");
            smartMonthly=inv.getPurchase("smart_monthly");
            basicYearly=inv.getPurchase("basic_yearly");
            studentYearly=inv.getPurchase("student_yearly");
            smartYearly=inv.getPurchase("smart_yearly");
            // The first renewing SKU in this order wins; for example, owning a renewing
            // basic_yearly and a non-renewing smart_monthly gives basic_yearly with auto-renew
            // true.
            if(basicMonthly!=null && basicMonthly.isAutoRenewing()){
                mSmartloveSku="basic_monthly";
                mAutoRenewEnabled=true;
            }
            else if(studentMonthly!=null && studentMonthly.isAutoRenewing()){
                mSmartloveSku="student_monthly";
                mAutoRenewEnabled=true;
            }
            else if(smartMonthly!=null && smartMonthly.isAutoRenewing()){
                mSmartloveSku="smart_monthly";
                mAutoRenewEnabled=true;
            }
            else if(basicYearly!=null && basicYearly.isAutoRenewing()){
                mSmartloveSku="basic_yearly";
                mAutoRenewEnabled=true;
            }
            else if(studentYearly!=null && studentYearly.isAutoRenewing()){
                mSmartloveSku="student_yearly";
                mAutoRenewEnabled=true;
            }
            else if(smartYearly!=null && smartYearly.isAutoRenewing()){
                mSmartloveSku="smart_yearly";
                mAutoRenewEnabled=true;
            }

            else {
                // Owning only non-renewing subscriptions also lands here, leaving the SKU empty
                // while the subscribed flag below can still be true.
                mSmartloveSku="";
                mAutoRenewEnabled=false;
            }
            // Any owned SKU counts, renewing or not, since the payload check returns true for
            // every purchase.
            mSubscribedToSmartLove=(basicMonthly!=null && verifyDeveloperPayload(basicMonthly)) || (studentMonthly!=null && verifyDeveloperPayload(studentMonthly)) || (smartMonthly!=null && verifyDeveloperPayload(smartMonthly)) || (basicYearly!=null && verifyDeveloperPayload(basicYearly)) || (studentYearly!=null && verifyDeveloperPayload(studentYearly)) || (smartYearly!=null && verifyDeveloperPayload(smartYearly));
            updateUi();
            setWaitScreen(false);
            // Must run after both flags are set, because the lapsed check reads them.
            checkIfSubscriptionIsActiveOrNot();
        }
    };
    /**
     * Builds the basic plan's dialog when index is 0. If the user has a renewing subscription, it
     * lists change targets; otherwise it lists purchase options and sets the basic SKU fields for
     * the dialog callback.
     */
    public void onBasicButtonClicked(View arg0,int index) {
        if(index==0) {
            if (!mHelper.subscriptionsSupported()) {
                complain("Subscription not supported on your device yet");
                return;

            }
            CharSequence[] options;
            if (mSubscribedToSmartLove && mAutoRenewEnabled) {
                // show subscription options (cancel / upgrade)
                options = new CharSequence[2];
                if (mSmartloveSku.equals("basic_monthly")) {
                    options[0] = "Student Plan Monthly $3.99";
                    options[1] = "Smart Plan Monthly $5.99";
                } else if (mSmartloveSku.equals("basic_yearly")) {
                    options[0] = "Student Plan Yearly $40";
                    options[1] = "Smart Plan Yearly $60";
                }

            } else {
                // show purchase options
                options = new CharSequence[2];
                options[0] = "Monthly $4.99";
                options[1] = "Yearly $50";
                // Read by the dialog callback and cleared right after it launches the purchase.
                mChoiceBasicMonthly="basic_monthly";
                mChoiceBasicYearly="basic_yearly";
            }


            alertDialog(options);
        }


    }

    /**
     * Handles every item and button press from the plan dialogs. An item press (0 or 1) picks that
     * SKU for the current flag. BUTTON_POSITIVE, a negative constant, falls back to the monthly
     * SKU when nothing is picked. Every call ends by launching the purchase flow and clearing the
     * choice fields; for example, tapping Yearly in the basic purchase dialog sets basic_yearly
     * and launches it straight away.
     */
    public void onClick(DialogInterface dialog, int item) {
        if(flag==0) {
            if (item == 0) {
                //Basic Monthly$4.99
                mSelectedSubscription=mChoiceBasicMonthly;

            } else if (item == 1) {
                //Basic yearly $50
                mSelectedSubscription=mChoiceBasicYearly;


            } else if (item == DialogInterface.BUTTON_POSITIVE) {
                if(TextUtils.isEmpty(mSelectedSubscription))
                    mSelectedSubscription=mChoiceBasicMonthly;
            }
        }
        else if(flag==1){
            if(item==0){
                //student monthly
                mSelectedSubscription=mChoiceStudentMonthly;
            }
            else if(item==1){
                //student yearly
                mSelectedSubscription=mChoiceStudentYearly;
            }
            else if (item == DialogInterface.BUTTON_POSITIVE) {
                if(TextUtils.isEmpty(mSelectedSubscription))
                    mSelectedSubscription=mChoiceStudentMonthly;
            }

        }
        else if(flag==2){
            if(item==0){
                //smart plan monthly
                mSelectedSubscription=mChoiceSmartMonthly;
            }
            else if(item==1){
                //smart plan yearly
                mSelectedSubscription=mChoiceSmartYearly;
            }
            else if (item == DialogInterface.BUTTON_POSITIVE) {
                if(TextUtils.isEmpty(mSelectedSubscription))
                    mSelectedSubscription=mChoiceSmartMonthly;
            }


        }
        List<String> oldSkus=null;
        // The current subscription is passed as the SKU to replace only if it differs: current
        // basic_monthly with basic_yearly selected gives oldSkus [basic_monthly], while
        // reselecting basic_monthly leaves it null, a plain purchase.
        if(!TextUtils.isEmpty(mSmartloveSku) && !mSmartloveSku.equals(mSelectedSubscription)){

            oldSkus=new ArrayList<String>();
            oldSkus.add(mSmartloveSku);

        }
        setWaitScreen(true);
        try {

            // The result comes back through onActivityResult to the helper, which calls
            // mPurchaseFinishedListener for RC_REQUEST; the empty last argument is the developer
            // payload.
            mHelper.launchPurchaseFlow(this,mSelectedSubscription,"subs",oldSkus,RC_REQUEST,mPurchaseFinishedListener,"");
        }catch(IabHelper.IabAsyncInProgressException e){
            complain("Error launching purchase flow. Another async operation in progress");
            setWaitScreen(false);
        }
        // Cleared right after each launch, so every dialog must set its choice fields again before
        // the next selection.
        mSelectedSubscription="";
        mChoiceBasicMonthly="";
        mChoiceBasicYearly="";
        mChoiceSmartMonthly="";
        mChoiceSmartYearly="";
        mChoiceStudentYearly="";
        mChoiceStudentMonthly="";

    }
    /**
     * For a purchase that succeeds and passes the payload check, any of the six known SKUs is
     * stored as chosenplan and becomes the current subscription; failures show an alert and stop.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener=new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // if we were disposed of in the meantime,quit
            if(mHelper==null) return;
            if(result.isFailure()){
                complain("Encountered an error while purchasing. Please report this on play store");
                setWaitScreen(false);
                return;
            }
            if(!verifyDeveloperPayload(info)){
                complain("Error purchasing ,Aunthenticity verification failed");
                setWaitScreen(false);
                return;
            }
            if(info.getSku().equals("basic_monthly") || info.getSku().equals("basic_yearly") || info.getSku().equals("student_monthly") || info.getSku().equals("student_yearly") ||info.getSku().equals("smart_monthly") || info.getSku().equals("smart_yearly")){
                alert("Thank you for subcribing");
                sharedPreferences.edit().putString("chosenplan",info.getSku()).apply();
                if(info.getSku().isEmpty()){

                    sharedPreferences.edit().putString("chosenplan","free").apply();

                }


                // Updates the in-memory state directly instead of re-querying inventory; the
                // stored chosenplan affects the plan highlight only on the next onCreate.
                mSubscribedToSmartLove=true;
                mAutoRenewEnabled=info.isAutoRenewing();
                mSmartloveSku=info.getSku();
                updateUi();
                setWaitScreen(false);

            }
        }
    };

    /** Verifies the developer payload of a purchase . */
    boolean verifyDeveloperPayload(Purchase p){
        // The payload is read but never compared; the method returns true for every purchase.
        String payload =p.getDeveloperPayload();

        /*
        * TODO: verify that the developer payload of the purchase is correct. It will be
        *the same one that you sent when initiating the purchase.
        *
        * WARNING:Locally generating a random string when starting a purchase and
        * verifying it here might seem like a good approach ,but this will fail in the
        * case where the user purchases an item on one device and then uses your app on
        * a different device, because on the second device ,you will not have access to
        * the random string you generated

         */

        return true;
    }
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener=new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            updateUi();
            setWaitScreen(false);

        }
    };

    private void updateUi(){


    }
    /**
     * Adds the Error prefix directly in front of the message and shows it through alert.
     */
    private void complain(String message){
        alert("Error"+message);
    }
    private void alert(String message){
        // A modal dialog whose single OK button only dismisses it; it needs this activity to still
        // be showing.
        AlertDialog.Builder bld=new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK",null);

        AlertDialog alertDialog=bld.create();
        alertDialog.show();
    }
    /**
     * Nulls the helper after disposal, so pending callbacks, which check for null first, return
     * early.
     */
    protected void onDestroy(){
        super.onDestroy();
        if(mBroadcastReceiver!=null){
            unregisterReceiver(mBroadcastReceiver);
        }
        if(mHelper!=null){
            mHelper.disposeWhenFinished();
            mHelper=null;
        }

    }
    private void setWaitScreen(boolean set){

    }
    /**
     * Purchase results must reach the helper to complete the purchase flow; anything it does not
     * handle goes to default handling, and after destroy the result is dropped.
     */
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        if(mHelper==null) return;
        if(!mHelper.handleActivityResult(requestCode,resultCode,data)){
            super.onActivityResult(requestCode,resultCode,data);
        }

    }
    /**
     * Mirrors the basic handler for index 1: change labels for a renewing student SKU, otherwise
     * purchase options with the student SKU fields set.
     */
    public void onStudentButtonClicked(View arg0,int index) {
        if(index==1) {
            if (!mHelper.subscriptionsSupported()) {
                complain("Subscription not supported on your device yet");
                return;

            }
            CharSequence[] options;
            if (mSubscribedToSmartLove && mAutoRenewEnabled) {
                // show subscription options (cancel / upgrade)
                options = new CharSequence[2];
                if (mSmartloveSku.equals("student_monthly")) {
                    options[0] = "Basic Plan Monthly $3.99";
                    options[1] = "Smart Plan Monthly $5.99";
                } else if (mSmartloveSku.equals("student_yearly")) {
                    options[0] = "Basic Plan Yearly $40";
                    options[1] = "Smart Plan Yearly $60";
                }

            } else {
                // show purchase options
                options = new CharSequence[2];
                options[0] = "Monthly $3.99";
                options[1] = "Yearly $40";
                mChoiceStudentMonthly = "student_monthly";
                mChoiceStudentYearly = "student_yearly";
            }


            alertDialog(options);
        }

    }
    /**
     * Mirrors the basic handler for index 2: change labels for a renewing smart SKU, otherwise
     * purchase options with the smart SKU fields set.
     */
    public void onSmartButtonClicked(View arg0, int index) {

        if(index==2) {
            if (!mHelper.subscriptionsSupported()) {
                complain("Subscription not supported on your device yet");
                return;

            }
            CharSequence[] options;
            if (mSubscribedToSmartLove && mAutoRenewEnabled) {
                // show subscription options (cancel / upgrade)
                options = new CharSequence[2];
                if (mSmartloveSku.equals("smart_monthly")) {
                    options[0] = "Basic Plan Monthly $3.99";
                    options[1] = "Student Plan Monthly $5.99";
                } else if (mSmartloveSku.equals("smart_yearly")) {
                    options[0] = "Basic Plan Yearly $40";
                    options[1] = "Student Plan Yearly $60";
                }

            } else {
                // show purchase options
                options = new CharSequence[2];
                options[0] = "Monthly $5.99";
                options[1] = "Yearly $60";
                mChoiceSmartMonthly = "smart_monthly";
                mChoiceSmartYearly = "smart_yearly";
            }


            alertDialog(options);
        }


    }
    /**
     * The title follows both flags: not subscribed gives the purchase title, subscribed without
     * renewal gives reactivate, subscribed and renewing gives change. Item 0 is only drawn as
     * checked and fires no callback, so Continue without a tap relies on the monthly fallback in
     * onClick.
     */
    private void alertDialog(CharSequence[] options){
        String title ;
        if(!mSubscribedToSmartLove){
            //show purchase options
            title="Select your subscription";

        }
        else{
            if(!mAutoRenewEnabled){
                title="To reactivate your subscription, select your subscription";

            }
            else{
                //show subscription options (cancel / upgrade)
                title="To change your subscription, select your new subscription";

            }

        }
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(title).setSingleChoiceItems(options,0,this)
                .setPositiveButton("Continue",this)
                .setNegativeButton("Cancel",this);
        AlertDialog dialog=builder.create();
        dialog.show();
    }
    /**
     * Resets free to black, colors the stored plan's view blue and makes the other two paid views
     * unclickable; any other value, such as free, only resets the free color.
     */
    private void disableOtherPlansAndChangeColorOfSelectedPlan(String plan){


        tvfree.setTextColor(Color.BLACK);

        if(plan.equals("student_monthly") || plan.equals("student_yearly")){

            tvbasic.setClickable(false);
            tvsmartlovechoice.setClickable(false);
            tvstudent.setTextColor(Color.BLUE);

        }
        else{
            if(plan.equals("smart_monthly") || plan.equals("smart_yearly")){

                tvbasic.setClickable(false);
                tvstudent.setClickable(false);
                tvsmartlovechoice.setTextColor(Color.BLUE);


            }
            else{
                if(plan.equals("basic_monthly") || plan.equals("basic_yearly")) {
                    tvsmartlovechoice.setClickable(false);
                    tvstudent.setClickable(false);
                    tvbasic.setTextColor(Color.BLUE);

                }


            }

        }


    }
    /**
     * Marks the plan lapsed when nothing is owned or renewing yet a paid plan is stored:
     * chosenplan basic_monthly with an empty inventory writes true, and the next onCreate then
     * switches the stored plan to free. Every other case writes false.
     */
    private void checkIfSubscriptionIsActiveOrNot(){

        if(!mSubscribedToSmartLove && !mAutoRenewEnabled && !sharedPreferences.getString("chosenplan","").isEmpty() && !sharedPreferences.getString("chosenplan","").equals("free")){
            sharedPreferences1.edit().putString("subcancelled","true").apply();

        }
        else{
            sharedPreferences1.edit().putString("subcancelled","false").apply();


        }


    }
}
