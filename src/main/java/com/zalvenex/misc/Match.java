package com.zalvenex.misc;

import java.util.HashMap;
import java.util.Map;

/**
 * A conversation record of "Matches". Its names are Message's, so the same records read back as
 * either class.
 */
public class Match {

    private String receiver, message, timestamp, userid, receiverUid;
    private boolean unmatched;

    public Match() {
        // Required empty constructor for reading records
    }

    public Match(String receiver, String message, String timestamp, String userid, String receiverUid, boolean unmatched) {
        this.receiver = receiver;
        this.message = message;
        this.timestamp = timestamp;
        this.userid = userid;
        this.receiverUid = receiverUid;
        this.unmatched = unmatched;
    }

    public Map<String, Object> matchMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("receiver", receiver);
        result.put("message", message);
        result.put("timestamp", timestamp);
        result.put("userid", userid);
        result.put("receiverUid", receiverUid);
        result.put("unmatched", unmatched);
        return result;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiverUid() {
        return receiverUid;
    }
}
