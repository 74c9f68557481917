// Stand-in for Realm's RealmQuery: field conditions over one model class of an in-memory store. Not the real library.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Matches objects whose field holds this value (numbers compare by value). */
    public RealmQuery<E> equalTo(String field, Object value) {
        fields.add(field);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return run().size();
    }

    List<E> run() {
        List<E> rows = new ArrayList<>();
        synchronized (realm.store) {
            for (Object object : realm.store.table(clazz)) {
                if (matches(object)) {
                    // Realm returns proxies, but this stub hands back the stored objects
                    // themselves, so every query points each match at this Realm.
                    realm.manage(object);
                    rows.add(clazz.cast(object));
                }
            }
        }
        return rows;
    }

    private boolean matches(Object object) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = Realm.fieldValue(object, fields.get(i));
            Object wanted = values.get(i);
            boolean same = actual instanceof Number && wanted instanceof Number
                    ? ((Number) actual).doubleValue() == ((Number) wanted).doubleValue()
                    : actual == null ? wanted == null : actual.equals(wanted);
            if (!same) return false;
        }
        return true;
    }
}
