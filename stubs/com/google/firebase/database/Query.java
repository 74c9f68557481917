// Stand-in for the Firebase Realtime Database client's Query: a path of the in-memory tree, optionally ordered by a child and limited to a range. Not the real library.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final List<String> path;
    private final List<String> orderBy;
    private final Double start;
    private final Double end;

    Query(List<String> path, List<String> orderBy, Double start, Double end) {
        this.path = Collections.unmodifiableList(path);
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String childPath) {
        return new Query(path, Values.path(Collections.<String>emptyList(), childPath), start, end);
    }

    /** Children whose ordering value is at or after value (numbers sort after null and booleans). */
    public Query startAt(double value) {
        return new Query(path, orderBy, value, end);
    }

    public Query endAt(double value) {
        return new Query(path, orderBy, start, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().register(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().register(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().register(this, listener, false);
        return listener;
    }

    /** Removes the listener from every query on this path, as the app removes it through the plain reference. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().unregister(path, listener);
    }

    /** Everything is in memory, so it is always synced. */
    public void keepSynced(boolean keepSynced) {
    }

    DatabaseReference at(String childPath) {
        return new DatabaseReference(Values.path(path, childPath));
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The data at this path, less the children outside the range. */
    Object read() {
        Object node = FirebaseDatabase.getInstance().get(path);
        if ((start == null && end == null) || !(node instanceof Map)) return node;
        TreeMap<String, Object> out = new TreeMap<>(Values.KEYS);
        for (Map.Entry<String, Object> e : Values.tree(node).entrySet()) {
            Object value = orderValue(e.getValue());
            if ((start == null || Values.compare(value, start) >= 0) && (end == null || Values.compare(value, end) <= 0)) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** Child keys in key order, or by the orderByChild value (ties in key order). */
    List<String> order(final Map<String, Object> children) {
        List<String> keys = new ArrayList<>(children.keySet());
        if (orderBy != null) {
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Values.compare(orderValue(children.get(a)), orderValue(children.get(b)));
                }
            });
        }
        return keys;
    }

    private Object orderValue(Object child) {
        return orderBy == null ? child : Values.get(child, orderBy);
    }
}
