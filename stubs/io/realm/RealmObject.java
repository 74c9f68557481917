// Stand-in for Realm's RealmObject: base of stored models, managed once a Realm created or returned it. Not the real library.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The Realm that last created or returned this object; null while unmanaged. */
    transient Realm realm;

    /** Unmanaged objects are valid; managed ones until deleted. */
    public final boolean isValid() {
        return realm == null || realm.store.contains(this);
    }

    public final void deleteFromRealm() {
        if (realm == null) throw new IllegalStateException("Object not managed by Realm");
        realm.checkInTransaction();
        synchronized (realm.store) {
            java.util.List<Object> table = realm.store.table(getClass());
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == this) {
                    table.remove(i);
                    realm.store.version++;
                    return;
                }
            }
        }
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (realm == null) throw new IllegalArgumentException("Only managed objects can have listeners");
        realm.addListener(this, listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (realm == null) throw new IllegalArgumentException("Only managed objects can have listeners");
        realm.removeListener(this, listener);
    }
}
