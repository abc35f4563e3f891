/*
 * A small in-memory replacement for the Firebase Realtime Database server library, written for
 * this app; not the real SDK. A query: orderByChild, equalTo(String), limitToFirst, listeners.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    final String orderBy;
    final String equalTo;
    final int limit;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String equalTo, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    /**
     * A second orderByChild just replaces the first here, unlike the real SDK, which throws when
     * orderBy calls are combined.
     */
    public Query orderByChild(String path) {
        return new Query(db, this.path, path, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value, limit);
    }

    /**
     * Any limit is accepted here and 0 means no limit, unlike the real SDK, which throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToFirst(int limit) {
        return new Query(db, path, orderBy, equalTo, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(listener);
    }

    DataSnapshot snapshot() {
        Object value = db.read(path);
        if (orderBy == null && equalTo == null && limit == 0) {
            return new DataSnapshot(getRef(), value, null);
        }
        Map<String, Object> matching = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (DataSnapshot child : new DataSnapshot(getRef(), value, orderBy).getChildren()) {
                if (limit > 0 && matching.size() == limit) {
                    break;
                }
                if (equalTo == null || equalTo.equals(field(child.value, orderBy))) {
                    matching.put(child.getKey(), child.value);
                }
            }
        }
        return new DataSnapshot(getRef(), matching.isEmpty() ? null : matching, orderBy);
    }

    static Object field(Object node, String path) {
        if (path == null) {
            return null;
        }
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeAll(Arrays.asList(""));
        return keys;
    }
}
