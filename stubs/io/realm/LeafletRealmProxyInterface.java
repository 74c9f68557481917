// Stand-in for the accessor interface Realm generates for Leaflet: the realmGet$/realmSet$ methods the model implements. Not the real library.
package io.realm;

public interface LeafletRealmProxyInterface {
    String realmGet$company();
    long realmGet$id();
    String realmGet$localUri();
    String realmGet$name();
    long realmGet$timestamp();
    void realmSet$company(String company);
    void realmSet$id(long id);
    void realmSet$localUri(String localUri);
    void realmSet$name(String name);
    void realmSet$timestamp(long timestamp);
}
