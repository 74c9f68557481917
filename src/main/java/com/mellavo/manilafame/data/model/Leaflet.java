/*
 * Realm-stored record of a leaflet: id, name, timestamp, local URI and company. Each public getter
 * and setter goes through a realmGet$/realmSet$ pair. On a plain object that pair reads or writes
 * the Java field directly, and a managed Realm proxy overrides it to use the stored row. Code
 * should therefore use the getters and setters rather than the fields.
 */
package com.mellavo.manilafame.data.model;

import io.realm.LeafletRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Leaflet extends RealmObject implements BaseModel, LeafletRealmProxyInterface {

    /**
     * Column names for Realm queries. Each must equal the matching field name; for example,
     * COL_LOCAL_URL is localUri.
     */
    public static final String COL_NAME = "name";
    public static final String COL_LOCAL_URL = "localUri";
    public static final String COL_COMPANY = "company";

    private long id;
    private String name;
    private long timestamp;
    private String localUri;
    private String company;

    public Leaflet() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Routed through realmGet$name so that a managed proxy can serve the stored value instead of
     * this field.
     */
    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getLocalUri() {
        return realmGet$localUri();
    }

    public void setLocalUri(String localUri) {
        realmSet$localUri(localUri);
    }

    public String getCompany() {
        return realmGet$company();
    }

    public void setCompany(String company) {
        realmSet$company(company);
    }

    /**
     * Plain field access, which is used as is for unmanaged objects; proxy subclasses override
     * these accessors.
     */
    @Override
    public String realmGet$company() {
        return company;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$localUri() {
        return localUri;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$company(String company) {
        this.company = company;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$localUri(String localUri) {
        this.localUri = localUri;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
