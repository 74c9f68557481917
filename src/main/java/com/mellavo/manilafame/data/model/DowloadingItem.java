/*
 * DowloadingItem is a Realm-stored record of a file name and a type code, and its realmGet$ and
 * realmSet$ methods implement the generated proxy interface by reading and writing the plain
 * fields.
 */
package com.mellavo.manilafame.data.model;

import io.realm.DowloadingItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class DowloadingItem extends RealmObject
        implements BaseModel, DowloadingItemRealmProxyInterface {

    /**
     * Field names used in Realm queries; they must match the field names below.
     */
    public static final String COL_FILENAME = "fileName";
    public static final String COL_TYPE = "type";

    /**
     * Values stored in the type field.
     */
    public static final int TYPE_BROCHURE = 0;
    public static final int TYPE_PRESENTATION = 1;

    public long id;
    public String fileName;
    public int type;

    /**
     * When Realm creates its proxy subclass, this binds the object to its Realm context; a plain
     * new instance skips this step.
     */
    public DowloadingItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
