/*
 * A small in-memory replacement for the Firebase Realtime Database server library, written for
 * this app; not the real SDK. One tree per process; writes apply at once; every listener answer is
 * posted to the main thread. Values are kept as String, Boolean, Long, Double and Map.
 *
 * Test hook (never called by app code): FirebaseDatabase.resetForTests() empties the tree and
 * drops every listener, since Robolectric keeps static state between tests.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // The tree is copied on write, so a value once read never changes under a snapshot.
    private Object root;
    private int generation;
    private final List<Listener> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    public static void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.root = null;
            INSTANCE.generation++;
            INSTANCE.listeners.clear();
        }
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /**
     * Paths in one update are written one after another in map order, even where one path holds
     * another; Firebase rejects such an update.
     */
    void write(Map<List<String>, Object> writes) {
        synchronized (this) {
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                // Keys go unchecked here, though Firebase rejects keys containing '.', '#', '$',
                // '[' or ']'.
                root = with(root, w.getKey(), 0, normalize(w.getValue()));
            }
            for (Listener l : listeners) {
                schedule(l);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map
                ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object child = with(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            return normalize(map);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // A bean is stored by its properties, as Firebase does.
        return normalize(new ObjectMapper().convertValue(value, Map.class));
    }

    synchronized void listen(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        Listener l = new Listener();
        l.query = query;
        l.value = value;
        l.child = child;
        l.generation = generation;
        if (!once) {
            listeners.add(l);
        }
        schedule(l);
    }

    // Drops every registration of the listener, and any answer already posted to it.
    synchronized void unlisten(Object listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        for (Listener l : new ArrayList<>(listeners)) {
            if (l.value == listener || l.child == listener) {
                listeners.remove(l);
                l.generation = -1;
            }
        }
    }

    private void schedule(final Listener l) {
        if (l.pending) {
            return;
        }
        l.pending = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(l);
            }
        });
    }

    private void deliver(Listener l) {
        DataSnapshot snapshot;
        synchronized (this) {
            l.pending = false;
            if (l.generation != generation) {
                return;
            }
            snapshot = l.query.snapshot();
            if (l.value != null && l.delivered && equal(snapshot.value, l.last)) {
                return;
            }
            l.delivered = true;
            l.last = snapshot.value;
        }
        if (l.value != null) {
            l.value.onDataChange(snapshot);
            return;
        }
        String previousKey = null;
        Set<String> keys = new HashSet<>();
        // Only onChildAdded is ever called; changed, removed or moved children raise nothing,
        // unlike Firebase, which calls onChildChanged, onChildRemoved and onChildMoved.
        for (DataSnapshot c : snapshot.getChildren()) {
            if (!l.childKeys.contains(c.getKey())) {
                l.child.onChildAdded(c, previousKey);
            }
            keys.add(c.getKey());
            previousKey = c.getKey();
        }
        l.childKeys = keys;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static class Listener {
        Query query;
        ValueEventListener value;
        ChildEventListener child;
        int generation;
        boolean pending;
        boolean delivered;
        Object last;
        Set<String> childKeys = new HashSet<>();
    }
}
