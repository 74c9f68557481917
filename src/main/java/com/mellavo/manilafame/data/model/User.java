/*
 * Holds a user's profile as a Realm object and moves it between Realm, the Firebase Realtime
 * Database and Firebase Auth. parse builds an unmanaged copy from a database snapshot.
 * updateUserLocal merges edits into the first User row in Realm. toMap turns the profile into the
 * map that updateUserFirebaseDb writes, and updateUserFirebase copies the full name into the Auth
 * display name. setSpeakerId derives the organizer flag from the id it is given, so every path
 * through it, including both setData overloads and updateUserLocal, recomputes isOrganizer.
 */
package com.mellavo.manilafame.data.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets Firebase skip snapshot keys that have no matching field when it maps data onto this class.
 */
@IgnoreExtraProperties
public class User extends RealmObject {

    public static final String TAG = User.class.getSimpleName();
    private static final String USERS_NODE = "users/attendee";
    /**
     * Root path returned by getUserDbNode, under which each user's data sits in a child keyed by
     * user id.
     */
    private static final String ADMIN_NODE = "users/admin";

    public static final int USER_PAID = 1;
    public static final int USER_OVERRIDE = 2;
    public static final int USER_UNPAID = 3;

    private String firstName;
    private String lastName;
    /**
     * Derived from firstName and lastName by setFullName and has no public setter.
     */
    private String fullName;
    private String email;
    private String company;
    private String contactNumber;
    private String businessNature;
    private String namePrefix;
    private String country;
    /**
     * When set through setSpeakerId, holds the id with the "organizer" marker stripped and
     * recorded in isOrganizer instead; parse stores the raw value.
     */
    private String speakerId;
    private String role;
    private boolean isOrganizer;

    /**
     * Realm needs a public no-argument constructor; objects built with it stay unmanaged, outside
     * any Realm.
     */
    public User() {

    }

    /**
     * Builds an unmanaged User, passing "" and false as the fallback values to the parser. Fields
     * are assigned directly, so speakerId is kept as stored and isOrganizer comes from its own key
     * rather than being derived by setSpeakerId.
     */
    public static User parse(DataSnapshot dataSnap) {
        User user = new User();
        user.firstName = EESYJsonParser.toString(dataSnap, "firstName", "");
        user.lastName = EESYJsonParser.toString(dataSnap, "lastName", "");
        user.fullName = EESYJsonParser.toString(dataSnap, "fullName", "");
        user.email = EESYJsonParser.toString(dataSnap, "email", "");
        user.company = EESYJsonParser.toString(dataSnap, "company", "");
        user.contactNumber = EESYJsonParser.toString(dataSnap, "contactNumber", "");
        user.businessNature = EESYJsonParser.toString(dataSnap, "businessNature", "");
        user.namePrefix = EESYJsonParser.toString(dataSnap, "namePrefix", "");
        user.country = EESYJsonParser.toString(dataSnap, "country", "");
        user.speakerId = EESYJsonParser.toString(dataSnap, "speakerId", "");
        user.role = EESYJsonParser.toString(dataSnap, "role", "");
        user.isOrganizer = EESYJsonParser.toBool(dataSnap, "isOrganizer", false);
        return user;
    }

    /**
     * Passes the current speakerId back through setSpeakerId, which re-derives isOrganizer from
     * it, so a stored id without "organizer" in it leaves isOrganizer false even if it was true
     * before.
     */
    public void setData(String firstName,
                        String lastName,
                        String email,
                        String company,
                        String contactNumber,
                        String businessNature,
                        String namePrefix,
                        String country,
                        String role) {
        setData(firstName,
                lastName,
                email,
                company,
                contactNumber,
                businessNature,
                namePrefix,
                country,
                getSpeakerId(),
                role);
    }

    public void setData(String firstName,
                        String lastName,
                        String email,
                        String company,
                        String contactNumber,
                        String businessNature,
                        String namePrefix,
                        String country,
                        String speakerId,
                        String role) {
        setFirstName(firstName);
        setLastName(lastName);
        setEmail(email);
        setCompany(company);
        setContactNumber(contactNumber);
        setBusinessNature(businessNature);
        setNamePrefix(namePrefix);
        setCountry(country);
        setSpeakerId(speakerId);
        setRole(role);
        // Runs last so fullName reflects the names set just above.
        setFullName();
    }

    /**
     * Delegates with a null speakerId, which the full overload turns into "". setSpeakerId then
     * leaves the stored id as it was but sets isOrganizer to false.
     */
    public static User updateUserLocal(final Realm realm,
                                       final String firstName,
                                       final String lastName,
                                       final String emailAddress,
                                       final String company,
                                       final String contactNumber,
                                       final String businessNature,
                                       final String namePrefix,
                                       final String country,
                                       final String role) {
        return updateUserLocal(realm,
                firstName,
                lastName,
                emailAddress,
                company,
                contactNumber,
                businessNature,
                namePrefix,
                country,
                null,
                role);
    }
    /**
     * Merges the values into the first User row in Realm inside one synchronous transaction,
     * creating the row if none exists. It returns that row re-read after commit, so the result is
     * a managed object.
     */
    public static User updateUserLocal(final Realm realm,
                                       final String firstName,
                                       final String lastName,
                                       final String emailAddress,
                                       final String company,
                                       final String contactNumber,
                                       final String businessNature,
                                       final String namePrefix,
                                       final String country,
                                       final String speakerId,
                                       final String role) {


        DebugLog.w(TAG, "updateUserLocal firstName:" + ((firstName == null) ? "NULL" : firstName) +
                "|lastName:" +  ((lastName == null)? "NULL" : lastName) +
                "|emailAddress:" +  ((emailAddress == null)? "NULL" : emailAddress) +
                "|company:" +  ((company == null)? "NULL" : company) +
                "|contactNumber:" +  ((contactNumber == null)? "NULL" : contactNumber) +
                "|speakerId:" + ((speakerId == null)? "NULL" : speakerId) +
                "|role:" + ((role == null)? "NULL" : role) + "***");

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only the first row is read or created, so repeated calls update that same row
                // instead of adding rows.
                User user = realm.where(User.class).findFirst();

                if (user == null) {
                    user = realm.createObject(User.class);
                }

                // Null or empty names and email keep their stored values, so a partial update
                // cannot blank them.
                if (!TextUtils.isEmpty(firstName)) {
                    user.setFirstName(firstName);
                }

                if (!TextUtils.isEmpty(lastName)) {
                    user.setLastName(lastName);
                }

                // Recomputed after both names so it matches what is now stored, e.g. a stored
                // first name "Ana" plus a new last name "Cruz" gives "Ana Cruz".
                user.setFullName();

                if (!TextUtils.isEmpty(emailAddress)) {
                    user.setEmail(emailAddress);
                }
                // Unlike the names above, company and contact number are always overwritten, with
                // "" for null or empty input.
                user.setCompany((TextUtils.isEmpty(company)) ? "" : company);
                user.setContactNumber((TextUtils.isEmpty(contactNumber)) ? "" : contactNumber);

                // These three are written as given, so a null argument clears the stored value.
                user.setBusinessNature(businessNature);
                user.setNamePrefix(namePrefix);
                user.setCountry(country);

                // Empty input becomes "", which keeps the stored speakerId but sets isOrganizer to
                // false.
                user.setSpeakerId((TextUtils.isEmpty(speakerId)) ? "" : speakerId);
                user.setRole((TextUtils.isEmpty(role)) ? "" : role);

            }
        });

        // Read again after the transaction because the object built inside execute is not
        // reachable here.
        return realm.where(User.class).findFirst();
    }

    /**
     * Joins the non-empty names with one space: "Ana" and "Cruz" give "Ana Cruz", a lone last name
     * "Cruz" gives " Cruz" with a leading space, and two empty names give "".
     */
    private void setFullName() {
        this.fullName = "";

        if(!TextUtils.isEmpty(this.firstName)) {
            this.fullName += firstName;
        }

        if(!TextUtils.isEmpty(this.lastName)) {
            this.fullName += (" " + lastName);
        }

        DebugLog.w(TAG, "setFullName fullName:" + fullName + "***");

    }

    public String getFullName() {
        return fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        DebugLog.w(TAG, "setFirstName firstName:" + ((firstName == null)? "NULL" : firstName) + "***");
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        DebugLog.w(TAG, "setLastName lastName:" + ((lastName == null)? "NULL" : lastName) + "***");
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        DebugLog.w(TAG, "setEmail email:" + ((email == null)? "NULL" : email) + "***");
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        DebugLog.w(TAG, "setCompany company:" + ((company == null)? "NULL" : company) + "***");
        this.company = company;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        DebugLog.w(TAG, "setContactNumber contactNumber:" + ((contactNumber == null)? "NULL" : contactNumber) + "***");
        this.contactNumber = contactNumber;
    }

    public String getBusinessNature() {
        return businessNature;
    }

    public void setBusinessNature(String businessNature) {
        this.businessNature = businessNature;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    /*
     *   Handles speakerId given as a single value or as a ";"-separated pair with "organizer"
     */
    public void setSpeakerId(String speakerId) {
        DebugLog.w(TAG, "setSpeakerId speakerId:" + ((speakerId == null)? "NULL" : speakerId) + "***");

        // The flag comes from a substring test on the raw value, so null, "" or any value without
        // "organizer" sets it false.
        if(speakerId != null && speakerId.contains("organizer")) {
            setOrganizer(true);
        } else {
            setOrganizer(false);
        }

        // For a pair, the half that is not "organizer" is kept, so "organizer;S12" and
        // "S12;organizer" both store "S12". A pair where neither half equals "organizer", such as
        // "A;B", leaves the stored id unchanged.
        if(speakerId != null && speakerId.contains(";") && speakerId.split(";").length > 1) {
            if(speakerId.split(";")[0].contentEquals("organizer")) {
                this.speakerId = speakerId.split(";")[1];
            } else if(speakerId.split(";")[1].contentEquals("organizer")) {
                this.speakerId = speakerId.split(";")[0];
            }
        }
        else if(!TextUtils.isEmpty(speakerId) && !speakerId.contentEquals("organizer")) {
            // A single non-empty value other than "organizer" replaces the id. "organizer" alone,
            // null or "" keep the previous id.
            this.speakerId = speakerId;
        }

        DebugLog.w(TAG, "setSpeakerId speakerId:" + this.speakerId +
                "|isOrganizer:" + isOrganizer() + "***");

    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        DebugLog.w(TAG, "setRole role:" + ((role == null)? "NULL" : role) + "***");
        this.role = role;
    }

    /**
     * Logs on each read; toMap, print and equals read the field directly and do not log.
     */
    public boolean isOrganizer() {
        DebugLog.w(TAG, "isOrganizer:" + this.isOrganizer + "***");
        return isOrganizer;
    }

    public void setOrganizer(boolean organizer) {
        isOrganizer = organizer;
    }

    /**
     * Replaces everything under the uid child of mDb with toMap's values in one setValue, so any
     * child of that node not in the map is removed. The given listeners receive the write's
     * outcome.
     */
    public static void updateUserFirebaseDb(final FirebaseUser fbUser,
                                            final User user,
                                            DatabaseReference mDb,
                                            OnSuccessListener<Void> successListener,
                                            OnFailureListener failureListener) {

        // Add user to the DB
        Map<String, Object> userValues = user.toMap();
        mDb.child(fbUser.getUid()).setValue(userValues)
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener);
    }

    /**
     * Sets the Firebase Auth display name to the current fullName; the result is only logged, so a
     * failure never reaches the caller.
     */
    public static void updateUserFirebase(FirebaseUser user, final User appUser) {
        UserProfileChangeRequest request = new UserProfileChangeRequest.Builder()
                .setDisplayName(appUser.getFullName())
                .build();

        user.updateProfile(request).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                DebugLog.w(User.class.getSimpleName(), "onComplete");
            }
        });
    }

    /**
     * Attaches a persistent listener at the user's uid child of getUserDbNode() and returns that
     * reference so the caller can remove it later. Returns null without attaching anything when
     * user or its uid is null.
     */
    public static DatabaseReference addListener(FirebaseUser user,
                                                final ValueEventListener listener) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference(User.getUserDbNode());
        if (user != null && user.getUid() != null) {
            DatabaseReference userDbRef = db.child(user.getUid());
            // Add listener
            userDbRef.addValueEventListener(listener);
            return userDbRef;
        }
        return null;
    }

    /**
     * Writes the event's public fields under getUserDbNode()/userId/events/eventCode, so a second
     * event with the same code overwrites the first.
     */
    public static void addUserEvent(String userId,
                                    UserEvent event,
                                    DatabaseReference.CompletionListener completionListener) {
        DatabaseReference db = FirebaseDatabase
                .getInstance()
                .getReference(User.getUserDbNode());
        db.child(userId).child("events").child(event.eventCode).setValue(event, completionListener);
    }

    /**
     * Debug string in which an unset speakerId shows as "NULL" and other null fields print as
     * "null".
     */
    public String print() {
        return "firstName:" + getFirstName() +
                "|lastName:" + getLastName() +
                "|fullName:" + getFullName() +
                "|email:" + getEmail() +
                "|company:" + getCompany() +
                "|contactNumber:" + getContactNumber() +
                "|speakerId:" + ((getSpeakerId() != null)? getSpeakerId() : "NULL") +
                "|role:" + getRole() +
                "|isOrganizer:" + isOrganizer;
    }

    /**
     * Keys match those parse reads, so a map written by updateUserFirebaseDb can be read back with
     * parse.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("firstName", getFirstName());
        result.put("lastName", getLastName());
        result.put("fullName", getFullName());
        result.put("email", getEmail());
        result.put("company", getCompany());
        result.put("contactNumber", getContactNumber());
        result.put("businessNature", getBusinessNature());
        result.put("namePrefix", getNamePrefix());
        result.put("country", getCountry());
        result.put("speakerId", getSpeakerId());
        result.put("role", getRole());
        result.put("isOrganizer", isOrganizer);

        return result;
    }

    /**
     * Compares field by field but skips any field that is null on the argument, so an argument
     * whose strings are all null equals any User with the same isOrganizer. fullName is not
     * compared.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof User))
        {
            return false;
        }
        else
        {
            User user = (User) obj;
            if((user.getFirstName() != null && !user.getFirstName().equals(getFirstName())))
                return false;
            if((user.getLastName() != null && !user.getLastName().equals(getLastName())))
                return false;
            if((user.getEmail() != null && !user.getEmail().equals(getEmail())))
                return false;
            if((user.getCompany() != null && !user.getCompany().equals(getCompany())))
                return false;
            if((user.getContactNumber() != null && !user.getContactNumber().equals(getContactNumber())))
                return false;
            if((user.getBusinessNature() != null && !user.getBusinessNature().equals(getBusinessNature())))
                return false;
            if((user.getNamePrefix() != null && !user.getNamePrefix().equals(getNamePrefix())))
                return false;
            if((user.getCountry() != null && !user.getCountry().equals(getCountry())))
                return false;
            if((user.getSpeakerId() != null && !user.getSpeakerId().equals(getSpeakerId())))
                return false;
            if((user.getRole() != null && !user.getRole().equals(getRole())))
                return false;
            if((user.getSpeakerId() != null && !user.getSpeakerId().equals(getSpeakerId())))
                return false;
            if(user.isOrganizer != isOrganizer)
                return false;

            return true;
        }
    }

    /**
     * Returns the admin path, which addListener and addUserEvent use as the root for per-user
     * data.
     */
    public static String getUserDbNode() {
        return ADMIN_NODE;
    }
}
