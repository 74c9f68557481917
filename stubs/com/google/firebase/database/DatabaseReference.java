// Stand-in for the Firebase Realtime Database client's DatabaseReference: a location in the in-memory tree. Not the real library.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(List<String> path) {
        super(path, null, null, null);
    }

    /** Slash-separated paths; empty segments (a trailing slash) are skipped. */
    public DatabaseReference child(String pathString) {
        return at(pathString);
    }

    public String getKey() {
        return key();
    }

    /** Replaces the data here; null (or an empty map) removes it. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().set(path, Values.toTree(value));
        return Tasks.forResult(null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        setValue(value);
        if (listener != null) FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    /** Runs the handler once on the current data; a success writes its result. */
    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        final Transaction.Result result = handler.doTransaction(new MutableData(db.get(path)));
        if (result.success) db.set(path, result.value);
        final DataSnapshot snapshot = new DataSnapshot(this, db.get(path));
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, result.success, snapshot);
            }
        });
    }
}
