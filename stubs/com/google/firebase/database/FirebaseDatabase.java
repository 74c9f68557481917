// Stand-in for the Firebase Realtime Database client: an in-memory JSON tree loaded from the file named by the system property firebase.database.file. Not the real library.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    public static final String FILE_PROPERTY = "firebase.database.file";

    private static FirebaseDatabase instance;

    private final List<Registration> registrations = new ArrayList<>();
    private final List<List<String>> denied = new ArrayList<>();
    private Object root;

    private FirebaseDatabase() {
    }

    /**
     * No FirebaseApp needs to be set up first, unlike Firebase, whose getInstance throws when the
     * default app is not initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.root = load();
        }
        return instance;
    }

    /** For tests starting afresh: drops every listener and reads the file named by FILE_PROPERTY again. */
    public static synchronized void reloadFromFile() {
        FirebaseDatabase db = getInstance();
        db.registrations.clear();
        db.denied.clear();
        db.root = load();
    }

    /** For tests: reads at or under path are refused from now on, as the server's rules refuse them; their listeners get onCancelled. */
    public static synchronized void deny(String path) {
        getInstance().denied.add(getInstance().getReference(path).path);
    }

    private static Object load() {
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null || !new File(file).isFile()) return null;
        try {
            return Values.toTree(new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8")));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read the database file " + file, e);
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    Object get(List<String> path) {
        return Values.get(root, path);
    }

    /** Writes value (tree form) at path, then tells every listener whose data it changed. */
    void set(List<String> path, Object value) {
        root = Values.put(root, path, 0, value);
        for (Registration r : new ArrayList<>(registrations)) {
            List<String> p = r.query.path;
            boolean touched = p.size() <= path.size() ? path.subList(0, p.size()).equals(p) : p.subList(0, path.size()).equals(path);
            if (touched) r.update(r.query.read());
        }
    }

    void register(Query query, final Object listener, boolean once) {
        // Only listeners added after deny are refused; ones already registered keep getting data,
        // whereas Firebase cancels a listener when the server's rules come to refuse its read.
        for (List<String> d : denied) {
            if (query.path.size() >= d.size() && query.path.subList(0, d.size()).equals(d)) {
                final DatabaseError error = new DatabaseError("Permission denied");
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener instanceof ValueEventListener) ((ValueEventListener) listener).onCancelled(error);
                        else ((ChildEventListener) listener).onCancelled(error);
                    }
                });
                return;
            }
        }
        Registration r = new Registration(query, listener, once);
        registrations.add(r);
        if (listener instanceof ValueEventListener) {
            r.last = query.read();
            r.postValue();
        } else {
            r.update(query.read());
        }
    }

    void unregister(List<String> path, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.query.path.equals(path)) registrations.remove(r);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One listener on one query; last is the data it was last told about. */
    private class Registration {

        final Query query;
        final Object listener;
        final boolean once;
        Object last;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        void update(Object now) {
            Object old = last;
            if (now == null ? old == null : now.equals(old)) return;
            last = now;
            if (listener instanceof ValueEventListener) {
                postValue();
                return;
            }
            Map<String, Object> before = old instanceof Map ? Values.tree(old) : Collections.<String, Object>emptyMap();
            Map<String, Object> after = now instanceof Map ? Values.tree(now) : Collections.<String, Object>emptyMap();
            for (String key : before.keySet()) {
                if (!after.containsKey(key)) postChild(3, key, before.get(key), null);
            }
            String previous = null;
            // No onChildMoved is ever posted, even when an ordered child's position changes;
            // Firebase sends onChildMoved in that case.
            for (String key : query.order(after)) {
                if (!before.containsKey(key)) {
                    postChild(1, key, after.get(key), previous);
                } else if (!before.get(key).equals(after.get(key))) {
                    postChild(2, key, after.get(key), previous);
                }
                previous = key;
            }
        }

        void postValue() {
            final DataSnapshot snapshot = new DataSnapshot(query, last);
            post(new Runnable() {
                @Override
                public void run() {
                    if (!registrations.contains(Registration.this)) return;
                    if (once) registrations.remove(Registration.this);
                    ((ValueEventListener) listener).onDataChange(snapshot);
                }
            });
        }

        /** kind: 1 added, 2 changed, 3 removed. */
        void postChild(final int kind, String key, Object value, final String previous) {
            final DataSnapshot snapshot = new DataSnapshot(query.at(key), value);
            post(new Runnable() {
                @Override
                public void run() {
                    if (!registrations.contains(Registration.this)) return;
                    ChildEventListener l = (ChildEventListener) listener;
                    if (kind == 1) {
                        l.onChildAdded(snapshot, previous);
                    } else if (kind == 2) {
                        l.onChildChanged(snapshot, previous);
                    } else {
                        l.onChildRemoved(snapshot);
                    }
                }
            });
        }
    }
}
