// Stand-in for the accessor interface Realm generates for DowloadingItem: the realmGet$/realmSet$ methods the model implements. Not the real library.
package io.realm;

public interface DowloadingItemRealmProxyInterface {
    String realmGet$fileName();
    long realmGet$id();
    int realmGet$type();
    void realmSet$fileName(String fileName);
    void realmSet$id(long id);
    void realmSet$type(int type);
}
