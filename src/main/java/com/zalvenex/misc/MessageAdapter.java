/*
 * Shows chat messages in a RecyclerView as right-hand bubbles for the signed-in user's own
 * messages and left-hand bubbles for everyone else's. getItemViewType picks the side by comparing
 * a message's sender uid with the current Firebase user's uid. onCreateViewHolder inflates the
 * matching bubble layout and holder, and onBindViewHolder repeats the same comparison to cast the
 * holder and fill its name, time and text views. The message list is shared with the caller and
 * read by position on each call. A signed-in user is needed, because getCurrentUser() is
 * dereferenced directly.
 */
package com.zalvenex.misc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.zalvenex.R;
import com.zalvenex.activity.MessageActivity;

import java.util.ArrayList;

/**
 * The {@link MessageAdapter} is an adapter for a RecyclerView. With the help of the subclasses
 * {@link MyChatViewHolder} (own messages) and {@link OtherChatViewHolder} (other messages).
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes the caller makes to this list appear once the adapter is
     * notified.
     */
    ArrayList<Message> mData;
    MessageActivity mContext;
    /**
     * Type codes returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value would leave the created holder null.
     */
    private static final int VIEW_TYPE_ME = 1;
    private static final int VIEW_TYPE_OTHER = 2;
    /**
     * Holder for the right-hand bubble layout; it looks up its three text views once per inflated
     * view, so binding does no lookups.
     */
    public class MyChatViewHolder extends RecyclerView.ViewHolder {
        public MyChatViewHolder(View v, Context context) {
            super(v);
            tvchatmatchnameright = v.findViewById(R.id.tvchatmatchnameright);
            tvmatchmessageright = v.findViewById(R.id.tvmatchmessageright);
            tvdateandtimeright = v.findViewById(R.id.tvdateandtimeright);

        }
        TextView tvchatmatchnameright;
        TextView tvmatchmessageright;
        TextView tvdateandtimeright;

    }

    /**
     * Left-hand counterpart of MyChatViewHolder, built from the left_chat_bubble layout.
     */
    public class OtherChatViewHolder extends RecyclerView.ViewHolder {
        public OtherChatViewHolder(View v, Context context) {
            super(v);
            tvchatmatchnameleft = v.findViewById(R.id.tvchatmatchnameleft);
            tvmatchmessageleft = v.findViewById(R.id.tvmatchmessageleft);
            tvdateandtimeleft = v.findViewById(R.id.tvdateandtimeleft);

        }
        TextView tvchatmatchnameleft;
        TextView tvmatchmessageleft;
        TextView tvdateandtimeleft;
    }
    public MessageAdapter(MessageActivity context, ArrayList<Message> data)
    {
        mData = data;
        mContext = context;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolderToCreate = null;
        LayoutInflater inflater;
        inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType)
        {

            case VIEW_TYPE_ME:
                view = inflater.inflate(R.layout.right_chat_bubble, viewGroup, false);
                viewHolderToCreate = new MyChatViewHolder(view, mContext);
                break;
            case VIEW_TYPE_OTHER:
                view = inflater.inflate(R.layout.left_chat_bubble, viewGroup, false);
                viewHolderToCreate = new OtherChatViewHolder(view, mContext);
                break;
        }
        return viewHolderToCreate;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Uses the same test as getItemViewType, so the holder built for this position matches the
        // cast chosen here. TextUtils.equals returns false when the sender uid is null, which
        // sends that message to the left bubble.
        if(TextUtils.equals(mData.get(i).getSenderUid(), FirebaseAuth.getInstance().getCurrentUser().getUid()))
        {
            configureMyChatViewHolder((MyChatViewHolder) viewHolder, i);
        }

        else
        {
            configureOtherChatViewHolder((OtherChatViewHolder) viewHolder, i);
        }
    }
    /**
     * Fills the right bubble from the message at this position: sender name, timestamp string and
     * message text, shown as stored with no formatting.
     */
    private void configureMyChatViewHolder(MyChatViewHolder myChatViewHolder, int position) {
        Message chat_message = mData.get(position);

        myChatViewHolder.tvchatmatchnameright.setText(chat_message.getSender());
        myChatViewHolder.tvdateandtimeright.setText(chat_message.getTimestamp());
        myChatViewHolder.tvmatchmessageright.setText(chat_message.getMessage());
    }
    private void configureOtherChatViewHolder(OtherChatViewHolder otherChatViewHolder, int position) {
        Message chat_message = mData.get(position);

        otherChatViewHolder.tvchatmatchnameleft.setText(chat_message.getSender());
        otherChatViewHolder.tvdateandtimeleft.setText(chat_message.getTimestamp());
        otherChatViewHolder.tvmatchmessageleft.setText(chat_message.getMessage());
    }
    @Override
    public int getItemCount() {
        // A null list reports zero items instead of throwing, so the RecyclerView simply shows
        // nothing.
        if (mData != null) {
            return mData.size();
        } else return 0;
    }

    /**
     * Tells the Adapter which ViewHolder to use for the current item.
     * Messages sent by the current user get a {@link MyChatViewHolder},
     * all others a {@link OtherChatViewHolder}.
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.equals(mData.get(position).getSenderUid(), FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            return VIEW_TYPE_ME;
        } else {
            return VIEW_TYPE_OTHER;
        }
    }
}
