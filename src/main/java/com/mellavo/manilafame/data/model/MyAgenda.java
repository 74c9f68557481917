/*
 * Keeps agenda entries in Realm, each a local copy of an exhibitor's details keyed by id.
 * createOrReturn looks up an entry or creates one. updateMyAgendaRealm checks each entry against
 * the Realtime Database with a one-time read. In each callback it either deletes the entry, when
 * the exhibitor node no longer exists, or copies the fresh Exhibitor fields into it.
 * removeNonExistentEntry performs the same delete directly. All field access goes through
 * realmGet$/realmSet$ accessors so that managed proxies can back them with stored data.
 */
package com.mellavo.manilafame.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.realm.MyAgendaRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

public class MyAgenda extends RealmObject implements BaseModel, MyAgendaRealmProxyInterface {

    /**
     * Lookup key for every query in this class. Entries are matched with equalTo("id", id), and
     * only the first match is used.
     */
    private String id;

    /**
     * The fields from here on mirror the exhibitor fields that updateMyAgendaRealm copies in.
     */
    private String boothNumber;
    private String firstName;
    private String lastName;
    private String name;
    private String webUrl;
    private String email;
    private String description;
    private String contactNumber;
    private String telNumber;
    private String logoUrl;
    private String country;
    /**
     * Order value, copied from the exhibitor's billing on each refresh.
     */
    private long billing;
    private String feedbackUrl;
    private String categoryLabel;
    private String material;

    public MyAgenda() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getBilling() {
        return realmGet$billing();
    }

    public void setBilling(long billing) {
        realmSet$billing(billing);
    }

    public String getBoothNumber() {
        return realmGet$boothNumber();
    }

    public void setBoothNumber(String boothNumber) {
        realmSet$boothNumber(boothNumber);
    }

    public String getCategoryLabel() {
        return realmGet$categoryLabel();
    }

    public void setCategoryLabel(String categoryLabel) {
        realmSet$categoryLabel(categoryLabel);
    }

    public String getContactNumber() {
        return realmGet$contactNumber();
    }

    public void setContactNumber(String contactNumber) {
        realmSet$contactNumber(contactNumber);
    }

    public String getCountry() {
        return realmGet$country();
    }

    public void setCountry(String country) {
        realmSet$country(country);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getFeedbackUrl() {
        return realmGet$feedbackUrl();
    }

    public void setFeedbackUrl(String feedbackUrl) {
        realmSet$feedbackUrl(feedbackUrl);
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    public void setFirstName(String firstName) {
        realmSet$firstName(firstName);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public void setLastName(String lastName) {
        realmSet$lastName(lastName);
    }

    public String getLogoUrl() {
        return realmGet$logoUrl();
    }

    public void setLogoUrl(String logoUrl) {
        realmSet$logoUrl(logoUrl);
    }

    public String getMaterial() {
        return realmGet$material();
    }

    public void setMaterial(String material) {
        realmSet$material(material);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getTelNumber() {
        return realmGet$telNumber();
    }

    public void setTelNumber(String telNumber) {
        realmSet$telNumber(telNumber);
    }

    public String getWebUrl() {
        return realmGet$webUrl();
    }

    public void setWebUrl(String webUrl) {
        realmSet$webUrl(webUrl);
    }

    /**
     * Must be called inside a Realm write transaction, because createObject writes to the Realm.
     * If an id has duplicate entries, findFirst returns only the first of them.
     */
    public static MyAgenda createOrReturn(Realm realm, String id) {
        MyAgenda myAgenda = realm.where(MyAgenda.class).equalTo("id", id).findFirst();
        if (myAgenda == null) {
            // createObject adds the row straight away; setId then gives it its key inside the same
            // transaction.
            myAgenda = realm.createObject(MyAgenda.class);
            myAgenda.setId(id);
        }
        return myAgenda;
    }

    /**
     * Returns at once; the work happens later, in one single-read callback per entry. The Realm
     * must still be open when each reply arrives. Entries are updated in the order the replies
     * come back, not in list order.
     */
    public static void updateMyAgendaRealm(List<MyAgenda> myAgendaList, final Realm realm, DatabaseReference databaseReference) {
        for (final MyAgenda data : myAgendaList) {
            // Skips entries that were deleted or whose Realm is closed, since reading them would
            // throw.
            if (!data.isValid()) {
                continue;
            }

            // The id is copied into a final String so that the callback never touches the managed
            // object, which may have been deleted by the time the reply arrives.
            final String id = data.getId();
            Exhibitor.queryByKeyOnce(databaseReference, id, new ValueEventListener() {
                @Override public void onDataChange(DataSnapshot dataSnapshot) {
                    // If the exhibitor node does not exist, the local entry with the same id is
                    // deleted.
                    if (!dataSnapshot.exists()) {
                        // Remove from realm
                        if (realm!=null && !realm.isClosed()) {
                            // The entry is looked up again by id inside the transaction rather
                            // than reused, so a row that was deleted meanwhile is simply skipped.
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {

                                    MyAgenda agenda = realm.where(MyAgenda.class).equalTo("id", id).findFirst();
                                    if (agenda != null) {
                                        agenda.deleteFromRealm();
                                    }
                                }
                            });
                        }
                    } else {
                        // The Realm may have been closed since the call. Writes happen only while
                        // it is open; otherwise the reply is dropped.
                        if (realm!=null && !realm.isClosed()) {
                            // Parsing happens before the transaction, so the write block only
                            // copies fields.
                            final Exhibitor exhibitor = Exhibitor.parse(dataSnapshot);
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    MyAgenda myAgenda = realm.where(MyAgenda.class).equalTo("id", id).findFirst();
                                    // For example, an exhibitor whose billing changed from 5 to 2
                                    // has its entry's billing set to 2 here, together with every
                                    // other copied field. The id is also overwritten with
                                    // exhibitor.id.
                                    if (myAgenda != null) {
                                        myAgenda.setBilling(exhibitor.billing);
                                        myAgenda.setBoothNumber(exhibitor.boothNumber);
                                        myAgenda.setCategoryLabel(exhibitor.categoryLabel);
                                        myAgenda.setContactNumber(exhibitor.contactNumber);
                                        myAgenda.setCountry(exhibitor.country);
                                        myAgenda.setDescription(exhibitor.description);
                                        myAgenda.setEmail(exhibitor.email);
                                        myAgenda.setFeedbackUrl(exhibitor.feedbackUrl);
                                        myAgenda.setFirstName(exhibitor.firstName);
                                        myAgenda.setId(exhibitor.id);
                                        myAgenda.setLastName(exhibitor.lastName);
                                        myAgenda.setLogoUrl(exhibitor.logoUrl);
                                        myAgenda.setMaterial(exhibitor.material);
                                        myAgenda.setName(exhibitor.name);
                                        myAgenda.setTelNumber(exhibitor.telNumber);
                                        myAgenda.setWebUrl(exhibitor.webUrl);
                                    }
                                }
                            });
                        }
                    }
                }

                // A failed or cancelled read leaves the entry unchanged.
                @Override public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }
    /**
     * Synchronous counterpart of the delete branch above: executeTransaction runs the block on the
     * calling thread. Nothing happens when the Realm is null or closed, or when it has no entry
     * with that id.
     */
    public static void removeNonExistentEntry(final String id, Realm realm) {
        if (realm!=null && !realm.isClosed()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override public void execute(Realm realm) {
                    MyAgenda myAgenda = realm.where(MyAgenda.class).equalTo("id", id).findFirst();
                    if (myAgenda != null) {
                        myAgenda.deleteFromRealm();
                    }

                }
            });
        }
    }

    /**
     * Backing accessors. On an unmanaged object they read and write the fields directly, and a
     * managed proxy overrides them to use the stored row. That is why the getters and setters
     * above call these rather than touching the fields.
     */
    public long realmGet$billing() {
        return billing;
    }

    public String realmGet$boothNumber() {
        return boothNumber;
    }

    public String realmGet$categoryLabel() {
        return categoryLabel;
    }

    public String realmGet$contactNumber() {
        return contactNumber;
    }

    public String realmGet$country() {
        return country;
    }

    public String realmGet$description() {
        return description;
    }

    public String realmGet$email() {
        return email;
    }

    public String realmGet$feedbackUrl() {
        return feedbackUrl;
    }

    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    public String realmGet$lastName() {
        return lastName;
    }

    public String realmGet$logoUrl() {
        return logoUrl;
    }

    public String realmGet$material() {
        return material;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$telNumber() {
        return telNumber;
    }

    public String realmGet$webUrl() {
        return webUrl;
    }

    public void realmSet$billing(long billing) {
        this.billing = billing;
    }

    public void realmSet$boothNumber(String boothNumber) {
        this.boothNumber = boothNumber;
    }

    public void realmSet$categoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public void realmSet$contactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void realmSet$country(String country) {
        this.country = country;
    }

    public void realmSet$description(String description) {
        this.description = description;
    }

    public void realmSet$email(String email) {
        this.email = email;
    }

    public void realmSet$feedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    public void realmSet$logoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void realmSet$material(String material) {
        this.material = material;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$telNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public void realmSet$webUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
