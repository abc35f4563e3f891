/*
 * Fills one row per message in a list, showing its timestamp, its text and the name of the other
 * party in the conversation. getView reuses the recycled row when one is given and otherwise
 * inflates the layout resource passed to the constructor. It then chooses the displayed name from
 * the message's sender, sender uid and receiver.
 */
package com.zalvenex.misc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.zalvenex.R;
import com.zalvenex.activity.MatchesDsipalyActivity;

import java.util.List;

public class MessagesDisplayAdapter extends ArrayAdapter<Message> {
    MatchesDsipalyActivity mContext;
    int mResource;
    List<Message> mdata;
    private static final int VIEW_TYPE_ME = 1;
    private static final int VIEW_TYPE_OTHER = 2;
    FirebaseAuth auth;
    String matchName;
    /**
     * Stores matchName; the three-argument constructor below leaves it null.
     */
    public MessagesDisplayAdapter(@NonNull MatchesDsipalyActivity mContext, int mResource, @NonNull List<Message> mdata, String matchName) {
        super(mContext, mResource, mdata);
        this.mContext = mContext;
        this.mdata = mdata;
        this.mResource = mResource;
        this.matchName = matchName; }

        public MessagesDisplayAdapter(@NonNull MatchesDsipalyActivity mContext, int mResource, @NonNull List<Message> mdata) {
        super(mContext, mResource, mdata);
        this.mContext = mContext;
        this.mdata = mdata;
        this.mResource = mResource;
    }

    @Override
    public  @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent){

        Message message = mdata.get(position);

        // Fetched on every call; when a message has a non-empty sender, the current user must be
        // signed in, since its uid is compared below.
        auth = FirebaseAuth.getInstance();

        View v = convertView;
        if(v == null){
            LayoutInflater iv = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = iv.inflate(mResource, parent, false);
        }
        TextView tvnameofthematchmade = v.findViewById(R.id.tvnameofthematchmade);
        TextView tvdateandtime = v.findViewById(R.id.tvdatetime);
        TextView tvmessagecontent = v.findViewById(R.id.tvmessagecontent);
        tvdateandtime.setText(message.getTimestamp());
        tvmessagecontent.setText(message.getMessage());

        // show the other party's name: the receiver if there is no sender or the current user sent it
        if(message.getSender() == null || "".equals(message.getSender()))
        {
            tvnameofthematchmade.setText(message.getReceiver());
        }
        else if(message.getSenderUid().equals(auth.getCurrentUser().getUid()))
        {
            tvnameofthematchmade.setText(message.getReceiver());
        }
        else
        {
            // Reached only when the sender is non-empty and its uid differs from the current
            // user's. For example, a message from uid A with sender "Ann", viewed by user B, shows
            // "Ann", while user A sees the receiver's name instead.
            tvnameofthematchmade.setText(message.getSender());
        }

        return v;
    }

}
