// Stand-in for Realm's generated-proxy interface; this store keeps plain objects, so nothing implements it. Not the real library.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
