// Stand-in for Realm's RealmResults: a live list of a query's matches, re-read after each write. Not the real library.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private List<E> rows;
    private int version = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        if (rows == null || version != query.realm.store.version) {
            version = query.realm.store.version;
            rows = query.run();
        }
        return rows;
    }

    @Override public E get(int location) {
        return rows().get(location);
    }

    @Override public int size() {
        return rows().size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.realm.addListener(this, listener);
    }

    public void removeAllChangeListeners() {
        query.realm.removeListener(this, null);
    }
}
