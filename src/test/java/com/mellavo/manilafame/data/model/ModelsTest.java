/*
 * Checks the content models against the JSON tree in content.json. Each query test loads the file
 * into FirebaseDatabase, passes a Last listener to a model's query method and idles the main
 * looper so the single-value callback fires. It then parses the captured snapshot. The first test
 * also round-trips an Event and an Expert through their JSON form to check that cached copies keep
 * their fields, and that an empty object yields defaults. RealmModelsTest also calls loadContent.
 */
package com.mellavo.manilafame.data.model;

import android.app.Application;
import android.content.Context;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The models as the screens read them from the content database tree in content.json. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelsTest {

    /** Loads content.json into the database stand-in; returns the content root. */
    static DatabaseReference loadContent() {
        // The property names the file before reloadFromFile reads it. Callers get the MF child,
        // from which the model query methods start.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "src/test/resources/content.json");
        FirebaseDatabase.reloadFromFile();
        return FirebaseDatabase.getInstance().getReference("MF");
    }

    /** Keeps the last snapshot it was given. */
    static class Last implements ValueEventListener {
        /**
         * Stays null until onDataChange runs, so tests read it only after idling the main looper.
         */
        DataSnapshot snapshot;

        @Override public void onDataChange(DataSnapshot dataSnapshot) {
            snapshot = dataSnapshot;
        }

        /**
         * Cancellation is ignored, so a failed query leaves snapshot null and shows up as a
         * NullPointerException in the test.
         */
        @Override public void onCancelled(DatabaseError databaseError) {
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventPropertiesMapWithLocationAndStubAndSurviveTheCacheAsExpertsDo() throws Exception {
        Last properties = new Last();
        Event.queryOnce(loadContent(), properties);
        idleMainLooper();

        // getValue maps the snapshot onto Event, including the nested location and stub objects
        // checked below.
        Event event = properties.snapshot.getValue(Event.class);
        assertEquals("Manila FAME", event.name);
        assertEquals("World Trade Center", event.location.venue);
        assertEquals("VIP", event.stub.label);
        assertEquals(2, event.stub.value);
        assertTrue(event.isRegistrationClosed);

        // Screens get the properties back from their cached JSON.
        event.formMyScheduleUrl = "https://forms.example/mysched";
        // A field set after loading must survive getJSONObject and the JSONObjectWrapper
        // constructor, just as the fields read from the tree do.
        Event cached = new Event(new JSONObjectWrapper(event.getJSONObject().toString()));
        assertEquals("Pasay City", cached.location.address);
        assertEquals("VIP", cached.stub.getLabel());
        assertEquals(2, cached.stub.getValue());
        assertTrue(cached.isRegistrationClosed);
        assertEquals(3, cached.framesCount);
        assertEquals("https://forms.example/mysched", cached.formMyScheduleUrl);
        Expert expert = new Expert();
        expert.billing = 4;
        // Expert is checked the same way: billing 4 must come back from its own JSON round trip.
        assertEquals(4, new Expert(expert.getJSONObject()).billing);

        // With an empty object, location and stub are still expected to exist, with an empty
        // venue, a stub value of 0 and framesCount 1.
        Event bare = new Event(new JSONObjectWrapper("{}"));
        assertEquals("", bare.location.venue);
        assertEquals(0, bare.stub.getValue());
        assertEquals(1, bare.framesCount);
    }

    @Test
    public void snapshotParsersTakeKeysAndDefaults() {
        DatabaseReference root = loadContent();
        // All five queries are registered first, and the single idleMainLooper below delivers
        // every callback.
        Last exhibitor = new Last(), user = new Last(), update = new Last(), features = new Last(), filters = new Last();
        Exhibitor.queryByKey(root, "ex1", exhibitor);
        FirebaseDatabase.getInstance().getReference(User.getUserDbNode()).child("u1").addListenerForSingleValueEvent(user);
        LastUpdate.query(root, update, LastUpdate.KEY_NODE_AGENDA);
        Feature.queryInfoSettings(root, features);
        Filter.query(root, filters);
        idleMainLooper();

        Exhibitor ex1 = Exhibitor.parse(exhibitor.snapshot);
        assertEquals("ex1", ex1.id);
        assertEquals(5, ex1.billing);
        assertEquals("A-12", ex1.boothNumber);
        // For ex1 the test expects a missing contact number to parse as an empty string but a
        // missing tel number to stay null.
        assertEquals("", ex1.contactNumber);
        assertNull(ex1.telNumber);

        User ana = User.parse(user.snapshot);
        assertEquals("Ana Cruz", ana.getFullName());
        assertEquals("", ana.getCompany());
        assertTrue(ana.isOrganizer());

        assertEquals(1551398400000L, LastUpdate.parse(update.snapshot).updateTimestamp);

        // Each feature is parsed from its own child of the info settings snapshot; partner is
        // expected to default to billing 0 and status false.
        Feature expert = Feature.parseFeature(context, features.snapshot.child("expert"));
        assertEquals(2, expert.billing);
        assertTrue(expert.status);
        Feature partner = Feature.parseFeature(context, features.snapshot.child("partner"));
        assertEquals(0, partner.billing);
        assertFalse(partner.status);

        Filter home = Filter.parse(context, filters.snapshot.getChildren().iterator().next());
        assertEquals("Categories", home.filterType);
        assertEquals("Home", home.filterTitle);
        assertTrue(home.enabled);
    }
}
