/*
 * Holds one chat message or conversation record as plain fields with getters and setters, writes
 * its six chat fields out as a map, and compares by every field.
 */
package com.zalvenex.misc;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A chat message in "Messages", or a conversation record of "Matches" read back with the same
 * names. Serializable, so MessageActivity can hand the last one back in an Intent.
 */
public class Message implements Serializable {

    private String sender, receiver, senderUid, receiverUid, message, timestamp, userid;
    /**
     * Filled only when a record is read back; no setter here sets userid or unmatched.
     */
    private boolean unmatched;

    public Message() {
        // Required empty constructor for reading records
    }

    /**
     * Writes only the six chat fields; userid and unmatched stay out of the map even when they are
     * set.
     */
    public Map<String, Object> messageMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("sender", sender);
        result.put("receiver", receiver);
        result.put("senderUid", senderUid);
        result.put("receiverUid", receiverUid);
        result.put("message", message);
        result.put("timestamp", timestamp);
        return result;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getReceiverUid() {
        return receiverUid;
    }

    public void setReceiverUid(String receiverUid) {
        this.receiverUid = receiverUid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserid() {
        return userid;
    }

    public boolean isUnmatched() {
        return unmatched;
    }

    /**
     * Lists all eight fields in a fixed order, so equals and hashCode agree, and two messages that
     * differ only in unmatched compare unequal.
     */
    private Object[] values() {
        return new Object[]{sender, receiver, senderUid, receiverUid, message, timestamp, userid, unmatched};
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; null fields compare equal
        // to each other inside Arrays.equals.
        return o instanceof Message && Arrays.equals(values(), ((Message) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }
}
