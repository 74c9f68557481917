// Stand-in for the Firebase Realtime Database client's DataSnapshot: an unchanging view of part of the in-memory tree. Not the real library.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Query query;
    private final Object value;

    DataSnapshot(Query query, Object value) {
        this.query = query;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return query.key();
    }

    /** Map, List, String, Long, Double or Boolean; null when there is no data. */
    public Object getValue() {
        return Values.toJava(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(value, valueType);
    }

    public DataSnapshot child(String path) {
        DatabaseReference ref = query.at(path);
        return new DataSnapshot(ref, Values.get(value, ref.path.subList(query.path.size(), ref.path.size())));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    /** In the query's order: by the orderByChild value when ordered, else by key. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<String, Object> map = Values.tree(value);
            for (String key : query.order(map)) children.add(new DataSnapshot(query.at(key), map.get(key)));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
