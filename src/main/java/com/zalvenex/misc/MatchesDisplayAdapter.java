package com.zalvenex.misc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvenex.R;
import com.zalvenex.activity.MatchesDsipalyActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists matched users. Each row shows the user's name and, once the database answers, their
 * profile picture.
 */
public class MatchesDisplayAdapter extends ArrayAdapter<User> {
    MatchesDsipalyActivity mContext;
    int mResource;
    List<User> mdata;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference profilePicturesRef;
    FirebaseAuth auth;
    public MatchesDisplayAdapter(@NonNull MatchesDsipalyActivity mContext, int mResource, @NonNull List<User> mdata) {
        super(mContext, mResource, mdata);
        this.mContext = mContext;
        this.mdata = mdata;
        this.mResource = mResource;
    }

    @Override
    public  @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent){

        final User user = mdata.get(position);
        auth = FirebaseAuth.getInstance();
        // The query below reads the "Profile Pictures" node once for every getView call, whether
        // or not the row was recycled.
        profilePicturesRef = database.getReference("Profile Pictures");

        // Only a null convertView is inflated. attachToRoot is false so the list itself attaches
        // the row.
        View v = convertView;
        if(v == null){
            LayoutInflater iv = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = iv.inflate(mResource, parent, false);
        }
            TextView tvnameofthematch = v.findViewById(R.id.tvnameofthematch); // text view in list of matches
            final ImageView imgmatchpic = v.findViewById(R.id.imgmatchpic); // image view in list of matches
            tvnameofthematch.setText(user.getName()); // setting text view
            // a recycled row drops the previous user's picture and pending load
            Picasso.get().cancelRequest(imgmatchpic);
            imgmatchpic.setImageResource(R.drawable.ic_picture);
            imgmatchpic.setTag(user.getUserid());
              // load the match's profile picture
              profilePicturesRef.orderByChild("userId").equalTo(user.getUserid()).addListenerForSingleValueEvent(new ValueEventListener() {
                  @Override
                  public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                      // Only children whose userId equals this user's id arrive here. With no
                      // match the image view keeps the placeholder.
                      for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                          ProfilePicture profilePicture = snapshot.getValue(ProfilePicture.class);
                          // Loads only while the row still shows this user. If several entries
                          // match, each one starts a load into the same image view.
                          if(profilePicture.getUserId().equals(imgmatchpic.getTag()))
                              Picasso.get().load(profilePicture.getUrl()).into(imgmatchpic);
                      }
                  }

                  @Override
                  public void onCancelled(@NonNull DatabaseError databaseError) {
                  }
              });

        return v;
    }
}
