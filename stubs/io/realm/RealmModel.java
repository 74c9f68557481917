// Stand-in for Realm's RealmModel marker interface. Not the real library.
package io.realm;

public interface RealmModel {
}
